/*
 * Callback for a click on a RecyclerView item at a position.
 */
package com.pritenor.video.framework.ui.recycleview;

import android.view.View;

/**
 * RecyclerView items callback interface.
 */
public interface OnRecyclerViewItemClickListener {

    void onRecyclerViewItemClick(View view, int position);
}
