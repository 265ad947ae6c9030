package com.pritenor.video.framework.ui.recycleview;

import android.view.View;

/**
 * Interface for response to long click.
 */
public interface OnRecyclerViewItemLongClickListener {

    /**
     * Called on long click with the item view and its position.
     */
    void onRecyclerViewItemLongClick(View view, int position);
}
