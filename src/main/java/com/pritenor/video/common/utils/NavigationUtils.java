/*
 * Detects whether the device shows an on-screen navigation bar and switches system UI visibility
 * for an Activity. Detection combines a flag computed once at class load, by asking the window
 * manager through reflection, with a MIUI setting read on each call; A8 devices decide from the
 * screen's aspect ratio instead. The show and hide methods rewrite the decor view's system UI
 * flags, and hideNavigationBarTemp pairs with clearHideNavigationBarTempFlag, which removes
 * exactly the flags it sets. The reflection and system UI calls sit in try blocks that log and
 * fall back to fixed results.
 */
package com.pritenor.video.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.miui.os.BuildV9;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NavigationUtils {

    private static final String TAG = "NavigationUtils";

    /**
     * Aspect-ratio terms for hasNavBarA8: a screen counts as 16:9 when its long side times 9
     * equals its short side times 16.
     */
    private static final int W_WINDOW = 9;

    private static final int H_WINDOW = 16;

    /**
     * Set once when the class loads and never refreshed; haveNavigation pairs it with the live
     * forced-gesture setting on each call.
     */
    private static boolean hasNavigationBar = false;

    static {
        hasNavigationBar = isNavigationDevice();
    }

    public static boolean haveNavigation(Context context) {
        // A8 devices skip the cached flag and decide from the real screen size on every call.
        if (BuildV9.IS_A8) {
            return hasNavBarA8(context);
        }

        return hasNavigationBar && !isFroceFsgNavigationBar(context);
    }

    public static boolean haveMIUIBotttomLine(Context context) {
        if (context == null) {
            return false;
        }

        boolean mIsMIUIBotttomLineEnable = false;
        // True only when SDKUtils reports API 29 and DeviceUtils reports full-screen gesture mode;
        // a null context gives false.
        if (SDKUtils.equalAPI_29_Q() && DeviceUtils.isFullScreenGesture(context)) {
            mIsMIUIBotttomLineEnable = true;
        }

        return mIsMIUIBotttomLineEnable;
    }

    private static boolean hasNavBarA8(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            // Below API 17 the metrics stay zero, which passes the 16:9 test (0 equals 0) and
            // gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(dm);
            }

            // 16:9 的屏幕视为没有导航栏
            if (Math.max(dm.widthPixels, dm.heightPixels) * W_WINDOW == Math.min(dm.widthPixels, dm.heightPixels) * H_WINDOW) {
                // Example: 1920×1080 gives 1920×9 = 17280 and 1080×16 = 17280, so no bar.
                // 2160×1080 gives 19440 against 17280, so the answer falls to the forced-gesture
                // setting.
                return false;
            } else {
                return !isFroceFsgNavigationBar(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the display cannot be read, a bar is assumed to be present.
            return true;
        }
    }

    /**
     * 隐藏虚拟按键, 并且全屏
     */
    public static void hideNavigationBar(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, unlike
            // the temporary hide below.
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // 保留浅色状态栏标记
            if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                // setSystemUiVisibility replaces the whole mask, so the light-status-bar bit is
                // carried over, or the status bar icons would lose their dark styling.
                decorView.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//全屏
            } else {
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示虚拟按键, 并且非全屏
     */
    public static void showNavigationBar(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Only layout flags are set here: content keeps drawing behind the status and
            // navigation areas while both bars are visible.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // 保留浅色状态栏标记
            if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                decorView.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 临时隐藏虚拟按键，手指滑动一下虚拟按键会自动出现
     */
    public static void hideNavigationBarTemp(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // Resetting to 0 first means the view ends with exactly these three flags, dropping
            // the light-status-bar bit and any immersive flag. Without an immersive flag, the
            // hidden navigation bar comes back on the next touch.
            decorView.setSystemUiVisibility(0);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消虚拟按键临时隐藏标记,主要用来配合hideNavigationBarTemp做恢复处理
     */
    public static void clearHideNavigationBarTempFlag(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // Clears only the three bits hideNavigationBarTemp sets and keeps every other flag the
            // view holds.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导航栏是否可以移动
     */
    public static boolean isNavigationBarCanMove() {
        return SDKUtils.equalAPI_25_NOUGAT();
    }

    public static boolean getIsAutoHideNavigationBar(Context context) {
        try {
            // Reflects into MIUI's settings class; on builds without it the lookup throws and the
            // method returns false.
            Class<?> clazz = Class.forName("android.provider.MiuiSettings$Global");
            Field fieldGetBoolean = clazz.getDeclaredField("FORCE_IMMERSIVE_NAV_BAR");
            Method methodGetBoolean = clazz.getDeclaredMethod("getBoolean", new Class[]{ContentResolver.class, String.class});
            Object objGlobal = clazz.newInstance();
            // The field's value serves as the setting key for getBoolean, which is read through
            // the app's content resolver.
            return (Boolean) methodGetBoolean.invoke(objGlobal, new Object[]{context.getContentResolver(), fieldGetBoolean.get(fieldGetBoolean.getName())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isFroceFsgNavigationBar(Context context) {
        try {
            // On non-MIUI systems the reflection is skipped and no forced gesture mode is
            // reported, so haveNavigation then rests on the cached flag alone.
            if (!AppConfig.IS_MIUI_SYSTEM) {
                return false;
            }
            Class<?> clazz = Class.forName("android.provider.MiuiSettings$Global");
            Field fieldGetBoolean = clazz.getDeclaredField("FORCE_FSG_NAV_BAR");
            Method methodGetBoolean = clazz.getDeclaredMethod("getBoolean", new Class[]{ContentResolver.class, String.class});
            Object objGlobal = clazz.newInstance();
            return (Boolean) methodGetBoolean.invoke(objGlobal, new Object[]{context.getContentResolver(), fieldGetBoolean.get(fieldGetBoolean.getName())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 判断是否有虚拟导航栏
    private static boolean isNavigationDevice() {
        boolean hasNavigationBar;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            Object serviceManagerObject = serviceManager.newInstance();
            // Queries the window manager service directly through the hidden ServiceManager and
            // IWindowManager APIs.
            IBinder iBinder = (IBinder) getService.invoke(serviceManagerObject, "window");
            Class<?> stub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterface = stub.getDeclaredMethod("asInterface", IBinder.class);
            Object iWindowManager = asInterface.invoke(stub, iBinder);
            Method hasNavigationBarMethod = iWindowManager.getClass().getDeclaredMethod("hasNavigationBar");
            hasNavigationBar = (Boolean) hasNavigationBarMethod.invoke(iWindowManager);
            if (hasNavigationBar && BuildV9.IS_A8) {
            }
        } catch (Exception e) {
            Log.e(TAG, "isNavigationDevice: e = " + e.getMessage());
            // Fallback when reflection fails: a device lacking a physical back key or a physical
            // home key is assumed to draw an on-screen bar.
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            hasNavigationBar = !hasBackKey || !hasHomeKey;
        }
        return hasNavigationBar;
    }

    public static boolean isTabletDevice(Context context) {
        try {
            // The size classes are ordered, so the >= test is true for both LARGE and XLARGE
            // screens.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
