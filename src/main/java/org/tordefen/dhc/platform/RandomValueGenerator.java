package org.tordefen.dhc.platform;

/**
 * Source of random numbers, supplied by the host.
 */
public interface RandomValueGenerator {
    /**
     * A value from 0 inclusive to bound exclusive.
     */
    int nextInt(int bound);
}
