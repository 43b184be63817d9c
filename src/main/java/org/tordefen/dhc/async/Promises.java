/*
 * Static helpers that turn values and errors into promises and join several promises into one.
 * when, of and reject give promises that are already settled; all and both combine overloads
 * attach doOnResolve/doOnReject consumers to each input and settle one DeferredImpl. Nothing here
 * blocks: a consumer attached to a settled promise runs during the call that attaches it, and get
 * relies on this.
 */
package org.tordefen.dhc.async;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Holder;
import org.tordefen.dhc.utils.ListUtils;
import org.tordefen.dhc.utils.Nullable;
import org.tordefen.dhc.utils.Objects;

public abstract class Promises {

    /**
     * A shared promise already resolved with null, which when() returns so that no new one is
     * allocated.
     */
    private static final Promise<?> promise = Promises.of(null);

    protected Promises() {
    }

    public static <F> Promise<F> when(Object promiseOrValue) {
        // A promise is returned as is. Anything else, null included, becomes a promise already
        // resolved with it, so when(5) gives a resolved promise of 5.
        if (promiseOrValue instanceof Promise) {
            return (Promise<F>) promiseOrValue;
        } else {
            Deferred<F> deferred = new DeferredImpl<F>();
            deferred.resolve((F) promiseOrValue);
            return deferred.promise();
        }
    }

    public static <F> Promise<F> when() {
        return (Promise<F>) promise;
    }

    public static Promise<Void> all(List promiseOrValue) {
        return all(promiseOrValue.toArray());
    }

    public static Promise<Void> all(final Object... promiseOrValue) {
        // A one-element array, so that the anonymous consumers can change a shared count of
        // successes.
        final int[] counter = new int[]{0};
        final Deferred<Void> returnValue = new DeferredImpl<Void>();
        // Null or empty input resolves at once, since there is nothing to wait for.
        if ((promiseOrValue == null) || (promiseOrValue.length <= 0)) {
            returnValue.resolve();
        } else {
            for (Object o : promiseOrValue) {
                when(o)
                        .doOnResolve(new FunctionalUtils.Consumer<Object>() {
                            @Override
                            public void consume(Object result) {
                                // The pending check ignores successes that come after a rejection.
                                // Example: for inputs 1, 2 and a pending p, the count is 1, then 2
                                // during the loop, then 3 when p resolves, and that resolves the
                                // result. The same promise passed twice is counted twice.
                                if (returnValue.getState() == Deferred.State.PENDING) {
                                    counter[0]++;
                                    if (promiseOrValue.length == (counter[0])) {
                                        returnValue.resolve();
                                    }
                                }
                            }
                        }).doOnReject(new FunctionalUtils.Consumer<Throwable>() {
                    @Override
                    @Nullable
                    public void consume(@Nullable Throwable error) {
                        // The first rejection wins, and later ones are ignored.
                        if (returnValue.getState() == Deferred.State.PENDING) {
                            returnValue.reject(error);
                        }
                    }
                });
            }
        }
        return returnValue.promise();
    }


    public static <T> Promise<List<T>> combine(List<Promise<T>> promises) {
        if (Objects.isNullOrEmpty(promises)) {
            return when(new ArrayList<T>());
        }
        // Slots are written with set, so the list must already hold one entry for each promise.
        final List<T> returnValue = ListUtils.filledList(promises.size(), null);
        List<Promise<T>> pendingPromises = new ArrayList<Promise<T>>(promises.size());
        int counter = 0;
        for (Promise<T> promise : promises) {
            // The index is captured on each pass, so results keep input order: if the second
            // promise resolves first, it still fills slot 1.
            final int index = counter;
            pendingPromises.add(promise.doOnResolve(new FunctionalUtils.Consumer<T>() {
                @Override
                public void consume(T input) {
                    returnValue.set(index, input);
                }
            }));
            counter++;
        }
        // The slot-filling handler on each promise is registered before the one that all adds, so
        // every slot is filled before all counts it. Any rejection rejects the list.
        return Promises.all(pendingPromises.toArray())
                .map(new Function<Void, List<T>>() {
                    @Override
                    public List<T> apply(Void input) {
                        return returnValue;
                    }
                });
    }

    public static <T> Promise<T> reject(Throwable e) {
        Deferred<T> deferred = new DeferredImpl<T>();
        deferred.reject(e);
        return deferred.promise();
    }

    public static <F, S, R> Promise<R> combine(Promise<F> firstPromise,
                                               Promise<S> secondPromise,
                                               final CombineCallback<F, S, R> callback) {
        // Holds both results until all sees both succeed. Anything the callback throws rejects the
        // returned promise through map.
        final Object[] vals = new Object[2];
        return Promises.all(
                firstPromise.doOnResolve(new FunctionalUtils.Consumer<F>() {
                    @Override
                    public void consume(@Nullable F value) {
                        vals[0] = value;
                    }
                }),
                secondPromise.doOnResolve(new FunctionalUtils.Consumer<S>() {
                    @Override
                    public void consume(@Nullable S value) {
                        vals[1] = value;
                    }
                }))
                .map(new Function<Void, R>() {
                    @Override
                    @Nullable
                    public R apply(@Nullable Void input) {
                        return callback.on((F) vals[0], (S) vals[1]);
                    }
                });
    }

    public static <T> T get(Promise<T> promise) {
        final Holder<T> result = Holder.empty();
        final Holder<Throwable> error = Holder.empty();
        // Only a settled promise can be read, because the consumers below must run during
        // registration.
        if (!promise.isDone()) {
            throw new IllegalArgumentException("Promise should be in done state");
        }
        promise
                .doOnReject(new FunctionalUtils.Consumer<Throwable>() {
                    @Override
                    public void consume(@Nullable Throwable e) {
                        error.value = e;
                    }
                });
        if (error.hasValue()) {
            // A rejection is rethrown wrapped. The result is read only after this check.
            throw new RuntimeException(error.value);
        }
        promise.doOnResolve(new FunctionalUtils.Consumer<T>() {
            @Override
            public void consume(@Nullable T value) {
                result.value = value;
            }
        });
        return result.value;
    }


    public static <T> Promise<T> create(FunctionalUtils.Consumer<Deferred<T>> consumer) {
        final DeferredImpl<T> deferred = new DeferredImpl<T>();
        try {
            consumer.consume(deferred);
        } catch (Throwable e) {
            // A throw before settling rejects the promise. After settling, the throw can only be
            // logged.
            if (deferred.getState() == Deferred.State.PENDING) {
                deferred.reject(e);
            } else {
                DeferredImpl.LOGGER.error("Promise creator threw an error after resolving/rejecting the promise", e);
            }
        }
        return deferred.promise();
    }

    public static <T> Promise<T> of(T value) {
        Deferred<T> deferred = new DeferredImpl<T>();
        deferred.resolve(value);
        return deferred.promise();
    }

    public static interface CombineCallback<F, S, R> {
        public R on(F first, S second);
    }


}
