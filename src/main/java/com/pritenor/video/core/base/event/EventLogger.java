/*
 * Base for loggers that react to widget view, click, feedback and video events. Subclasses must
 * handle views and clicks, while feedback and video do nothing by default.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;

import com.pritenor.video.common.model.LinkEntity;

public abstract class EventLogger {

    protected Context mContext;

    public EventLogger(Context context) {
        mContext = context;
    }

    protected abstract void logView(WidgetViewEvent event, LinkEntity entityUploadUrl);

    protected abstract void logClick(WidgetClickEvent event, LinkEntity entityUploadUrl);

    protected void logFeedBack(WidgetUnlikeEvent event, LinkEntity entityUploadUrl) {

    }

    protected void logVideo(WidgetVideoEvent event, LinkEntity entityUploadUrl) {

    }
}
