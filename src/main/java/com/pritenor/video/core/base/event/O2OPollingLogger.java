/*
 * Reports views and clicks to the cloud polling tracker with the entity's query string, a device
 * hash and the app version name. Views are throttled per event to once every 30 minutes while
 * showing; clicks are sent every time.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.common.statistics.TrackerUtils;

import java.util.HashMap;
import java.util.Map;

public class O2OPollingLogger extends EventLogger {
    /**
     * Its own key keeps this logger's view timing apart from the other loggers that stamp the same
     * event.
     */
    public static final String AUTHORITY = "LogRecomNoReal";

    public O2OPollingLogger(Context context) {
        super(context);
    }

    @Override
    public void logView(WidgetViewEvent event, LinkEntity entityUploadUrl) {
        // 1000 * 60 * 30 is 1,800,000 ms. A view that is not showing sends nothing and leaves the
        // time unstamped.
        if (System.currentTimeMillis() - event.getLastLogTime(AUTHORITY) > 1000 * 60 * 30
                && event.isShowing()) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", "o2o.view");
            putCommonParam(params, entityUploadUrl);

            TrackerUtils.trackMiCloudPolling(params);
            event.updateLogTime(AUTHORITY);
        }
    }

    @Override
    public void logClick(WidgetClickEvent event, LinkEntity entityUploadUrl) {
        // Every click is sent; there is no per-link dedup here.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "o2o.click");
        putCommonParam(params, entityUploadUrl);
        TrackerUtils.trackMiCloudPolling(params);
    }

    /**
     * If the package lookup fails, "cv" is omitted and the rest is still sent.
     */
    private void putCommonParam(Map<String, Object> params, LinkEntity entityUploadUrl) {
        params.put("common_params", entityUploadUrl.getQuery());
        params.put("did", NetParaUtils.getDeviceMd5Id(mContext));
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            params.put("cv", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
