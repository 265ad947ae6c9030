/*
 * Shows short toasts through the application context from a string resource or text, at the
 * default position or centered; every request is handed to the UI handler.
 */
package com.pritenor.video.framework.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.task.AsyncTaskUtils;

public class ToastUtils {

    private static ToastUtils sInstance;

    public static synchronized ToastUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ToastUtils();
        }
        return sInstance;
    }

    public void showToast(int resId) {
        // The resource is resolved on the calling thread and then takes the same path as plain
        // text.
        showToast(FrameworkApplication.getAppContext().getString(resId));
    }

    public void showToast(CharSequence text) {
        show(text, Gravity.NO_GRAVITY);
    }

    public void showToastCenter(CharSequence text) {
        show(text, Gravity.CENTER);
    }

    /** Shown on the UI thread, whichever thread asks. */
    private void show(final CharSequence text, final int gravity) {
        // Null or empty text shows nothing.
        if (TxtUtils.isEmpty(text)) return;
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(FrameworkApplication.getAppContext(), text, Toast.LENGTH_SHORT);
                // NO_GRAVITY leaves the toast at the system's default position; CENTER puts it in
                // the middle with no offset.
                if (gravity != Gravity.NO_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
