package org.tordefen.dhc.async;

import org.tordefen.dhc.utils.NotNull;
import org.tordefen.dhc.utils.Nullable;

/**
 * Holds the single outcome of an asynchronous operation; it leaves PENDING at most once.
 */
public interface Deferred<T> {

    public enum State {
        PENDING, SUCCESS, ERROR
    }

    /**
     * Meaningful only in SUCCESS state; it stays null while pending or after rejection.
     */
    T getResult();

    Throwable getError();

    @NotNull
    State getState();

    /**
     * Get assosiated promise
     */
    Promise<T> promise();

    /**
     * Resolves promise with result record. Should be called exactly once.
     */
    void resolveLater(T result);

    void resolve();

    void resolve(@Nullable T result);

    /**
     * Rejects given promise
     * Should be called exactly once.
     */
    void reject(Throwable error);

    PromiseHandler<T> resolver();

    PromiseHandler<Throwable> rejector();

    void addDeferredResolvedHandler(DeferredResolvedHandler handler);

    /**
     * Returns false instead of throwing when the deferred is no longer PENDING.
     */
    boolean safeResolve();

    boolean safeResolve(T value);

    boolean safeReject(Throwable error);

    /**
     * Called once, right after the deferred leaves PENDING.
     */
    public interface DeferredResolvedHandler {
        void onResolve(Deferred<?> promise);
    }


}
