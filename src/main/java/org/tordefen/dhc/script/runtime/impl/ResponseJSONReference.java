/*
 * Fills a JSON object supplied by the caller with a received response's headers, status and body,
 * so scripts can read them. The body is parsed as JSON when possible.
 */
package org.tordefen.dhc.script.runtime.impl;

import java.util.List;

import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.platform.json.JsonArray;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.StringUtils;

public class ResponseJSONReference {
	final JsonObject root;
	final JsonEngine jsonEngine;
	final LogService log;

	public ResponseJSONReference(JsonObject root, JsonEngine jsonEngine, LogService log) {
		this.root = root;
		this.jsonEngine = jsonEngine;
		this.log = log;
	}

	/**
	 * Merges headers the same way as on the request side: names are lowercased, a repeat turns a
	 * string into an array, and further values are appended. Unlike the request side, there is no
	 * enabled check, and a null or empty list stores null.
	 */
	public void setHeaders(List<MessageHeaderTo> headers) {
		if (!Objects.isNullOrEmpty(headers)) {
			JsonObject refHeaders = jsonEngine.newJsonObject();
			for (MessageHeaderTo responseHeader : headers) {
				if (responseHeader != null
						&& !StringUtils.isBlank(responseHeader.getName())
						&& responseHeader.getValue() != null) {
					JsonValue refHeader = refHeaders.get(responseHeader.getName().toLowerCase());
					if (refHeader == null)
						refHeaders.put(responseHeader.getName().toLowerCase(), jsonEngine.newJsonString(responseHeader.getValue()));
					else if (refHeader.isArray() != null)
						refHeader.isArray().set(refHeader.isArray().size(), jsonEngine.newJsonString(responseHeader.getValue()));
					else if (refHeader.isString() != null) {
						JsonArray refHeadersArray = jsonEngine.newJsonArray();
						refHeadersArray.set(0, refHeader);
						refHeadersArray.set(1, jsonEngine.newJsonString(responseHeader.getValue()));
						refHeaders.put(responseHeader.getName().toLowerCase(), refHeadersArray);
					}
				}
			}
			root.put("headers", refHeaders);
		} else {
			root.put("headers", null);
		}
	}

	public JsonValue asJSON() {
		return root;
	}

	public void setStatus(Integer statusCode, String statusMessage) {
		// When the code is null and the message is blank, any existing status entry is left
		// untouched. Otherwise only the parts present are written, so (404, null) gives
		// {"code":404}.
		if (statusCode != null || !StringUtils.isBlank(statusMessage)) {
			JsonObject status = jsonEngine.newJsonObject();
			if (statusCode != null)
				status.put("code", jsonEngine.newJsonNumber(statusCode));
			if (!StringUtils.isBlank(statusMessage))
				status.put("message", jsonEngine.newJsonString(statusMessage));
			root.put("status", status);
		}
	}

	/**
	 * A blank body leaves the body key unchanged. Any exception during parsing, or a null parse
	 * result, falls back to storing the raw text as a JSON string.
	 */
	public void setBody(String body) {
		log.fine(ResponseJSONReference.class, "setBody("+body+")");
		if (!StringUtils.isBlank(body)) {
			try {
				// Always try to parse body as JSON
				JsonValue json = jsonEngine.fromJson(body);
				if (json != null) {
					log.fine(ResponseJSONReference.class, "  found JSON "+json.toString());
					root.put("body", json);
					return;
				}
			} catch (Exception e) {
				// Ignore...
			}
			root.put("body", jsonEngine.newJsonString(body));
		}
	}
}
