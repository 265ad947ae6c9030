/*
 * Computes MD5 digests of text, files and streams. The file form opens a stream and passes it to
 * the stream form. Each form hex-encodes the digest through toHex and turns every exception into
 * null.
 */
package com.pritenor.video.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex digits; null when the input is null or can't be read.
 */
public class CipherUtils {

    public static String MD5(String text) {
        if (text == null) return null;
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the device's
            // default charset.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String MD5(File file) {
        if (file == null) return null;
        // The file's stream is closed here. The stream form leaves closing to its caller.
        try (InputStream in = new FileInputStream(file)) {
            return MD5(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static String MD5(InputStream in) {
        if (in == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns each byte into 0..255 and %02x pads it to two digits: byte -16 gives
            // f0 and 10 gives 0a. So the 16 digest bytes make 32 digits.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
