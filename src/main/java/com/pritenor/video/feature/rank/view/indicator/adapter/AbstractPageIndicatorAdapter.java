/*
 * Base for adapters the title indicator can drive: subclasses keep a selected position, and the
 * indicator injects the click listener that their rows report to.
 */
package com.pritenor.video.feature.rank.view.indicator.adapter;

import android.support.v7.widget.RecyclerView;

import com.pritenor.video.feature.rank.view.indicator.UITitleTextPageIndicator;

public abstract class AbstractPageIndicatorAdapter extends RecyclerView.Adapter {

    /**
     * Filled by the indicator in setDataAdapter and null until then.
     */
    protected UITitleTextPageIndicator.IIndicatorItemClickListener mItemClickListener;

    public abstract void setSelectedIndicatorPosition(int position);

    public void setItemClickListener(UITitleTextPageIndicator.IIndicatorItemClickListener listener) {
        this.mItemClickListener = listener;
    }

}
