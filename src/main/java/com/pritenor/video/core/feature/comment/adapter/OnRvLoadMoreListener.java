/*
 * Calls onLoadMore once each time scrolling brings the last adapter position into view;
 * isLoadingMore latches after the call and clears only once the last item is out of view again.
 */
package com.pritenor.video.core.feature.comment.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class OnRvLoadMoreListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLayoutManager;
    private boolean isLoadingMore    = false;

    public OnRvLoadMoreListener(LinearLayoutManager lm) {
        mLayoutManager = lm;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        int lastVisibleItemPos = mLayoutManager.findLastVisibleItemPosition();

        // Example: with 9 items, reaching position 8 fires once; scrolling back until 7 is last
        // re-arms it. With no items, -1 equals itemCount - 1, so it fires too.
        if (isLoadingMore && lastVisibleItemPos < mLayoutManager.getItemCount() - 1) {
            isLoadingMore = false;
        }

        if (lastVisibleItemPos >= mLayoutManager.getItemCount() - 1 && !isLoadingMore) {
            isLoadingMore = true;
            onLoadMore();
        }

    }

    public abstract void onLoadMore();

}
