/*
 * Parses an exported repository JSON text into a map of entities keyed by their id. parse first
 * checks that the root is an object with a numeric "version" of at least 3 and a "nodes" array,
 * and returns null if any check fails. It then turns each object node into a typed entity through
 * getEntity. A final pass swaps each entity's id-only parent for the entity in the map with that
 * id.
 */
package org.tordefen.dhc.model.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.ProjectTo;
import org.tordefen.dhc.model.ServiceTo;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.platform.json.JsonArray;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.tests.ScenarioTo;
import org.tordefen.dhc.utils.StringUtils;

public class ImportParserImpl {

	final JsonEngine jsonEngine;
	final LogService log;

	public ImportParserImpl(JsonEngine jsonEngine, LogService log) {
		this.jsonEngine = jsonEngine;
		this.log = log;
	}

	public Map<String, EntityTo> parse(String json) throws JsonException {
		JsonValue repository = jsonEngine.fromJson(json);
		if (repository == null) {
			return null;
		}
		JsonObject repo = repository.isObject();
		if (repo == null) {
			return null;
		}
		if (!repo.containsKey("version")
				|| repo.get("version") == null
				|| repo.get("version").isNumber() == null) {
			return null;
		}
		// The cast truncates, so a version of 3.7 becomes 3 and is accepted, while 2.9 becomes 2
		// and is rejected.
		int version = (int) repo.get("version").isNumber().doubleValue();
		if (version < 3) {
			return null;
		}
		if (repo.get("nodes") == null) {
			return null;
		}
		JsonArray nodes = repo.get("nodes").isArray();
		if (nodes == null) {
			return null;
		}
		List<JsonObject> repositoryNodes = new ArrayList<JsonObject>();
		// Array elements that are not objects (numbers, strings, nulls) are dropped here without
		// notice.
		for (int i = 0; i < nodes.size(); i++) {
			JsonObject obj = nodes.get(i).isObject();
			if (obj != null) {
				repositoryNodes.add(obj);
			}
		}
		Map<String, EntityTo> entities = new HashMap<String, EntityTo>();
		for (JsonObject repositoryNode : repositoryNodes) {
			EntityTo entity = getEntity(repositoryNode);
			if (entity != null) {
				// When two nodes share an id, the node read later replaces the earlier one in the
				// map.
				entities.put(entity.getId(), entity);
			}
		}
		for (EntityTo entityTo : entities.values()) {
			EntityTo parent = entityTo.getParent();
			if (parent == null) {
				continue;
			}
			String parentId = parent.getId();
			if (StringUtils.isBlank(parentId)) {
				continue;
			}
			// The lookup can miss when the parent id is not among the imported nodes; the parent
			// then becomes null.
			entityTo.setParent(entities.get(parentId));
		}
		return entities;
	}

	/**
	 * Returns null for a node with a blank or unknown "type" and for any node that fails to bind,
	 * so parse skips that node and goes on. Otherwise the parent is set to null or to an id-only
	 * placeholder.
	 */
	private EntityTo getEntity(JsonObject object) throws JsonException {
		String type = object.get("type") != null && object.get("type").isString() != null
				? object.get("type").isString().stringValue() : null;
		if (StringUtils.isBlank(type)) {
			return null;
		}
		try {
			// An unknown type name makes valueOf throw IllegalArgumentException, which the catch
			// below turns into a null result.
			EntityTo.Type entityType = EntityTo.Type.valueOf(type);
			if (entityType == null) {
				return null;
			}
			EntityTo entity = null;
			switch (entityType) {
				case Context:
					// The node is written back to JSON text and read again so the engine can bind
					// it to the concrete class chosen by its type.
					entity = jsonEngine.fromJson(jsonEngine.toJson(object), ContextTo.class);
					break;
				case Project:
					entity = jsonEngine.fromJson(jsonEngine.toJson(object), ProjectTo.class);
					break;
				case Request:
					entity = jsonEngine.fromJson(jsonEngine.toJson(object), HttpRequestTo.class);
					break;
				case Service:
					entity = jsonEngine.fromJson(jsonEngine.toJson(object), ServiceTo.class);
					break;
				case Scenario:
					entity = jsonEngine.fromJson(jsonEngine.toJson(object), ScenarioTo.class);
					break;
			}
			if (entity != null) {
				String parentId = object.get("parentId") != null && object.get("parentId").isString() != null
						? object.get("parentId").isString().stringValue() : null;
				if (StringUtils.isBlank(parentId)) {
					entity.setParent(null);
				} else {
					// placeholder parent holding only the id; resolved to the real entity in parse()
					ProjectTo parent = new ProjecToImpl();
					parent.setId(parentId);
					entity.setParent(parent);
				}
				return entity;
			}
		} catch (Exception e) {
			// Any binding or lookup failure is only printed, so a single bad node never aborts the
			// whole import.
			e.printStackTrace();
		}
		return null;
	}
}
