/*
 * Reports ad views and clicks on the event's target link, with its extra links, through the
 * statistics helper. A view is reported at most once per event, using a log time stored on the
 * event under this class's key.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;

public class AdLogger extends EventLogger {
    public static final String AUTHORITY = "LogEMC";

    public AdLogger(Context context) {
        super(context);
    }

    @Override
    public void logView(WidgetViewEvent event, LinkEntity entity) {
        // A last log time of zero or less under this key means this logger has not yet handled the
        // event.
        if (event.getLastLogTime(AUTHORITY) <= 0) {
            LinkEntity target = event.getTarget();
            if (target != null) {
                AdStatisticsUtil.getInstance(mContext).logAdView(target, event.getAdditions());
            }
            // The time is stamped even when the target is null, so a view without a target is
            // never retried.
            event.updateLogTime(AUTHORITY);
        }
    }

    @Override
    public void logClick(WidgetClickEvent event, LinkEntity entity) {
        if (event.getTarget() != null) {
            AdStatisticsUtil.getInstance(mContext).logAdClick(event.getTarget(), event.getAdditions());
        }
    }
}
