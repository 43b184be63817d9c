/*
 * Holds the one-time outcome of an async operation. State moves once from PENDING to SUCCESS or
 * ERROR, together with the result or error, and the registered handlers are notified of that
 * change. Every settling call ends in complete, which throws if the deferred is already settled.
 * The safe variants check first and return false instead.
 */
package org.tordefen.dhc.async.impl;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.log.impl.MockLogService;
import org.tordefen.dhc.utils.NotNull;
import org.tordefen.dhc.utils.Nullable;

public class DeferredImpl<T> implements Deferred<T> {

    public static LogService LOGGER = new MockLogService(DeferredImpl.class);

    private T result;
    private Throwable error;
    @Nullable
    private List<DeferredResolvedHandler> handlers;
    private State state = State.PENDING;


    @Override
    public T getResult() {
        return result;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void addDeferredResolvedHandler(@NotNull DeferredResolvedHandler handler) {
        // Handlers can only wait for a future change. Callers that see a settled deferred must
        // read its state directly.
        if (getState() != State.PENDING) {
            throw new IllegalStateException("Deferred has been already resolved");
        }
        if (handlers == null) {
            handlers = new ArrayList<DeferredResolvedHandler>();
        }
        handlers.add(handler);
    }

    @Override
    public boolean safeResolve() {
        return safeResolve(null);
    }

    @Override
    public boolean safeResolve(T value) {
        if (state == State.PENDING) {
            resolve(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean safeReject(Throwable error) {
        if (state == State.PENDING) {
            reject(error);
            return true;
        }
        return false;
    }

    @Override
    public Promise<T> promise() {
        // Each call returns a new wrapper over this deferred. The wrappers share its outcome but
        // not their own flags.
        return new PromiseImpl<T>(this);
    }

    @Override
    public void resolveLater(T result) {
        resolve(result);
    }

    @Override
    public void resolve() {
        resolve(null);
    }

    @Override
    public void resolve(T result) {
        complete(State.SUCCESS, result, null);
    }

    @Override
    public void reject(Throwable error) {
        // Every rejection is logged, including ones that a later recoverOnReject handles.
        if (error != null) {
            LOGGER.error(error.getMessage(), error);
        }
        complete(State.ERROR, null, error);
    }

    protected void complete(@NotNull State state, @Nullable T result, @Nullable Throwable error) {
        if (this.state != State.PENDING) {
            throw new IllegalStateException("This promise has been already resolved");
        }
        this.error = error;
        this.result = result;
        // State is set before the handlers run, so each handler reads the final result or error.
        this.state = state;
        if (handlers == null) {
            return;
        }
        // Handlers run in the order they were added. An exception from one is logged, and the
        // remaining handlers still run.
        for (DeferredResolvedHandler handler : this.handlers) {
            try {
                handler.onResolve(this);
            } catch (Exception e) {
                LOGGER.error("Handler threw an error when notified about state change.", e);
            }
        }
        this.handlers = null;
    }

    @Override
    public PromiseHandler<T> resolver() {
        return new PromiseHandler<T>() {
            @Override
            public Object on(T param) {
                resolve(param);
                // Returns null, so when this is used as a then handler, the chained promise
                // resolves with null.
                return null;
            }
        };
    }

    @Override
    public PromiseHandler<Throwable> rejector() {
        return new PromiseHandler<Throwable>() {
            @Override
            public Object on(Throwable param) {
                reject(param);
                return null;
            }
        };
    }
}
