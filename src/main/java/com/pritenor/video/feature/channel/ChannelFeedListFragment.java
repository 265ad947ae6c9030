/*
 * Feed list fragment that adds one externally supplied scroll listener to its RecyclerView.
 * addOnScrollListener only stores it, replacing any earlier one, so it must be called before
 * initViewsValue runs.
 */
package com.pritenor.video.feature.channel;

import android.support.v7.widget.RecyclerView;

import com.pritenor.video.core.feature.feed.FeedListFragment;

public class ChannelFeedListFragment extends FeedListFragment {


    private RecyclerView.OnScrollListener scrollListener;

    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        if(scrollListener!=null){
            mRecyclerView.addOnScrollListener(scrollListener);
        }
    }
}
