/*
 * Small helpers for the small-video feature: they read the system auto-time setting and the music
 * volume, drive a RecyclerView with a synthetic drag, open an ad target according to whether its
 * app is installed, and check login.
 */
package com.pritenor.video.feature.smallvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.impl.IAccountAction;
import com.pritenor.video.framework.utils.AppUtils;

public class SmallVideoUtils {

    public static boolean isTimeAutomatic(Context c) {
        // From API 17 the setting is read from Settings.Global, and before that from
        // Settings.System; a missing value defaults to 0, which gives false.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    /**
     * Sends down, move and up events at x 400, starting at y 500 and ending at 500 - y, all with
     * one timestamp; y = 200 moves the touch point from 500 to 300.
     */
    public static void monitorSwipeDown(int y, RecyclerView view) {
        // 按下
        MotionEvent downEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN,
                400,
                500,
                0
        );
        view.dispatchTouchEvent(downEvent);
        // 滑动
        MotionEvent moveEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE,
                400,
                500 - y,
                0
        );
        view.dispatchTouchEvent(moveEvent);
        // 抬起
        MotionEvent upEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                400,
                500 - y,
                0
        );
        view.dispatchTouchEvent(upEvent);
    }

    public static int getVolumn() {
        AudioManager audioManager =
                (AudioManager) FrameworkApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Returns the volume index of the music stream, from 0 up to that stream's maximum, not a
        // percentage.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void launchMarket(SmallVideoEntity entity, Context context) {
        LinkEntity linkEntity = new LinkEntity(entity.getTarget());
        String attr = linkEntity.getParams("package_name");
        // The package name comes from the package_name parameter of the entity's target link.
        boolean isPackageInstalled = AppUtils.isPackageInstalled(context, attr);
        if (!isPackageInstalled) {
            // When the app is missing, target1 is opened with "&log=false" appended; otherwise the
            // target itself is opened.
            VUtils.getInstance().openLink(
                    context, entity.getTarget1() + "&log=false", entity.getTargetAddition(), null, "", 1);
        } else {
            VUtils.getInstance().openLink(context, entity.getTarget(), entity.getTargetAddition(), null, "", 1);
        }
    }

    public static boolean checkAndLogin(Context context) {
        // Returns true only when the user is already logged in; otherwise it starts the login flow
        // and returns false at once, so the caller must act again after login.
        if (UserManager.getInstance().isLoginXiaomiAccount()) {
            return true;
        } else {
            IAccountAction accountAction = new AccountFactory().create(context, AccountTypeContans.Type.MI);
            if (accountAction != null) {
                // When the user is not logged in, the context must be an Activity, or this cast
                // throws.
                accountAction.login((Activity) context, null);
            }
        }
        return false;
    }
}
