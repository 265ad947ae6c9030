/*
 * Lazily created singleton that sorts the device's lock screen into one of three style codes. For
 * the plain system lock screen, it asks the keyguard by broadcast to show its secure screen.
 * getLockStyle checks for a theme lockscreen file first and then the launcher's live-wallpaper
 * flag, and unlockSystemLockscreenAccordingLockStyle acts only on the resulting code.
 */
package com.galtanix;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.pritenor.video.framework.FrameworkApplication;

import java.io.File;

public class MiFGEnvironment implements MiFGLockStates{

    private static final String TAG = "MiFGEnvironment";

    public static final String LOCK_WALLPAPER_PROVIDER_AUTHORITY = "lock_wallpaper_provider_authority";

    public static final String CONTENT_AUTHORITY_REPLACING = "com.android.thememanager.lockscreen_magazine_provider";

    public static final String CONTENT_AUTHORITY = "com.xiaomi.tv.gallerylockscreen.lockscreen_magazine_provider";

    private static final String THEME_PATH = "/data/system/theme/";

    private static MiFGEnvironment mSingleton = null;

    /**
     * Used only as the monitor for creating the singleton.
     */
    private static final Byte[] mLock = new Byte[1];

    private Context mContext;

    private MiFGEnvironment() {
        init();
    }

    private void init() {
        mContext = FrameworkApplication.getAppContext();
    }

    public static MiFGEnvironment getInstance() {

        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from building two instances.
        if (mSingleton == null) {
            synchronized (mLock) {
                if (mSingleton == null) {
                    mSingleton = new MiFGEnvironment();
                }
            }
        }
        return mSingleton;
    }


    /**
     * 103: MIUI theme lockscreen, 102: live wallpaper, 101: system lockscreen
     */
    public int getLockStyle() {
        int lockstyle = 101;
        // The order sets priority: a theme lockscreen file wins even when the live-wallpaper flag
        // is also true.
        if (isMiuiTheme()) {
            lockstyle = 103;
        } else if (isLiveWallpaper()) {
            lockstyle = 102;
        } else {
            lockstyle = 101;
        }
        return lockstyle;

    }


    public boolean isMiuiTheme() {
        File lockscreenfile = new File("/data/system/theme/" + "/lockscreen");
        return lockscreenfile.exists();
    }

    public boolean isLiveWallpaper() {
        Cursor cursor = null;
        try {
            // Reads the first row's string and parses it, so only a case-insensitive "true" yields
            // true; a null cursor or any exception while reading is logged and treated as false.
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.miui.home.launcher.settings/preference")
                    , new String[]{"keyguard_show_livewallpaper"}, null, null, null);
            cursor.moveToFirst();
            String result = cursor.getString(0);
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public boolean unlockSystemLockscreenAccordingLockStyle() {
        boolean result = false;
        // Returns true only when the broadcast was sent, which happens only for code 101; the
        // other styles do nothing.
        if (getLockStyle() == 101) {
            mContext.sendBroadcast(new Intent("xiaomi.intent.action.SHOW_SECURE_KEYGUARD"));
            result = true;
        }
        return result;
    }

}
