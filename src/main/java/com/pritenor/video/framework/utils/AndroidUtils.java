/*
 * Reads and sets an activity window's brightness on a 0..1 scale and converts it to the system's
 * integer scale. The bounds of that scale come from framework integer resources, with 255 and 1 as
 * fallbacks. Volume calls all act on the music stream through AudioManager. Network checks hand
 * off to NetworkUtils, except getNetWorkType, which reads the active NetworkInfo itself.
 * isOnlineVideo looks only at a URI's scheme and isChinese only at the locale's language.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Screen brightness of an activity's window, music volume, network state and kind, and a video
 * URI's source, for the player.
 */
public class AndroidUtils {

    /**
     * Fallbacks used when the framework integer for a brightness bound can't be found.
     */
    private static final int DEFAULT_MAX_BRIGHTNESS = 255;
    private static final int DEFAULT_MIN_BRIGHTNESS = 1;

    /** The window's brightness, 0..1, or a negative value when the window follows the system. */
    public static float getActivityBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /** brightness: 0..1 of the full brightness. */
    public static void setActivityBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    /** brightness: 0..255. */
    public static void setActivityBrightness(Activity activity, int brightness) {
        // Divides by a fixed 255 whatever getMaxBrightness reports, so 128 gives about 0.502.
        setActivityBrightness(activity, brightness / 255f);
    }

    /** The window's brightness on the 0..max scale, the system's when the window follows it. */
    public static int getCurrentBrightness(Activity activity) {
        float brightness = getActivityBrightness(activity);
        // A negative window value means the window has no brightness of its own, so the system
        // setting is returned as it is.
        if (brightness < 0) {
            return getSystemBrightness(activity);
        }
        // For example, 0.5 with a maximum of 255 gives Math.round(127.5) = 128.
        return Math.round(brightness * getMaxBrightness(activity.getResources()));
    }

    public static int getMaxBrightness(Resources resources) {
        return getSystemInteger(resources, "config_screenBrightnessSettingMaximum", DEFAULT_MAX_BRIGHTNESS);
    }

    public static int getMinBrightness(Resources resources) {
        return getSystemInteger(resources, "config_screenBrightnessSettingMinimum", DEFAULT_MIN_BRIGHTNESS);
    }

    /** The system brightness as it looks on the gamma curve of the brightness slider. */
    public static int getSystemBrightnessGamma(Activity activity) {
        Resources resources = activity.getResources();
        // Passes the linear system value together with the device's min..max range to
        // MiuiBrightnessUtils.
        return MiuiBrightnessUtils.convertLinearToGamma(getSystemBrightness(activity),
                getMinBrightness(resources), getMaxBrightness(resources));
    }

    private static int getSystemBrightness(Context context) {
        // Returns the setting's value, or the maximum brightness when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                getMaxBrightness(context.getResources()));
    }

    private static int getSystemInteger(Resources resources, String name, int defValue) {
        // Looks the name up among the framework's integer resources. getIdentifier returns 0 when
        // there is none.
        int id = Resources.getSystem().getIdentifier(name, "integer", "android");
        try {
            // Framework ids also resolve through the app's Resources. A lookup that throws falls
            // back to defValue too.
            return id == 0 ? defValue : resources.getInteger(id);
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
    }

    public static int getCurrentVolume(Context context) {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        // With flags 0 no volume panel is shown and no sound is played. The volume should lie in
        // 0..getMaxVolume.
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isNetworkConncected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        return NetworkUtils.isMobileNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        // checkNetworkState is given the context before the wifi query, which takes none.
        NetworkUtils.checkNetworkState(context);
        return NetworkUtils.isWifiNetWorkConnected();
    }

    /** "wifi", "four" (4G), "five" (5G) or "other". */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network not yet connected all
        // give "other".
        if (info == null || !info.isConnected()) return "other";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Subtypes are checked for any non-wifi network. Cellular types other than LTE and NR,
        // such as 3G, fall through to "other".
        if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) return "four";
        if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR) return "five";
        return "other";
    }

    /**
     * A video played from the network (http, https, rtsp, or the app's own play URI that
     * OnlineUri.getUri builds, play://group/media/source), not from a file.
     */
    public static boolean isOnlineVideo(Uri uri) {
        // A null URI, or one without a scheme, gives a null scheme, and none of the comparisons
        // match it.
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)
                || "play".equalsIgnoreCase(scheme);
    }

    public static boolean isChinese(Resources resources) {
        Locale locale = resources.getConfiguration().locale;
        // Only the language counts, so any Chinese region matches.
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }
}
