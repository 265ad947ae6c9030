/*
 * Forwards views and clicks to the business tracker with the target link, the kind and a
 * timestamp, but only when isReport approves. isReport requires either a null entity or one whose
 * host is this logger's key and whose event parameter matches. A view is reported at most once per
 * event, via its stored log time.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;

import java.util.HashMap;
import java.util.Map;

public class MiVideoLogger extends EventLogger {

    public static final String AUTHORITY = "LogMivideo";

    public MiVideoLogger(Context context) {
        super(context);
    }

    @Override
    public void logView(WidgetViewEvent event, LinkEntity entityUploadUrl) {
        if (isReport(event, entityUploadUrl)) {
            // Stamping the event first makes later views of the same event fail the check in
            // isReport.
            event.updateLogTime(AUTHORITY);
            Map<String, Object> params = new HashMap<>();
            // A missing target sends an empty string rather than skipping the report.
            params.put("target", event.getTarget() == null ? "" : event.getTarget().getLinkUri().toString());
            params.put("type", "view");
            params.put("at", String.valueOf(System.currentTimeMillis()));
            TrackerUtils.trackBusiness(params);
        }
    }

    @Override
    public void logClick(WidgetClickEvent event, LinkEntity entityUploadUrl) {
        if (isReport(event, entityUploadUrl)) {
            Map<String, Object> params = new HashMap<>();
            params.put("target", event.getTarget() == null ? "" : event.getTarget().getLinkUri().toString());
            params.put("type", "click");
            params.put("at", String.valueOf(System.currentTimeMillis()));
            TrackerUtils.trackBusiness(params);
        }
    }

    /**
     * Example: a click whose entity has host "logmivideo" and event "click" passes, because both
     * comparisons ignore case; a view with event "Click" fails. A null entity passes unless the
     * view was already logged here. Any other event type returns false.
     */
    private boolean isReport(WidgetEvent event, LinkEntity entity) {
        boolean isReport = false;
        String host;
        if (event.getType() == WidgetEvent.Type.CLICK) {
            if (entity == null) {
                return true;
            }
            host = entity.getHost();
            if ("Click".equalsIgnoreCase(entity.getParams("event")) && AUTHORITY.equalsIgnoreCase(host)) {
                isReport = true;
            }
        } else if (event.getType() == WidgetEvent.Type.VIEW) {
            // This is checked before the null-entity case, so a logged view is never repeated,
            // even when there is no entity.
            if (((WidgetViewEvent) event).getLastLogTime(AUTHORITY) > 0) {
                return false;
            }
            if (entity == null) {
                return true;
            }
            host = entity.getHost();
            if ("View".equalsIgnoreCase(entity.getParams("event")) && AUTHORITY.equalsIgnoreCase(host)) {
                isReport = true;
            }
        }
        return isReport;
    }
}
