/*
 * Stand-in for the host's random number source: java.util.Random.
 */
package org.tordefen.dhc.stubs;

import java.util.Random;

import org.tordefen.dhc.platform.RandomValueGenerator;

public class JdkRandomValueGenerator implements RandomValueGenerator {

    private final Random random = new Random();

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
