package com.pritenor.video.feature.smallvideo.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.R;

/**
 * The ad item of the small-video list: the same item bound to a SmallVideoAdContainer.
 */
public class UICardSmallVideoAdItem extends UICardSmallVideoItem {

    public UICardSmallVideoAdItem(Context context, ViewGroup parent, int position, ListCallBack callBack) {
        super(context, parent, R.layout.ui_card_small_video_ad, position, callBack);
    }
}
