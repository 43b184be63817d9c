/*
 * Asynchronous store for HTTP requests under the string id that put returns. Each request is put
 * with a context id, and clear removes every stored request.
 */
package org.tordefen.dhc.dao;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.commons.Component;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.utils.NotNull;

public interface RequestsDao extends Component {

    /**
     * Persists request as is
     */
    public Promise<String> put(@NotNull HttpRequestTo request, String contextId);

    public Promise<Void> delete(@NotNull String requestId);

    public Promise<Void> clear();

    public Promise<HttpRequestTo> read(@NotNull String requestId);

}
