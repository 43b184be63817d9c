/*
 * Stand-in for the host's request history: keeps each request's last result by request id. It
 * also serves as the last-response lookup of ScriptEvaluator (null for a request that never ran)
 * and, since bodies are kept whole, as its response-body lookup, which hands a body back as it is.
 */
package org.tordefen.dhc.stubs;

import java.util.HashMap;
import java.util.Map;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.net.response.ResponseBodyTo;
import org.tordefen.dhc.tests.impl.HistoryCallback;
import org.tordefen.dhc.utils.Function;

public class InMemoryHistory implements HistoryCallback, Function<String, Promise<HttpResponseTo>> {

    private final Map<String, HttpClientResultTo> lastResults = new HashMap<String, HttpClientResultTo>();

    public final Function<ResponseBodyTo, Promise<ResponseBodyTo>> responseBodies = new Function<ResponseBodyTo, Promise<ResponseBodyTo>>() {
        @Override
        public Promise<ResponseBodyTo> apply(ResponseBodyTo body) {
            return Promises.when(body);
        }
    };

    @Override
    public Promise<Void> onRequestComplete(String originalId, HttpRequestTo httpRequest, HttpClientResultTo result) {
        lastResults.put(originalId, result);
        return Promises.when();
    }

    @Override
    public Promise<HttpResponseTo> apply(String requestId) {
        HttpClientResultTo result = lastResults.get(requestId);
        return result == null ? null : Promises.when(result.getResponse());
    }
}
