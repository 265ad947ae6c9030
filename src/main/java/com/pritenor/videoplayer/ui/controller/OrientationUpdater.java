/*
 * Orientation requests go to the held activity; while started, a sensor listener watches the
 * device angle. mStarted records whether that listening should run, and onStop keeps the flag
 * across its stop so the next onStart turns listening back on. After onDestroy the activity is
 * dropped and every call does nothing.
 */
package com.pritenor.videoplayer.ui.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the player's activity between portrait and landscape. While started, holding the device
 * sideways turns a portrait player to landscape.
 */
public class OrientationUpdater implements LifeCycle {
    private Activity mActivity;
    private OrientationEventListener mListener;
    private boolean mStarted;

    public OrientationUpdater(Activity activity) {
        mActivity = activity;
    }

    public void requestLandscape() {
        if (mActivity != null) {
            // Sensor landscape lets the screen follow whichever sideways side the device is held
            // on.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void requestPortrait() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void start() {
        if (mActivity == null) {
            return;
        }
        // The listener is created once and reused by later starts.
        if (mListener == null) {
            mListener = new OrientationEventListener(mActivity) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // The angle is in degrees; 60 to 120 and 240 to 300 are the two sideways
                    // holds. E.g. 95 switches to landscape, 180 (upside down) does not.
                    if ((orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300)) {
                        // Only a player held in portrait is switched, so a landscape request
                        // already in place is not made again.
                        if (mActivity != null && mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            requestLandscape();
                        }
                    }
                }
            };
        }
        mListener.enable();
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
        if (mListener != null) {
            mListener.disable();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        if (mStarted) {
            start();
        }
    }

    @Override
    public void onStop() {
        // stop() clears mStarted; putting the old value back lets onStart restart listening that
        // was on before.
        boolean started = mStarted;
        stop();
        mStarted = started;
    }

    @Override
    public void onDestroy() {
        stop();
        mActivity = null;
    }
}
