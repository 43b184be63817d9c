/*
 * Declares a function type that takes two inputs and returns one result.
 */
package org.tordefen.dhc.utils;

public interface BiFunction<F,S,R> {
    R apply(F first, S second);
}
