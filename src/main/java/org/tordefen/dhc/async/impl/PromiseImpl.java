/*
 * Wraps a Deferred and builds chaining over its single outcome. Each operator acts at once if the
 * deferred is already settled. Otherwise it registers a handler that runs on the thread that
 * settles it. then, flatMap and map settle a new deferred, mostly through link. The doOn methods,
 * doFinally and assignTo return this same wrapper, only observe the outcome, and catch and log
 * their own consumer errors unless doNotCatchForTerminalHandlers was called.
 */
package org.tordefen.dhc.async.impl;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Holder;
import org.tordefen.dhc.utils.NotNull;
import org.tordefen.dhc.utils.Nullable;

public class PromiseImpl<C> implements Promise<C> {

    private Deferred<C> deferred;

    /**
     * A per-wrapper flag. Promises from other promise() calls on the same deferred keep the
     * default.
     */
    private boolean shouldCatchForTerminalHandlers = true;

    PromiseImpl(Deferred<C> deferred) {
        this.deferred = deferred;
    }

    /**
     * Makes to settle the same way as from, now or when from settles. A null from resolves to with
     * null, and a to that is already settled is left alone.
     */
    protected static void link(Promise from, final Deferred to) {
        if (from == null) {
            to.resolve(null);
            return;
        }
        if (to.getState() != Deferred.State.PENDING) {
            return;
        }
        if (!from.isDone()) {
            from.getDeferred().addDeferredResolvedHandler(new Deferred.DeferredResolvedHandler() {
                @Override
                public void onResolve(Deferred resolvedDeferred) {
                    // to may have been settled some other way while from was pending.
                    if (to.getState() != Deferred.State.PENDING) {
                        return;
                    }
                    if (resolvedDeferred.getState() == Deferred.State.ERROR) {
                        to.reject(resolvedDeferred.getError());
                    } else if (resolvedDeferred.getState() == Deferred.State.SUCCESS) {
                        to.resolve(resolvedDeferred.getResult());
                    }
                }
            });
        } else {
            Deferred deferred = from.getDeferred();
            if (deferred.getState() == Deferred.State.ERROR) {
                to.reject(deferred.getError());
            } else if (deferred.getState() == Deferred.State.SUCCESS) {
                to.resolve(deferred.getResult());
            }
        }
    }

    @Override
    public <T> Promise<T> then(@NotNull PromiseHandler successHandler) {
        return then(successHandler, null);
    }

    @Override
    public <T> Promise<T> then(@Nullable final PromiseHandler successHandler, @Nullable final PromiseHandler<Throwable> errorHandler) {
        // At least one handler is required. A side with no handler passes its result or error
        // through unchanged.
        if (successHandler == null && errorHandler == null) {
            throw new IllegalArgumentException("At least one of the handlers should be not null");
        }
        final Deferred futureDeferred = new DeferredImpl<T>();
        // If already settled, the handlers run at once; otherwise they run when the deferred
        // settles.
        if (isDone()) {
            notifyHandlers(futureDeferred, successHandler, errorHandler);
        } else {
            deferred.addDeferredResolvedHandler(new Deferred.DeferredResolvedHandler() {
                @Override
                public void onResolve(Deferred deferred) {
                    notifyHandlers(futureDeferred, successHandler, errorHandler);
                }
            });
        }
        return futureDeferred.promise();
    }

    private void notifyHandlers(Deferred futureDeferred,
                                PromiseHandler successHandler,
                                PromiseHandler<Throwable> errorHandler) {
        if (deferred.getState() == Deferred.State.SUCCESS) {
            if (successHandler != null) {
                try {
                    // The return value decides the new promise: a Promise is followed, and any
                    // other value resolves it. For example, returning 5 resolves it with 5, and a
                    // throw rejects it.
                    Object handlerPromise = successHandler.on(deferred.getResult());
                    link(Promises.when(handlerPromise), futureDeferred);
                } catch (Throwable e) {
                    futureDeferred.reject(e);
                }
            } else {
                futureDeferred.resolve(deferred.getResult());
            }
        } else if (deferred.getState() == Deferred.State.ERROR) {
            if (errorHandler != null) {
                try {
                    Object handlerPromise = errorHandler.on(deferred.getError());
                    link(Promises.when(handlerPromise), futureDeferred);
                } catch (Throwable e) {
                    futureDeferred.reject(e);
                }
            } else {
                futureDeferred.reject(deferred.getError());
            }
        }

    }

    @Override
    @Deprecated
    public <T> Promise<T> onError(@NotNull PromiseHandler<Throwable> errorHandler) {
        return then(null, errorHandler);
    }

    @Override
    public Promise<C> recoverOnReject(PromiseHandler<Throwable> errorHandler) {
        // Uses no success handler, so a success passes through and only a rejection is replaced by
        // the handler's value or promise.
        return (Promise<C>) then(null, errorHandler);
    }

    @Override
    public Promise<C> recoverOnReject(final Promise<C> promise) {
        return recoverOnReject(new PromiseHandler<Throwable>() {
            @Override
            public Object on(@Nullable Throwable param) {
                return promise;
            }
        });
    }

    @Override
    public Promise<C> recoverOnReject(final C value) {
        return recoverOnReject(new PromiseHandler<Throwable>() {
            @Override
            public Object on(@Nullable Throwable param) {
                return value;
            }
        });
    }

    @Override
    public <T> Promise<T> cast() {
        return (Promise<T>) this;
    }

    @Override
    public boolean isDone() {
        return deferred.getState() != Deferred.State.PENDING;
    }

    @Override
    public <T> Promise<T> flatMap(final Function<C, Promise<T>> handler) {
        // When already settled, no new deferred is made. The handler's promise is returned itself,
        // and null becomes the shared promise resolved with null.
        if (isDone()) {
            if (deferred.getState() == Deferred.State.SUCCESS) {
                try {
                    Promise<T> result = handler.apply(deferred.getResult());
                    if (result != null) {
                        return result;
                    } else {
                        return Promises.when();
                    }
                } catch (Throwable e) {
                    return Promises.reject(e);
                }
            } else {
                // A new rejected promise is created, and its reject logs the error again.
                return Promises.reject(deferred.getError());
            }
        } else {
            final Deferred<T> futureDeferred = new DeferredImpl<T>();
            deferred.addDeferredResolvedHandler(new Deferred.DeferredResolvedHandler() {
                @Override
                public void onResolve(Deferred<?> deferred) {
                    Deferred.State state = deferred.getState();
                    if (state == Deferred.State.SUCCESS) {
                        try {
                            // A null from the handler reaches link, which resolves with null. This
                            // matches the settled branch.
                            link(handler.apply((C) deferred.getResult()), futureDeferred);
                        } catch (Throwable e) {
                            futureDeferred.reject(e);
                        }
                    } else {
                        futureDeferred.reject(deferred.getError());
                    }
                }
            });
            return futureDeferred.promise();
        }

    }

    @Override
    public <T> Promise<T> flatMap(final Promise<T> promise) {
        return flatMap(new Function<C, Promise<T>>() {
            @Override
            public Promise<T> apply(C input) {
                return promise;
            }
        });
    }

    @Override
    public <T> Promise<T> map(final Function<C, T> handler) {
        return flatMap(new Function<C, Promise<T>>() {
            @Override
            public Promise<T> apply(C input) {
                // A throw from handler is caught by flatMap and becomes a rejection.
                return Promises.of(handler.apply(input));
            }
        });
    }

    @Override
    public <T> Promise<T> map(final T value) {
        return map(new Function<C, T>() {
            @Override
            public T apply(C input) {
                return (T) value;
            }
        });
    }

    @Override
    public Promise<C> doOnReject(final FunctionalUtils.Consumer<Throwable> consumer) {
        try {
            // ERROR calls the consumer now, and SUCCESS does nothing. While pending, the method
            // runs again after settling and then sees the final state.
            if (getDeferred().getState() == Deferred.State.ERROR) {
                consumer.consume(getDeferred().getError());
            } else if (deferred.getState() == Deferred.State.PENDING) {
                deferred.addDeferredResolvedHandler(new Deferred.DeferredResolvedHandler() {
                    @Override
                    public void onResolve(Deferred<?> deferred) {
                        doOnReject(consumer);
                    }
                });
            }
        } catch (Throwable e) {
            DeferredImpl.LOGGER.error("Consumer threw an error when being notified of error", e);
            // The error is rethrown only after doNotCatchForTerminalHandlers. If this happens
            // during notification, complete logs it and notifies the remaining handlers.
            if (!shouldCatchForTerminalHandlers) {
                throw e;
            }
        }
        return this;
    }

    @Override
    public Promise<C> doOnResolve(final FunctionalUtils.Consumer<C> consumer) {
        try {
            // Same flow as doOnReject, with the roles of SUCCESS and ERROR swapped.
            if (deferred.getState() == Deferred.State.SUCCESS) {
                consumer.consume(deferred.getResult());
            } else if (deferred.getState() == Deferred.State.PENDING) {
                deferred.addDeferredResolvedHandler(new Deferred.DeferredResolvedHandler() {
                    @Override
                    public void onResolve(Deferred<?> deferred) {
                        doOnResolve(consumer);
                    }
                });
            }
        } catch (Throwable e) {
            DeferredImpl.LOGGER.error("Consumer threw an error, when being notified of new value", e);
            if (!shouldCatchForTerminalHandlers) {
                throw e;
            }
        }
        return this;
    }

    @Override
    public Promise<C> doOnResolveIfNotNull(final FunctionalUtils.Consumer<C> consumer) {
        return doOnResolve(new FunctionalUtils.Consumer<C>() {
            @Override
            public void consume(C value) {
                if (value == null) {
                    return;
                } else {
                    consumer.consume(value);
                }
            }
        });
    }

    @Override
    public Promise<C> doFinally(final FunctionalUtils.Consumer<Deferred> consumer) {
        try {
            // Runs for either outcome and passes the deferred itself, so the consumer can check
            // the state, result and error.
            if (deferred.getState() != Deferred.State.PENDING) {
                consumer.consume(deferred);
            } else {
                deferred.addDeferredResolvedHandler(new Deferred.DeferredResolvedHandler() {
                    @Override
                    public void onResolve(Deferred<?> deferred) {
                        doFinally(consumer);
                    }
                });
            }
        } catch (Throwable e) {
            DeferredImpl.LOGGER.error("Consumer threw an error,when being notified of final state of promise", e);
            if (!shouldCatchForTerminalHandlers) {
                throw e;
            }
        }
        return this;
    }

    @Override
    public Promise<C> doNotCatchForTerminalHandlers() {
        // Applies only from now on and only to this wrapper. The flag is read when a consumer
        // throws, which may be later.
        this.shouldCatchForTerminalHandlers = false;
        return this;
    }

    @Override
    public Promise<Void> castToVoidPromise() {
        // Drops the value and resolves with null. A rejection passes through.
        return map(new Function<C, Void>() {
            @Override
            public Void apply(C whatever) {
                return null;
            }
        });
    }

    @Override
    public Promise<C> assignTo(final Holder<C> parentValueHolder) {
        return doOnResolve(new FunctionalUtils.Consumer<C>() {
            @Override
            public void consume(C value) {
                // Written only on success, so the holder keeps its old value if the promise is
                // rejected.
                parentValueHolder.value = value;
            }
        });
    }

    @Override
    public Deferred getDeferred() {
        // link and Promises read the state, result and error from the deferred this returns.
        return deferred;
    }
}
