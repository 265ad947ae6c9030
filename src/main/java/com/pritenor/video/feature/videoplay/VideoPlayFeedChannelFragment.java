/*
 * Hosts the feed's channel pages and creates one page fragment per channel position, with data
 * held in a FeedCacheData. The channel with id "follow.choice.r" gets a subscription page; every
 * other channel gets a VideoPlayListFragment that shares this fragment's ViewPool and a
 * RecycledViewPool looked up by activity and this fragment's tag. The ViewPool lives from
 * initViewsValue until onDestroy empties it.
 */
package com.pritenor.video.feature.videoplay;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.feed.FeedCacheData;
import com.pritenor.video.core.feature.feed.FeedChannelFragment;
import com.pritenor.video.core.feature.subscribe.SubscribeChannelFragment;
import com.pritenor.video.core.utils.RecycledPoolProvider;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.ext.BaseData;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Stack;

public class VideoPlayFeedChannelFragment extends FeedChannelFragment {

    private boolean mEnableCacheView = true;

    private ViewPool mViewPool;

    /**
     * Last-in first-out store of item views shared across channel pages; getView returns null when
     * empty rather than creating a view.
     */
    public class ViewPool {
        private Stack<View> mViews = new Stack<View>();

        public View getView() {
            if (mViews.empty()) {
                return null;
            } else {
                return mViews.pop();
            }
        }

        public void addView(View convertView) {
            mViews.push(convertView);
        }

        public void clear() {
            mViews.clear();
        }
    }

    @Override
    public BaseData createData(Context context, IActivityListener listener, Intent intent) {
        return new FeedCacheData(context, listener, intent);
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        // The pool has to exist before createFragment runs, otherwise list fragments receive null.
        if (mEnableCacheView) {
            mViewPool = new ViewPool();
        }
    }

    @Override
    public BaseFragment createFragment(int position) {
        // The position indexes the loaded channel list directly, so it must be below the list
        // size.
        ChannelEntity channelEntity = mData.getChannelListEntity().getList().get(position);
        if (TxtUtils.equals(channelEntity.getId(), "follow.choice.r")) {
            return new SubscribeChannelFragment();
        } else {
            VideoPlayListFragment fragment = new VideoPlayListFragment();
            if (mEnableCacheView) {
                fragment.setViewPool(mViewPool);
            }
            fragment.setOutUIFastClickEventListener(mUIFastClickEventListener);
            fragment.setRecycledViewPool(RecycledPoolProvider.getInstance().getRecycledViewPool(getActivity(), this.getTag()));
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewPool != null) {
            // Drops the pooled views so they are not held after the fragment is destroyed.
            mViewPool.clear();
        }
    }
}
