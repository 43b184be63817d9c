/*
 * A named, described example that wraps one HTTP request, exposed as plain getter and setter
 * pairs.
 */
package org.tordefen.dhc.net.http;

import org.tordefen.dhc.net.http.request.HttpRequestTo;

public interface HttpExampleTo {

	public HttpRequestTo getRequest();

	public void setRequest(HttpRequestTo request);

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);
}
