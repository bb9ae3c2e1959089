package com.dratevan.base.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared key and hex helpers of the stream ciphers.
 */
public abstract class CipherBase {

    /**
     * The SHA-256 of the password's UTF-8 bytes: a 32-byte AES key.
     */
    public static byte[] deriveKey(final String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (final NoSuchAlgorithmException e) {
            throw new CipherException(e);
        }
    }

    /**
     * Two lowercase hex digits per byte.
     */
    public static String toHex(final byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 2);
        for (final byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
