/*
 * Stand-in for the host's crypto platform: HMAC, MD5 and SHA digests over javax.crypto and
 * java.security, text taken as UTF-8. Encryption is called by no job and is not provided.
 */
package org.tordefen.dhc.stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.tordefen.dhc.platform.CryptoApi;

public class JdkCryptoApi implements CryptoApi {

    @Override
    public String hmac(HashType hashType, String key, String data, Output output) {
        try {
            String algorithm = "Hmac" + hashType.name();
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return encode(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), output);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String md5(String input) {
        return encode(digest("MD5", input), Output.Hex);
    }

    @Override
    public String hash(HashType hashType, String data, Output output) {
        // SHA256 is known to MessageDigest as SHA-256
        return encode(digest(hashType.name().replace("SHA", "SHA-"), data), output);
    }

    @Override
    public String decrypt(CipherType cipherType, String password, String data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String encrypt(CipherType cipherType, String password, String data) {
        throw new UnsupportedOperationException();
    }

    private static byte[] digest(String algorithm, String data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes, Output output) {
        // HexFormat prints lowercase hex, and any Output other than Hex gives padded standard
        // Base64 rather than the URL-safe alphabet.
        return output == Output.Hex ? HexFormat.of().formatHex(bytes) : java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
