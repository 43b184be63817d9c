/*
 * Asynchronous store for HTTP responses, keyed by the id that put returns. A response can be read
 * or deleted by that id or by passing the response itself. findLast fetches the latest response
 * for a request id, while bodies are stored and read on their own through putBody and readBody.
 */
package org.tordefen.dhc.dao;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.commons.Component;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.net.response.ResponseBodyTo;
import org.tordefen.dhc.utils.NotNull;

public interface ResponsesDao extends Component {

    /**
     * Persists response as is
     */
    public Promise<String> put(@NotNull HttpResponseTo response, String contextId);


    public Promise<HttpResponseTo> read(@NotNull HttpResponseTo response);

    public Promise<HttpResponseTo> read(@NotNull String responseId);

    public Promise<Void> delete(@NotNull HttpResponseTo response);

    public Promise<Void> delete(@NotNull String responseId);

    public Promise<HttpResponseTo> findLast(@NotNull String requestId);

    public Promise<Void> clear();


    /*
     * Body operations
     */
    public Promise<String> putBody(ResponseBodyTo body);

    public Promise<ResponseBodyTo> readBody(ResponseBodyTo body);
}
