package org.tordefen.dhc.platform;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * A random UUID in its usual text form.
     */
    public static String uuid() {
        return UUID.randomUUID().toString();
    }
}
