/*
 * Computes how far a seek gesture moves, as a fraction of the total duration that shrinks as
 * videos get longer. The tier is chosen by the 10- and 30-minute bounds, and short videos get a
 * one-minute floor.
 */
package com.pritenor.video.common.play.utils;

/**
 * 手势进退工具类
 */
public class GestureSeekUtil {

    private static final float VIDEO_STEP_PROPORTION_1 = 0.25f;
    private static final float VIDEO_STOP_PROPORTION_2 = 0.35f;
    private static final float VIDEO_STOP_PROPORTION_3 = 0.45f;

    private static final int VIDEO_DURATION_MAX = 1800000;  //30分钟
    private static final int VIDEO_DURATION_MIN = 600000;   //10分钟
    private static final int VIDEO_MIN_STEP     = 60000;    //1分钟对应的时间

    public static final int MIN_SEEK_DISTANCE = 5;


    /**
     * Picks the tier by comparing total with the bounds, both inclusive in the middle tier. For
     * example, 3,600,000 gives 900,000, exactly 1,800,000 gives 630,000, 300,000 gives 135,000,
     * and 100,000 gives the floor of 60,000.
     */
    public static float countStepTime(int total) {
        float result;
        if (total > VIDEO_DURATION_MAX) {
            // 大于30分钟: 视频时长*0.25
            result = total * VIDEO_STEP_PROPORTION_1;

        } else if (total < VIDEO_DURATION_MIN) {
            // 小于10分钟: Max(视频时长*0.45,1分钟)
            result = Math.max(total * VIDEO_STOP_PROPORTION_3, VIDEO_MIN_STEP);

        } else {
            // 小于等于30分钟，大于等于10分钟: 视频时长*0.35
            result = total * VIDEO_STOP_PROPORTION_2;
        }

        return result;
    }
}
