/*
 * Read-only asynchronous access to a repository of entities: by id, the top match for an example
 * entity, or every entity of one type.
 */
package org.tordefen.dhc.dao;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.model.EntityTo;

public interface RepositoryDao {

    /**
     * Interface fields are implicitly static and final, so this prefix is one constant shared by
     * every implementer.
     */
    String SHARED_DB_PREFIX = "shared_";

    public Promise<EntityTo> read(String id);

    /**
     * Finds top match result within repository for given entity
     */
    public Promise<EntityTo> find(String name, EntityTo match);

    /**
     * Returns subset of the repository filtered by given type
     */
    public Promise<List<EntityTo>> filter(EntityTo.Type type, EntityTo example);

}
