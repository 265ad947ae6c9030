/*
 * Clamping and random-number helpers. randomString returns the MD5 hex of a random UUID, which is
 * 32 lowercase hex characters.
 */
package com.xiaomi.ad.sdk.common.util;

import java.util.Random;
import java.util.UUID;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Clamps value into [min, max]; for example, range(15, 0, 10) gives 10, and if min > max the
     * result is always max.
     */
    public static long range(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int range(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static String randomString() {
        return HashUtils.getMd5(UUID.randomUUID().toString());
    }

    public static long random(long range) {
        return random(0, range);
    }

    /**
     * Returns a value in [min, max) with max excluded; reversed bounds are swapped first, so
     * random(10, 3) draws from 3 to 9.
     */
    public static long random(long min, long max) {
        if (min == max) {
            return min;
        }
        if (min > max) {
            long t = min;
            min = max;
            max = t;
        }
        Random random = new Random();
        long result = Math.abs(random.nextLong());
        return result % (max - min) + min;

    }
}
