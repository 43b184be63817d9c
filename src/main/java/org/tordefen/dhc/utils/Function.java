/*
 * Declares a one-argument function from an input type to a result type.
 */
package org.tordefen.dhc.utils;

public interface Function<F, T> {

    T apply(F input);

    @Override
    public boolean equals(Object object);
}
