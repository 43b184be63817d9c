/*
 * Declares cryptographic operations: keyed and plain digests over SHA variants returned as Base64
 * or hex text, a separate MD5 call, and password-based encryption and decryption whose only cipher
 * choice is AES.
 */
package org.tordefen.dhc.platform;

/**
 * Cryptographic tools
 */
public interface CryptoApi {

    enum HashType {SHA1, SHA224, SHA256, SHA384, SHA512}

    enum Output {Base64, Hex}

    enum CipherType {AES}

    String hmac( HashType hashType, final String key, final String data, Output output );

    String md5(final String input);

    /**
     * Digest of data, in the given output encoding.
     */
    String hash(HashType hashType, String data, Output output);

    String decrypt(CipherType cipherType, String password, String data);

    String encrypt(CipherType cipherType, String password, String data);
}
