package com.pritenor.video.feature.mine.base;

import com.pritenor.video.framework.entity.BaseEntity;

/**
 * One entry of a Mine list (history, favourite or offline record) with its edit-mode state and
 * the number of other entries that share its episode.
 */
public class MineEntityWrapper extends BaseEntity {
    private Object mData;
    private boolean mSelected;
    private boolean mInEditMode;
    private int mCount;

    public MineEntityWrapper() {
    }

    public MineEntityWrapper(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    public int getCount() {
        return mCount;
    }

    public void IntCount() {
        mCount++;
    }
}
