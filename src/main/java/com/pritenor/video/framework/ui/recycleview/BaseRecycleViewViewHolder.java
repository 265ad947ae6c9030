package com.pritenor.video.framework.ui.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the holders that RecycleViewArrayAdapter binds.
 */
public class BaseRecycleViewViewHolder extends RecyclerView.ViewHolder {

    public BaseRecycleViewViewHolder(View itemView) {
        super(itemView);
    }
}
