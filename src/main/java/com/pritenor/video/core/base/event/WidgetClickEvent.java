/*
 * A click event carrying the clicked link and a list of extra links. The extra links are copied at
 * construction, so later changes to the caller's list do not reach it, while getAdditions hands
 * out the internal list itself.
 */
package com.pritenor.video.core.base.event;

import com.pritenor.video.common.model.LinkEntity;

import java.util.ArrayList;
import java.util.List;

public class WidgetClickEvent implements WidgetEvent {
    protected LinkEntity mTarget;
    protected List<LinkEntity> mAdditions = new ArrayList();

    public WidgetClickEvent(LinkEntity target, List<LinkEntity> additions) {
        mTarget = target;
        // Null additions leave the list empty rather than null.
        if (additions != null) {
            mAdditions.addAll(additions);
        }
    }

    public LinkEntity getTarget() {
        return mTarget;
    }

    public List<LinkEntity> getAdditions() {

        return mAdditions;
    }

    @Override
    public Type getType() {
        return Type.CLICK;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CLICK").append("{");

        sb.append(" target=").append(mTarget.getLink());

        sb.append(", additions=").append(mAdditions);
        sb.append("}");
        return sb.toString();
    }
}
