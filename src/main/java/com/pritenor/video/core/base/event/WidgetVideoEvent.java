/*
 * Holds a list of link additions for a video statistic and reports its type as VIDEO.
 */
package com.pritenor.video.core.base.event;

import com.pritenor.video.common.model.LinkEntity;

import java.util.ArrayList;
import java.util.List;

public class WidgetVideoEvent implements WidgetEvent {

    private List<LinkEntity> mAdditions = new ArrayList<>();

    /**
     * A null list leaves the event with an empty list; otherwise the entries are copied, so later
     * changes to the caller's list do not show here.
     */
    public WidgetVideoEvent(List<LinkEntity> additions) {
        if (additions != null) {
            mAdditions.addAll(additions);
        }
    }

    public List<LinkEntity> getAdditions() {
        return mAdditions;
    }

    @Override
    public Type getType() {
        return Type.VIDEO;
    }

    @Override
    public String toString() {
        return "VIDEO{additions=" + mAdditions + "}";
    }

}
