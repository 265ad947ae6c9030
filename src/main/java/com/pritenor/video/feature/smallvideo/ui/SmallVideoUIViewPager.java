package com.pritenor.video.feature.smallvideo.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pritenor.video.framework.ui.UIViewPager;

/**
 * The pager of the small-video home (follow list, video list, author page); sliding is switched
 * off and on through UIViewPager.
 */
public class SmallVideoUIViewPager extends UIViewPager {

    public SmallVideoUIViewPager(Context context) {
        super(context);
    }

    public SmallVideoUIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
