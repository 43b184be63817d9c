/*
 * Stand-in for the host's Base64 encoder: java.util.Base64 over the UTF-8 bytes of the text.
 */
package org.tordefen.dhc.stubs;

import java.nio.charset.StandardCharsets;

import org.tordefen.dhc.platform.Base64;

public class JdkBase64 implements Base64 {

    @Override
    public String encode(String input) {
        return java.util.Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
    }
}
