package org.tordefen.dhc.async;

import java.util.List;

import org.tordefen.dhc.utils.FunctionalUtils;

/**
 * Represents asynchronous stream.
 */
public interface AsyncStream<T> {
    /**
     * Interface only; whether consumer is called for items already emitted depends on the
     * implementation.
     */
    AsyncStream<T> forEach(FunctionalUtils.Consumer<T> consumer);

    /**
     * To be used when data is read and should be buffered
     */
    Promise<List<T>> asList();

    void close();

    void close(Throwable e);

    /**
     * Interface only; how the stream reacts to a rejected promise is left to the implementation.
     */
    void closeWhen(Promise<Void> promise);

    boolean isClosed();

    /**
     * Given promise is resolved when stream is closed
     */
    Promise<Void> closePromise();
}
