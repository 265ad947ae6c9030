/*
 * Static helpers that show or hide the soft keyboard for a view through the application's
 * InputMethodManager, returning quietly when the service is unavailable.
 */
package com.pritenor.video.core.feature.h5;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pritenor.video.framework.FrameworkApplication;

public class ImeUtil {
    private ImeUtil() {
    }

    public static void ShowSoftInput(View v) {
        // The view is made focusable and focused first because the input method is shown for the
        // focused view.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) FrameworkApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void HideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) FrameworkApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
