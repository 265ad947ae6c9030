/*
 * Computes lowercase hexadecimal MD5 digests of byte arrays or strings.
 */
package com.xiaomi.ad.sdk.common.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class HashUtils {

    private HashUtils() {
    }

    public static String getMd5(byte[] data) {
        String digest = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            // Pads with zeros to 32 hex digits, because BigInteger drops leading zeros; if hashing
            // fails, the empty string is returned.
            digest = String.format("%1$032X", new BigInteger(1, messageDigest.digest()));
        } catch (Exception ignore) {
        }
        return digest.toLowerCase();
    }

    public static String getMd5(String content) {
        if (content == null) {
            // Null is hashed as the empty string; the string's bytes use the platform default
            // charset.
            content = "";
        }
        return getMd5(content.getBytes());
    }
}
