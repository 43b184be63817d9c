/*
 * Wraps a repository entity as a script value. Selecting a member name reads it from the
 * repository through the RepositoryReader, starting from this entity.
 */
package org.tordefen.dhc.script.runtime.impl;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.script.RepositoryReader;
import org.tordefen.dhc.script.runtime.ScriptValue;

public class RepositoryRecordReference implements ScriptValue {

	final RepositoryReader repositoryReader;
	final EntityTo entity;
	private ContextsDao contextsDao;
	final RepositoryDao repositoryDao;

	public RepositoryRecordReference(
			RepositoryReader repositoryReader,
			EntityTo actualRef,
			ContextsDao contextsDao,
			RepositoryDao repositoryDao) {
		this.repositoryReader = repositoryReader;
		this.entity = actualRef;
		this.contextsDao = contextsDao;
		this.repositoryDao = repositoryDao;
	}

	/**
	 * Renders the entity as {"name":"…","type":"…"} using its name and type.
	 */
	@Override
	public String toString() {
		return "{\"name\":\""+entity.getName()+"\",\"type\":\""+entity.getType()+"\"}";
	}

	/**
	 * The reader takes repositoryDao before contextsDao, the reverse of the constructor order.
	 */
	@Override
	public Promise<ScriptValue> select(String name) {
		return repositoryReader.readFromRepo(name, entity, repositoryDao, contextsDao);
	}
}
