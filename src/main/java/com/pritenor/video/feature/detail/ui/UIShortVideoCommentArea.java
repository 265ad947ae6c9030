/*
 * Comment area view that only inflates ui_short_video_comment_area when its views are set up; it
 * binds no data and handles no events itself.
 */
package com.pritenor.video.feature.detail.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;

public class UIShortVideoCommentArea extends UIBase {
    public UIShortVideoCommentArea(Context context) {
        super(context);
    }

    public UIShortVideoCommentArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIShortVideoCommentArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_short_video_comment_area);
    }
}
