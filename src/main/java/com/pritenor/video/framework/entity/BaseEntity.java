package com.pritenor.video.framework.entity;

import java.io.Serializable;

/**
 * Base of the app's data entities: the layout type that picks an item's view, how much of its
 * view is on screen (percent) for the show reports, a bit set of show flags (OperatorUtils), and
 * whether it is a recommendation shown at the end of a play; and the show type, label and id
 * that the presenters set and the cards read (an id may be a drawable resource id).
 */
public class BaseEntity implements Serializable {

    private int layoutType;
    private int showPercent;
    private int showValue;
    private boolean recommOnPlayEnd;
    private int showType;
    private String baseLabel;
    private long baseId;

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getShowPercent() {
        return showPercent;
    }

    public void setShowPercent(int showPercent) {
        this.showPercent = showPercent;
    }

    public int getShowValue() {
        return showValue;
    }

    public void setShowValue(int showValue) {
        this.showValue = showValue;
    }

    public boolean isRecommOnPlayEnd() {
        return recommOnPlayEnd;
    }

    public void setRecommOnPlayEnd(boolean recommOnPlayEnd) {
        this.recommOnPlayEnd = recommOnPlayEnd;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getBaseLabel() {
        return baseLabel;
    }

    public void setBaseLabel(String baseLabel) {
        this.baseLabel = baseLabel;
    }

    public long getBaseId() {
        return baseId;
    }

    public void setBaseId(long baseId) {
        this.baseId = baseId;
    }
}
