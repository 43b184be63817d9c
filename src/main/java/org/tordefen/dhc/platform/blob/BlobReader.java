package org.tordefen.dhc.platform.blob;

/**
 * Reads a blob's content and hands it to the handler.
 */
public interface BlobReader {

    void readAsText(Blob blob, Handler<String> handler);

    interface Handler<T> {
        void onLoaded(T result);

        void onError(Object error);
    }
}
