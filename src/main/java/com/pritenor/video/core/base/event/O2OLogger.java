/*
 * Reports recommendation views and clicks to the cloud tracker with the entity's query string, a
 * device hash and the app version name. Views are throttled per event to once every 30 minutes
 * while showing, and each reported view is also recorded as a shown recommendation. Clicks are
 * sent once per link for the life of this logger.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.utils.RecommendUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class O2OLogger extends EventLogger {
    public static final String AUTHORITY = "LogRecom";
    /**
     * Holds the links already reported as clicks. It is never cleared, so the dedup lasts as long
     * as this logger.
     */
    private HashSet mSet;

    public O2OLogger(Context context) {
        super(context);
        if (mSet == null) {
            mSet = new HashSet();
        }
    }

    @Override
    public void logView(WidgetViewEvent event, LinkEntity entityUploadUrl) {
        // The threshold is 1,800,000 ms. If the event is not showing, nothing is sent and the time
        // is not stamped, so a later showing view can still report.
        if (System.currentTimeMillis() - event.getLastLogTime(AUTHORITY) > 1000 * 60 * 30
                && event.isShowing()) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", "o2o.view");
            putCommonParam(params, entityUploadUrl);
            TrackerUtils.trackMiCloud(params);
            event.updateLogTime(AUTHORITY);

            // Runs only for a reported view, after the time stamp.
            RecommendUtils.getInstance().addShowRecommend(event.getTarget());
        }
    }

    @Override
    public void logClick(WidgetClickEvent event, LinkEntity entityUploadUrl) {
        // A repeated click on the same link string is dropped.
        if (mSet.contains(entityUploadUrl.getLink())) {
            return;
        }
        mSet.add(entityUploadUrl.getLink());

        Map<String, Object> params = new HashMap<>();
        params.put("type", "o2o.click");
        putCommonParam(params, entityUploadUrl);
        TrackerUtils.trackMiCloud(params);
    }

    /**
     * If the package lookup fails, "cv" is left out and the other fields are still sent.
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
