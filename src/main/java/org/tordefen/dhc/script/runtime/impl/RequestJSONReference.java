/*
 * Builds a JSON view of an outgoing HTTP request, with method, headers, uri and body keys, for
 * scripts to read. Instances come only from create. create fills method, headers and uri at once,
 * then waits for the body, because a text body first runs through the ScriptEvaluator. The
 * returned promise resolves to the same instance once the body step finishes, and asJSON exposes
 * the live root object.
 */
package org.tordefen.dhc.script.runtime.impl;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.net.http.request.HttpMethodDefinition;
import org.tordefen.dhc.net.request.RequestBodyTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.uri.UriTo;
import org.tordefen.dhc.net.uri.UriUtils;
import org.tordefen.dhc.platform.json.JsonArray;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.script.ScriptEvaluator;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.StringUtils;

public class RequestJSONReference {
	private JsonObject root;
	private JsonEngine jsonEngine;
	private ScriptEvaluator scriptEvaluator;
	private ContextsDao contextsDao;
	private RepositoryDao repositoryDao;

	private RequestJSONReference(JsonEngine jsonEngine, ScriptEvaluator scriptEvaluator, ContextsDao contextsDao, RepositoryDao repositoryDao) {
		this.root = jsonEngine.newJsonObject();
		this.jsonEngine = jsonEngine;
		this.scriptEvaluator = scriptEvaluator;
		this.contextsDao = contextsDao;
		this.repositoryDao = repositoryDao;
	}

	public void setMethod(HttpMethodDefinition method) {
		if (method != null)
			root.put("method", jsonEngine.newJsonString(method.getName()));
		else
			root.put("method", null);
	}

	/**
	 * Skips disabled headers, blank names and null values. Names are lowercased, so repeats merge
	 * regardless of case. A first value is stored as a string, a second turns it into an array,
	 * and later ones are appended: "Accept: a", "accept: b" and "ACCEPT: c" give
	 * {"accept":["a","b","c"]}. A null list stores null, while an empty list gives an empty
	 * object.
	 */
	public void setHeaders(List<RequestHeaderTo> headers) {
		if (headers != null) {
			JsonObject refHeaders = jsonEngine.newJsonObject();
			for (RequestHeaderTo reqHeader : headers) {
				if (reqHeader != null
						&& reqHeader.isEnabled()
						&& !StringUtils.isBlank(reqHeader.getName())
						&& reqHeader.getValue() != null) {
					JsonValue refHeader = refHeaders.get(reqHeader.getName().toLowerCase());
					if (refHeader == null)
						refHeaders.put(reqHeader.getName().toLowerCase(), jsonEngine.newJsonString(reqHeader.getValue()));
					else if (refHeader.isArray() != null)
						refHeader.isArray().set(refHeader.isArray().size(), jsonEngine.newJsonString(reqHeader.getValue()));
					else if (refHeader.isString() != null) {
						JsonArray refHeadersArray = jsonEngine.newJsonArray();
						refHeadersArray.set(0, refHeader);
						refHeadersArray.set(1, jsonEngine.newJsonString(reqHeader.getValue()));
						refHeaders.put(reqHeader.getName().toLowerCase(), refHeadersArray);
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

	public void setUri(UriTo uri) {
		if (uri == null) {
			root.put("uri", null);
			return;
		}
		root.put("uri", jsonEngine.newJsonString(UriUtils.printUri(uri, UriUtils.SchemePrintOption.PRINT_SCHEME)));
	}

	/**
	 * Only a Text body with non-blank text is handled. Any other body type, blank text or a null
	 * body leaves the body key unset and returns Promises.when().
	 */
	public Promise<Void> setBody(final RequestBodyTo body) {
		if (body != null && body.getBodyType() != null) {
			switch (body.getBodyType()) {
				case Text:
					if (!StringUtils.isBlank(body.getTextBody())) {
						return scriptEvaluator.evaluate(body.getTextBody(), contextsDao, repositoryDao)
							.doOnResolve(new FunctionalUtils.Consumer<String>() {
								@Override
								public void consume(String parsedValue) {
									// Always try to parse body as JSON
									JsonValue json = null;
									// The evaluated text is stored as parsed JSON when it parses.
									// If parsing throws or yields null, the evaluated text is
									// stored as a JSON string instead.
									try {
										json = jsonEngine.fromJson(parsedValue);
									} catch (JsonException e) {
										// Ignore...
									}
									if (json != null) {
										root.put("body", json);
									} else {
										root.put("body", jsonEngine.newJsonString(parsedValue));
									}
								}
							}).castToVoidPromise();
					}
			}
		}
		return Promises.when();
	}

	public static Promise<RequestJSONReference> create(JsonEngine jsonEngine, ScriptEvaluator scriptEvaluator, ContextsDao contextsDao, RepositoryDao repositoryDao, HttpMethodDefinition method, List<RequestHeaderTo> headers, UriTo uri, RequestBodyTo body) {
		final RequestJSONReference requestJSONReference = new RequestJSONReference(jsonEngine, scriptEvaluator, contextsDao, repositoryDao);
		requestJSONReference.setMethod(method);
		requestJSONReference.setHeaders(headers);
		requestJSONReference.setUri(uri);
		// setBody has to run last, because the map step hands back this instance only after the
		// body promise resolves.
		return requestJSONReference.setBody(body)
			.map(new Function<Void, RequestJSONReference>() {
				@Override
				public RequestJSONReference apply(Void whatever) {
					return requestJSONReference;
				}
			});
	}
}
