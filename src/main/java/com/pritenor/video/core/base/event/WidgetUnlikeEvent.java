/*
 * A click event that reports FEEDBACK, so the dispatcher sends it down the click path with
 * feedback handling.
 */
package com.pritenor.video.core.base.event;

import com.pritenor.video.common.model.LinkEntity;

import java.util.List;

public class WidgetUnlikeEvent extends WidgetClickEvent {

    public WidgetUnlikeEvent(LinkEntity target, List<LinkEntity> additions) {
        super(target, additions);
    }

    @Override
    public WidgetEvent.Type getType() {
        return WidgetEvent.Type.FEEDBACK;
    }

    @Override
    public String toString() {
        // mTarget and mAdditions are inherited from WidgetClickEvent.
        return "FEEDBACK{ target=" + mTarget.getLink() + ", additions=" + mAdditions + "}";
    }
}
