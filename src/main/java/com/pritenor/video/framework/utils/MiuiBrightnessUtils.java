/*
 * Maps a linear brightness value in [min, max] onto a curved output, using a square-root segment
 * for low input and a log segment above it.
 */
package com.pritenor.video.framework.utils;

public class MiuiBrightnessUtils {
    private static final float LINEAR_SCALE = 0.2f;
    private static final float LOG_BIAS = 0.221f;
    private static final float LOG_OFFSET = 0.06f;
    private static final float LOG_SCALE = 0.314f;

    /**
     * Normalising and then scaling by 12 puts the switch between the two segments at one twelfth
     * of the way from min to max; the curved ratio is then spread over 0..max rather than
     * min..max.
     */
    public static final int convertLinearToGamma(int val, int min, int max) {
        float ratio = 12.0f * MathUtils.norm((float) min, (float) max, (float) val);
        if (ratio <= 1.0f) {
            ratio = MathUtils.sqrt(ratio) * LINEAR_SCALE;
        } else {
            ratio = (LOG_BIAS + (LOG_SCALE * MathUtils.log(ratio - LOG_OFFSET)));
        }
        return Math.round(MathUtils.lerp(0.0f, (float) max, ratio));
    }
}
