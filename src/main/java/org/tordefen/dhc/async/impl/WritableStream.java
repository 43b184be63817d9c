/*
 * A push-based stream that buffers written values until a consumer subscribes, then hands each
 * later value straight to every registered consumer. Values come in through accept, and forEach
 * registers a consumer and drains the buffer into it. asList collects values into a list that is
 * released once the stream closes. Open or closed is decided only by the state of one deferred, so
 * after any close further accept calls throw and only the first close takes effect.
 */
package org.tordefen.dhc.async.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.tordefen.dhc.async.AsyncStream;
import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Nullable;

public class WritableStream<T> implements AsyncStream<T> {

    /**
     * Values written while no consumer is registered; the first forEach empties it, so consumers
     * added later never see these values.
     */
    List<T> stack = new ArrayList<T>();
    List<FunctionalUtils.Consumer<T>> consumers = new ArrayList<FunctionalUtils.Consumer<T>>();
    /**
     * Pending while the stream is open; it is resolved or rejected once, through close,
     * close(Throwable) or closeWhen.
     */
    Deferred<Void> closeDeferred;

    public WritableStream() {
        this(Collections.<T>emptyList());
    }


    /**
     * Initial values go into the buffer, so the first consumer receives them just like values
     * accepted before it subscribed.
     */
    public WritableStream(List<T> initialValue) {
        stack.addAll(initialValue);
        closeDeferred = new DeferredImpl<Void>();
    }


    /**
     * Elements go through accept(T) in order; on a closed stream the first element throws and none
     * are delivered.
     */
    public void accept(List<T> list) throws IllegalStateException {
        for (T val : list) {
            accept(val);
        }
    }


    public void accept(T value) throws IllegalStateException {
        if (isClosed()) {
            throw new IllegalStateException("Stream is closed");
        }
        // Values are buffered only while there are no consumers; once one is registered, values
        // are delivered at once and never stored.
        if (consumers.isEmpty()) {
            stack.add(value);
        } else {
            for (FunctionalUtils.Consumer<T> consumer : consumers) {
                consume(consumer, value);
            }
        }
    }


    @Override
    public AsyncStream<T> forEach(FunctionalUtils.Consumer<T> consumer) {
        // A closed stream takes no new consumers, but the buffer is still drained into this one,
        // so values buffered before close still reach it.
        if (!isClosed()) {
            consumers.add(consumer);
        }
        if (stack.isEmpty()) {
            return this;
        }
        // Removing through the iterator empties the buffer as it goes: a buffer of [a, b] gives
        // the consumer a, then b, and leaves the buffer empty.
        for (Iterator<T> iterator = stack.iterator(); iterator.hasNext(); ) {
            T next = iterator.next();
            iterator.remove();
            consume(consumer, next);
        }
        return this;
    }

    /**
     * A consumer that throws is swallowed here, so it neither aborts accept nor stops delivery to
     * the other consumers.
     */
    private void consume(FunctionalUtils.Consumer<T> consumer, T value) {
        try {
            consumer.consume(value);
        } catch (Exception e) {
            // failures of a consumer are ignored
        }
    }


    @Override
    public Promise<List<T>> asList() {
        final List<T> returnValue = new ArrayList<T>();
        // On a closed stream the result is an already resolved empty list, and anything still
        // buffered is not collected.
        if (isClosed()) {
            return Promises.when(returnValue);
        }
        // The collector is registered as an ordinary consumer, so it takes whatever is buffered
        // now plus every value accepted later.
        forEach(new FunctionalUtils.Consumer<T>() {
            @Override
            public void consume(T t) {
                returnValue.add(t);
            }
        });
        // The list is passed on only when the close deferred resolves, and by then it holds every
        // value collected since this call.
        return closeDeferred.promise().then(new PromiseHandler<Object>() {
            @Nullable
            @Override
            public Object on(@Nullable Object param) {
                return returnValue;
            }
        });
    }


    @Override
    public void close() {
        // Only a pending deferred is resolved, so repeated or mixed close calls keep the first
        // outcome.
        if(closeDeferred.getState()!= Deferred.State.PENDING){
            return;
        }
        closeDeferred.resolve();
    }


    @Override
    public void close(Throwable e) {
        if (closeDeferred.getState() != Deferred.State.PENDING) {
            return;
        }
        closeDeferred.reject(e);
    }


    @Override
    public void closeWhen(Promise<Void> closePromise) {
        // Success closes normally and failure closes with the error, both through the guarded
        // close methods, so an earlier close still wins.
        closePromise.then(
                new PromiseHandler<Object>() {
                    @Nullable
                    @Override
                    public Object on(@Nullable Object param) {
                        WritableStream.this.close();
                        return null;
                    }
                },
                new PromiseHandler<Throwable>() {
                    @Nullable
                    @Override
                    public Object on(@Nullable Throwable param) {
                        WritableStream.this.close(param);
                        return null;
                    }
                });
    }


    @Override
    public boolean isClosed() {
        return !(closeDeferred.getState()==Deferred.State.PENDING);
    }


    @Override
    public Promise<Void> closePromise() {
        return closeDeferred.promise();
    }
}
