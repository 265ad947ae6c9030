/*
 * Places the settings popup across the full width at the top of its parent and slides it in and
 * out from the top.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;

/**
 * The player settings dropped from the top of the portrait player.
 */
public class PortraitSettingPopup extends SettingsPopup {
    public PortraitSettingPopup(Context context, VideoProxy proxy) {
        // The context must be an Activity; any other context throws ClassCastException here.
        super(null, (Activity) context, proxy, false);
    }

    @Override
    protected void init() {
        super.init();
        // ALIGN_PARENT_TOP pins the content to the top of its parent. The width comes from
        // getPopupWidth, which is overridden below to fill the parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                getPopupWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mContentView.setLayoutParams(lp);
    }

    @Override
    protected int getPopupWidth() {
        return RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void animateIn() {
        mAnimator = AnimatorFactory.animateInTopViewSetting(this);
    }

    @Override
    protected void animateOut() {
        mAnimator = AnimatorFactory.animateOutTopViewSetting(this);
    }
}
