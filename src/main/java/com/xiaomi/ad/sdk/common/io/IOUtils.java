/*
 * Byte-level helpers that read a whole stream into memory, turn bytes into lowercase hex, and
 * close resources while discarding any close error. readInputStream relies on closeSafely to
 * release both of its streams whether the read succeeds or fails.
 */
package com.xiaomi.ad.sdk.common.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public final class IOUtils {

    private static final String TAG = "IOUtil";


    private IOUtils() {
    }

    /**
     * 从实现输入流中读取数据
     *
     * @param inputStream
     * @return byte数组
     */
    public static byte[] readInputStream(InputStream inputStream) {
        // Data is copied through an 8 KB buffer into a growable in-memory stream, so the whole
        // content must fit in memory.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[8192];
        int n;
        // Stays null if reading throws, so a failed read gives the caller null rather than a
        // partial array.
        byte[] result = null;

        try {
            // The loop stops when read returns -1 at end of stream, and also on a read of 0 bytes.
            while ((n = inputStream.read(bytes, 0, 8192)) > 0) {
                outputStream.write(bytes, 0, n);
            }
            result = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed here, so it cannot be reused after this call.
            closeSafely(inputStream);
            closeSafely(outputStream);
        }

        return result;
    }

    /**
     * 根据给定的byte数组转化为对应的字符串
     *
     * @param values - byte数组
     * @return 16进制字符串
     */
    public static String byteArray2HexString(byte[] values) {
        // A null array gives an empty string, and so does an empty array.
        if (values == null) {
            return "";
        }

        int i;
        StringBuilder stringBuilder = new StringBuilder();
        for (byte value : values) {
            // Masking with 0xFF maps a signed byte to 0..255: -1 gives "ff", not "ffffffff". The
            // loop below pads one digit to two, so 10 gives "0a".
            String tempString = Integer.toHexString(value & 0xFF);
            for (i = tempString.length(); i < 2; i++) {
                tempString = '0' + tempString;
            }
            stringBuilder.append(tempString);
        }

        return stringBuilder.toString();
    }

    /**
     * 可直接close 并catch
     *
     * @param closeable
     */
    public static void closeSafely(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
