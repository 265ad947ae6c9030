/*
 * Converts density-independent pixels to whole pixels, rounding to the nearest one.
 */
package com.pritenor.video.core.feature.maskview.base;

import android.content.Context;

public class DimenUtil {
    /**
     * Adding 0.5 before the cast rounds: 10 dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
