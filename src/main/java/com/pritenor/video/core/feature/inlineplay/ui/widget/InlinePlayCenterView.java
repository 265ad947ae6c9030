/*
 * An empty FrameLayout that, once inflated from XML, adds the inline_play_center_layout children
 * to itself; it has no behaviour or state of its own.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pritenor.video.core.R;

public class InlinePlayCenterView extends FrameLayout {

    public InlinePlayCenterView(Context context) {
        this(context, null);
    }

    public InlinePlayCenterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InlinePlayCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout attaches to this view; nothing is inflated when the view is created in code,
        // since onFinishInflate is not called then.
        LayoutInflater.from(getContext()).inflate(R.layout.inline_play_center_layout, this);
    }
}
