/*
 * Response body with an id, a blob of content and an href.
 */
package org.tordefen.dhc.net.response;

import org.tordefen.dhc.platform.blob.Blob;

public interface ResponseBodyTo {
    String getId();
    void setId(String id);

    Blob getBlob();
    void setBlob(Blob blob);

    String getHref();
    void setHref(String href);
}
