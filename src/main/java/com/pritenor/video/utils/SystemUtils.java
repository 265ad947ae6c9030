package com.pritenor.video.utils;

import android.app.Activity;
import android.view.WindowManager;

public class SystemUtils {
    /** Drops the window's own brightness so the screen follows the system setting again. */
    public static void setScreenSystemBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}
