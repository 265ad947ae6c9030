/*
 * Decides whether video playback may go ahead on cellular data and shows the related toasts,
 * keeping the decision in static flags shared by every caller. isUseMobile is the common first
 * step. Only when it reports cellular use do the check methods consult the A/B flag and then
 * sPlayInMobile, which acceptUseMobile or acceptUseMobileForSmallVideo set once the user agrees.
 * With the A/B flag off, the decision is left to NoWifiAlertManager. The size helpers read
 * per-resolution byte counts from an OnlineUri and format them as MB or GB for the warning toast.
 */
package com.pritenor.video.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.NoWifiAlertManager;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.cp.GlobalNetManager;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.text.DecimalFormat;
import java.util.Map;

public class MobilePlayController {
    /**
     * Set once the user accepts cellular playback; the check methods read it so later plays skip
     * the prompt.
     */
    private static boolean sPlayInMobile = false;
    private static boolean sMoblieDlgShow = false;
    /**
     * Chooses the show type reported with the data toast: "1" when true, "2" otherwise.
     */
    private static boolean sFirstUseMobileData = false;

    /**
     * Makes the small-video toasts show at most once until resetsToastFlag(true) clears it.
     */
    private static boolean hasSmallVideoToast;

    public static boolean checkNetWorkAvailable(Activity activity, BaseUri uri, int videoResolution) {
        if (!isUseMobile(activity)) {
            return true;
        }

        if (!FrameworkPreference.getInstance().isAbTestMobileNotiOpen(activity)) {
            return NoWifiAlertManager.userAcceptedMobile(activity, uri);
        }

        if (sPlayInMobile) {
            showPlayInMobileToast(activity, uri, videoResolution);
            return true;
        }

        // On cellular with the A/B flag on, nothing has accepted cellular playback yet.
        return false;
    }

    public static void showPlayInMobileToast(Activity activity, BaseUri uri, int videoResolution) {
        boolean isDataConsumeOn = FrameworkPreference.getInstance().isAbTestDataConsumeOpen(activity.getApplicationContext());
        String toastStr = "";
        // A null uri, a size of zero or the data-consume A/B flag being off all fall back to the
        // generic cellular toast without a size.
        if (uri != null && getVideoSize(uri, videoResolution) > 0 && isDataConsumeOn) {
            toastStr = String.format(activity.getResources().getString(R.string.vp_mobile_network_using_warning_toast), getDataConsumeValue(getVideoSize(uri, videoResolution)));
        } else {
            toastStr = activity.getResources().getString(R.string.toast_gprs_network);
        }

        if (uri instanceof OnlineUri) {
            OnlineUri onlineUri = (OnlineUri) uri;
            String showType = "";
            if (sFirstUseMobileData) {
                showType = "1";
            } else {
                showType = "2";
            }
            PlayReport.reportUseDataToastShow(PlayReport.getPlayId(), showType, onlineUri.getMediaId(),
                    String.valueOf(onlineUri.getVideoType()), onlineUri.getVideoTag(), GlobalValueUtil.getStringValue("play_position"));
        }

        ToastUtils.getInstance().showToast(toastStr);
    }

    /**
     * Same decision as checkNetWorkAvailable but without a toast, and false rather than true when
     * not on cellular.
     */
    public static boolean isAutoSkipMobileDialog(Activity activity, BaseUri uri) {
        if (!isUseMobile(activity)) {
            return false;
        }

        if (!FrameworkPreference.getInstance().isAbTestMobileNotiOpen(activity)) {
            return NoWifiAlertManager.userAcceptedMobile(activity, uri);
        }

        if (sPlayInMobile) {
            return true;
        }
        return false;
    }

    public static boolean toastMobile(Context context) {
        if (!hasSmallVideoToast) {
            hasSmallVideoToast = true;
            ToastUtils.getInstance().showToastCenter(context.getResources().getString(R.string.small_video_mobile_network_toast));
            return true;
        }
        return false;
    }

    public static void resetsToastFlag(boolean isResets) {
        // Passing true clears the flag so the next toastMobile or checkNetWorkAvailableForSmall
        // call shows its toast again; false marks it as already shown.
        hasSmallVideoToast = !isResets;
    }

    public static boolean checkNetWorkAvailableForSmall(Context context) {
        if (!isUseMobile(context)) {
            return true;
        }

        if (sPlayInMobile) {
            if (!hasSmallVideoToast) {
                hasSmallVideoToast = true;
                ToastUtils.getInstance().showToast(context.getResources().getString(R.string.toast_gprs_network));
            }
            return true;
        }

        return false;
    }

    public static void acceptUseMobile(Context context) {
        // With the A/B flag off this does nothing, since the check methods then ask
        // NoWifiAlertManager instead.
        if (FrameworkPreference.getInstance().isAbTestMobileNotiOpen(context)) {
            sPlayInMobile = true;
        }
    }

    public static void acceptUseMobileForSmallVideo() {
        // Sets acceptance regardless of the A/B flag.
        sPlayInMobile = true;
    }

    /**
     * True only when a mobile connection is up, Wi-Fi is not, the "play_by_cell_network" setting
     * is off and the GlobalNetManager SIM check reports false.
     */
    public static boolean isUseMobile(Context context) {
        if (!AndroidUtils.isMobileConnected(context)) {
            return false;
        }
        if (AndroidUtils.isWifiConnected(context)) {
            return false;
        }
        if (VideoDataORM.getSettingBooleanValue(context, "play_by_cell_network", false)) {
            return false;
        }
        if (GlobalNetManager.isMiSimEnabled(context)) {
            return false;
        }
        return true;
    }

    public static void setPlayInMobile(boolean playInMobile) {
        MobilePlayController.sPlayInMobile = playInMobile;
    }

    public static boolean getPlayMObile() {
        return MobilePlayController.sPlayInMobile;
    }

    public static boolean isMoblieDlgShow() {
        return sMoblieDlgShow;
    }

    public static void setMoblieDlgShow(boolean mobileDlgShow) {
        MobilePlayController.sMoblieDlgShow = mobileDlgShow;
    }
    public static void setFirstUseMobileData(boolean firstUserMobileData) {
        MobilePlayController.sFirstUseMobileData = firstUserMobileData;
    }

    @SuppressLint("DefaultLocale")
    public static String getDataConsumeValue(long vedioSize) {
        if (vedioSize <= 0) {
            return "";
        }
        // Bytes to MB: 5,242,880 bytes gives 5.0, returned as "5.0MB"; 2,147,483,648 bytes gives
        // 2048.0, over 1024, so "2.0GB"; anything up to 1 MB returns "1MB".
        double mbTotal = (double) vedioSize / 1024 / 1024;
        // The format uses the default locale, so the decimal separator can differ between devices.
        String sMbSize = String.format("%.1f", mbTotal);
        if (mbTotal <= 1) {
            return "1MB";
        } else if (1024 >= mbTotal) {
            return sMbSize + "MB";
        } else {
            return String.format("%.1f", mbTotal / 1024) + "GB";
        }
    }

    public static long getVideoSize(BaseUri videoUri, int videoResolution) {
        long volumeSize = 0L;
        if (videoUri instanceof OnlineUri) {
            OnlineUri onlineUri = (OnlineUri) videoUri;
            Map<String, Long> videoSizeMap = onlineUri.getVideoSizes();
            // A null map means no size is known; an empty map falls back to the single overall
            // size; otherwise the entry for the resolution key is used, with 0 when it is missing.
            if (videoSizeMap == null) {
                return volumeSize;
            } else if (videoSizeMap.isEmpty()) {
                return onlineUri.getVideoSize();
            } else {
                String resolutionNumberName = getResolutionNumberName(videoResolution);
                Long value = videoSizeMap.get(resolutionNumberName);
                if (value != null) {
                    volumeSize = value;
                }
                return volumeSize;
            }
        }

        return volumeSize;
    }

    public static String countVideoFlow(long videoSize) {
        // The float cast narrows precision before dividing; 1,572,864 bytes gives "1.5", anything
        // under 1 MB returns "1", and no unit or GB scaling is applied.
        double memory = (float) videoSize / (1024 * 1024);
        if (memory < 1) return "1";

        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(memory);
    }

    private static String getResolutionNumberName(int number) {
        // Maps a resolution number to its key in the size map; 1 and any unlisted value use "ld".
        switch (number) {
            case 0:
                return "nd";
            case 2:
                return "sd";
            case 3:
                return "hd";
            case 4:
                return "rd";
            case 1:
            default:
                return "ld";
        }
    }

}
