package com.pritenor.video.framework.utils;

/**
 * Float helpers of the brightness curve.
 */
public class MathUtils {

    /** Where value lies between start and stop, 0 at start and 1 at stop. */
    public static float norm(float start, float stop, float value) {
        return (value - start) / (stop - start);
    }

    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }

    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    public static float log(float a) {
        return (float) Math.log(a);
    }
}
