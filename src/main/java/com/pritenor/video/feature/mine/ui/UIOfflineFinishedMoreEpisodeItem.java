/*
 * Item that only inflates its own layout and binds no data; both listener setters are empty, so
 * listeners passed in are not attached here.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;

/**
 * 已下载剧集{更多}
 */
public class UIOfflineFinishedMoreEpisodeItem extends UIBaseMineItem {
    public UIOfflineFinishedMoreEpisodeItem(Context context) {
        super(context);
    }

    public UIOfflineFinishedMoreEpisodeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOfflineFinishedMoreEpisodeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setClickListener(View.OnClickListener listener) {
    }

    @Override
    public void setLongClickListener(View.OnLongClickListener listener) {
    }

    @Override
    public void initFindViews() {
        // No child views are looked up, so this class keeps no references to update on refresh.
        inflateView(R.layout.ui_offline_finished_more_episode_item);
    }

}
