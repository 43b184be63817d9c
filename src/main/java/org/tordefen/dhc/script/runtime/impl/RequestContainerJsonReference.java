/*
 * Writes name, request and response entries into a JSON object supplied by the caller, and asJSON
 * returns that same object. Anyone else holding root sees these edits. A null request or response
 * is passed to put as null.
 */
package org.tordefen.dhc.script.runtime.impl;

import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonValue;

public class RequestContainerJsonReference {
	JsonObject root;
	JsonEngine jsonEngine;

	public RequestContainerJsonReference(JsonObject root, JsonEngine jsonEngine) {
		this.root = root;
		this.jsonEngine = jsonEngine;
	}

	public void setName(String name) {
		root.put("name", jsonEngine.newJsonString(name));
	}

	public void setRequest(RequestJSONReference request) {
		root.put("request", request == null ? null : request.asJSON());
	}

	public void setResponse(ResponseJSONReference response) {
		root.put("response", response == null ? null : response.asJSON());
	}

	public JsonValue asJSON() {
		return root;
	}
}
