/*
 * Reports an activity as unusable when it is null, finishing or destroyed.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }

        if (activity.isFinishing()) {
            return true;
        }

        // isDestroyed exists only from API 17, so older devices rely on the finishing check alone.
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
