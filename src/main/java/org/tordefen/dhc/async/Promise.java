package org.tordefen.dhc.async;

import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Holder;

/**
 * Chaining methods return a new promise except the do* methods, which return this.
 */
public interface Promise<C> {

    /**
     * @deprecated Use {@link #recoverOnReject(PromiseHandler)} to recover when promise gets rejected.
     * For other cases use {@link org.tordefen.dhc.async.Promise#flatMap(org.tordefen.dhc.utils.Function)}
     */
    @Deprecated
    public <T> Promise<T> then(PromiseHandler successHandler);

    /**
     * @deprecated Use {@link #recoverOnReject(PromiseHandler)} to recover when promise gets rejected.
     * For other cases use {@link org.tordefen.dhc.async.Promise#flatMap(org.tordefen.dhc.utils.Function)}
     */
    @Deprecated
    public <T> Promise<T> then(PromiseHandler successHandler, PromiseHandler<Throwable> errorHandler);

    /**
     * @deprecated Use {@link #recoverOnReject(PromiseHandler)} to recover when promise gets rejected.
     * For other cases use {@link org.tordefen.dhc.async.Promise#flatMap(org.tordefen.dhc.utils.Function)}
     */
    @Deprecated
    public <T> Promise<T> onError(PromiseHandler<Throwable> errorHandler);

    /**
     * The handler's return value, whether a plain value or a promise, becomes the outcome; a
     * resolved value passes through unchanged.
     */
    public Promise<C> recoverOnReject(PromiseHandler<Throwable> errorHandler);

    public Promise<C> recoverOnReject(Promise<C> promise);

    public Promise<C> recoverOnReject(C value);

    /**
     * Unchecked cast of the same instance; nothing is converted.
     */
    public <T> Promise<T> cast();

    public boolean isDone();

    /**
     * Executes given onResolve callback when promise gets resolved. Returned promise gets resolved once onResolve
     * callback returns. If promise gets rejected, returned promise gets also rejected. If onResolve callback throws
     * an error, returned promise will get rejected with that error.
     */
    public <T> Promise<T> flatMap(Function<C,Promise<T>> onResolve);

    /**
     * Resolves inner promise. Returns a promise that gets resolved when inner promise gets resolved.
     */
    public <T> Promise<T> flatMap(Promise<T> promise);

    /**
     * If onResolve throws, the returned promise is rejected with that error.
     */
    public <T> Promise<T> map(Function<C,T> onResolve);

    public <T> Promise<T> map(T value) ;

    /**
     * Does a local error handling - errors will not be propagated down the promise chain.
     */
    public Promise<C> doOnReject(FunctionalUtils.Consumer<Throwable> consumer);

    /**
     * Does a local error handling - errors will not be propagated down the promise chain.
     */
    public Promise<C> doOnResolve(FunctionalUtils.Consumer<C> consumer);

    /**
     * Null results are skipped silently rather than passed to the consumer.
     */
    public Promise<C> doOnResolveIfNotNull(FunctionalUtils.Consumer<C> consumer);

    /**
     * Does a local error handling - errors will not be propagated down the promise chain.
     */
    public Promise<C> doFinally(FunctionalUtils.Consumer<Deferred> consumer);

    public Deferred getDeferred();

    /**
     * After this call, errors thrown by do* consumers are rethrown to the caller of the do* method
     * instead of only being logged.
     */
    public Promise<C> doNotCatchForTerminalHandlers();

    public Promise<Void> castToVoidPromise();

    /**
     * Writes the resolved value into the holder; nothing is written on rejection.
     */
    public Promise<C> assignTo(Holder<C> parentValueHolder);
}
