package org.tordefen.dhc.tests.impl;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;

/**
 * Httpclient history callback.
 */
public interface HistoryCallback {
    /**
     * Called when some http request already executed.
     *
     * @param httpRequest original (not evaluated yet)
     * @param result result of execution of this request (may contains errors)
     * @return Promise of operation completion
     */
    Promise<Void> onRequestComplete(String originalId, HttpRequestTo httpRequest, HttpClientResultTo result);
}
