/*
 * Builds and sends VIP analytics events: clicks on pay buttons and preview tips, payment and
 * order-check results, daily active users and plays. Most of these fill a parameter map and pass
 * it to recordDevPlatformEvent, which adds device and app fields before sending it to
 * TrackerUtils.trackMiDev under the "v2_vip" event. Payment results instead go through the
 * SPaymentResult BaseStatistics subclass, and the DAU event goes to trackMiDev without the device
 * fields. The DAU and play-count methods first ask NewBossManager for the user's assets and decide
 * from the returned due time whether the user is VIP, so they report later, inside that callback.
 */
package com.pritenor.video.core.feature.bss.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.midavia.apps.boss.api.ProductStrategies;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.feature.bss.BssManager;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.util.Calendar;
import java.util.HashMap;

public class VipStatisticsUtils {
    private static final String TAG = "VipStatisticsUtils";
    static final String CHECK_ORDER = "check_order";
    static final String PAY_RESULT = "pay_result";
    static final String CLICK_PAY_BUTTON = "click_paybutton";
    static final String CLICK_PREVIEW_TIP = "click_preview_tip";
    static final String USER_DAU = "user_dau";
    static final String PLAY_VIDEO = "play_video";

    /**
     * v2_vip -> click_paybutton
     */
    public static void performClickBuyButton(MediaData.Episode episode, MediaData.CP cp, String from) {
        HashMap<String,Object> param = new HashMap<>();
        // Episode and cp are optional here; if either is null, only from and the device fields are
        // sent.
        if ((episode != null) && (cp != null)) {
            param.put("id--title", episode.id + "--" + episode.name);
            param.put("cp", cp.cp);
        }
        param.put("from", from);
        recordDevPlatformEvent("v2_vip", CLICK_PAY_BUTTON, param);
    }

    /**
     * v2_vip -> click_preview_tip
     */
    public static void performClickPreviewTip(MediaData.Episode episode, MediaData.CP cp) {
        HashMap<String,Object> param = new HashMap<>();
        // Unlike performClickBuyButton, this needs both episode and cp to be non-null.
        param.put("id--title", episode.id +  "--" + episode.name );
        param.put("cp", cp.cp);
        recordDevPlatformEvent("v2_vip", CLICK_PREVIEW_TIP, param);
    }

    /**
     * 统计支付完成，区分失败和成功
     */
    public static void statisticsPaymentResult(boolean success, String id, String name, ProductStrategies.Product product, String pay_from) {
        // product must be non-null; its id and name are joined as "id--name", and success becomes
        // the string "true" or "false". This path does not add the device fields that
        // recordDevPlatformEvent appends.
        new SPaymentResult(
                id,
                name,
                product.getProductId() + "--" + product.getName(),
                pay_from,
                product.getCp(),
                success ? "true" : "false"
        ).reportEvent();
    }

    /**
     * 统计checkOrder接口
     */
    public static void statisticsCheckOrderStatus(Context context, boolean success, String id, String name, ProductStrategies.Product product) {
        HashMap<String,Object> param = new HashMap<>();
        param.put("id--name", id + "--" + name);
        // With a null product nothing is recorded at all, not even the id--name already put in the
        // map.
        if (product != null) {
            param.put("buy_product", product.getProductId() + "--" + product.getName());
            param.put("result", success ? "true" : "false");
            param.put("cp", product.getCp());
            // The user id is attached only to failed checks.
            if (!success) {
                param.put("user_id", BssManager.getInstance().getUserId(context));
            }

            recordDevPlatformEvent("v2_vip", CHECK_ORDER, param);
        }
    }

    /**
     * One pay_result event; getEntity maps each constructor argument to a parameter of the same
     * name for BaseStatistics to report.
     */
    private static class SPaymentResult extends BaseStatistics {
        private final String id_name;
        private final String vid_name;
        private final String buy_product;
        private final String from;
        private final String cp;
        private final String result;

        protected SPaymentResult(String id_name, String vid_name, String buy_product, String from, String cp, String result) {
            this.id_name = id_name;
            this.vid_name = vid_name;
            this.buy_product = buy_product;
            this.from = from;
            this.cp = cp;
            this.result = result;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(PAY_RESULT)
                    .append("id_name", id_name)
                    .append("vid_name", vid_name)
                    .append("buy_product", buy_product)
                    .append("from", from)
                    .append("cp", cp)
                    .append("result", result);
        }
    }

    /**
     * Adds the MIUI version, app version code, build incremental and release strings, device model
     * and local hour (0 to 23) to the caller's map, then sends it. The map is changed in place, so
     * each call needs its own map.
     */
    private static void recordDevPlatformEvent(@NonNull String eventName, @NonNull String key, @NonNull HashMap<String, Object> params) {
        params.put("miui", MiuiUtils.getMIUIVersion());
        params.put("version", String.valueOf(AppUtils.getAppVersionCode(FrameworkApplication.getAppContext())));
        params.put("version.incremental", Build.VERSION.INCREMENTAL);
        params.put("version.release", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("hour_of_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));

        TrackerUtils.trackMiDev(eventName, key, params);
    }


    public static void statisticsVipDAU(Activity activity) {
        // No event is sent without a signed-in account, and none unless the build is configured
        // for MIUI.
        if (UserManager.getAccount(activity) == null) {
            return;
        }

        if (!AppMagicConfig.isForMiUi) {
            return;
        }

        NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
            @Override
            public void onSuccess(VipAssetsEntity responseBody) {
                // A missing body or data, or a due time of zero or below, counts as non-VIP; so
                // does a failed request.
                if (responseBody == null || responseBody.getData() == null || responseBody.getData().getDuetime() <= 0) {
                    reportVipDAU(false);
                } else {
                    reportVipDAU(true);
                }
            }

            @Override
            public void onError(int msg) {
                reportVipDAU(false);
            }
        }, false);
    }

    /**
     * Sends only isVipUser, without the device fields recordDevPlatformEvent would add.
     */
    private static void reportVipDAU(boolean isVip) {
        HashMap<String,Object> param = new HashMap<>();
        param.put("isVipUser", String.valueOf(isVip));
        TrackerUtils.trackMiDev("v2_vip", USER_DAU, param);
    }

    private static void reportVipPlay(MediaData.Episode episode) {
        HashMap<String,Object> param = new HashMap<>();
        param.put("payable_video", String.valueOf(episode.payable));
        param.put("id--name", episode.id + "--" + episode.name);
        recordDevPlatformEvent("v2_vip", PLAY_VIDEO, param);
    }

    /**
     * v2_vip - play_video
     */
    public static void statisticsVipPlayCount(Activity activity, final MediaData.Episode episode) {
        // There is no MIUI check here, unlike statisticsVipDAU.
        if (UserManager.getAccount(activity) == null || episode == null) {
            return;
        }

        NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
            @Override
            public void onSuccess(VipAssetsEntity responseBody) {
                // Plays are reported only for users with a positive due time; non-VIP results and
                // errors are only logged.
                if (responseBody == null || responseBody.getData() == null || responseBody.getData().getDuetime() <= 0) {
                    Log.d(TAG, "onFailed");
                } else {
                    reportVipPlay(episode);
                }
            }

            @Override
            public void onError(int msg) {
                Log.d(TAG, "onFailed");
            }
        }, false);
    }
}
