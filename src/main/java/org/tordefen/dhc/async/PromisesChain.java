/*
 * Waits for base to succeed, then settles like promise. A rejection of base passes through
 * unchanged.
 */
package org.tordefen.dhc.async;

public class PromisesChain {

    public static <T> Promise<T> addToChain(Promise<T> base, final Promise<T> promise) {
        return base.then(new PromiseHandler<T>() {
            @Override
            public Object on(T param) {
                return promise;
            }
        });
    }


}
