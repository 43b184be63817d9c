/*
 * Sends an HTTP request and promises its result, and also lets callers check whether a send is
 * pending or cancel it.
 */
package org.tordefen.dhc.net.http;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.net.http.request.HttpRequestTo;

public interface HttpClient {

    boolean isPending();

    boolean cancel();

    Promise<HttpClientResultTo> send(HttpRequestTo httpRequest);
}
