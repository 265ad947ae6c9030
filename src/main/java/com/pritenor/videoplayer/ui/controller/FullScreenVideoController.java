package com.pritenor.videoplayer.ui.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pritenor.video.common.impl.OnShowHideListener;
import com.pritenor.videoplayer.ui.menu.popup.BaseMenuPopup;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.main.VideoProxy;

/**
 * The full-screen controller of VideoFragment: the bottom bar overlay, which also tells a listener
 * when it shows and hides (with the bar's height) and closes the menus shown over the player.
 */
public class FullScreenVideoController extends FullScreenVideoPlayerController {
    private boolean mShowing = false;
    private OnShowHideListener<Integer> mOnShowListener;

    public FullScreenVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showController() {
        super.showController();
        mShowing = true;
        if (mOnShowListener != null) {
            mOnShowListener.onShow(getMediaBarHeight());
        }
    }

    @Override
    public void hideController() {
        super.hideController();
        mShowing = false;
        if (mOnShowListener != null) {
            mOnShowListener.onHide(0);
        }
    }

    private int getMediaBarHeight() {
        View bar = findViewById(com.pritenor.video.videoplayer.R.id.media_controller);
        return bar == null ? 0 : bar.getHeight();
    }

    /** The bottom bar's next button plays the proxy's next episode. */
    public void attachVideoProxy(VideoProxy proxy) {
        MediaController bar = findViewById(com.pritenor.video.videoplayer.R.id.media_controller);
        if (bar != null) {
            bar.attachVideoProxy(proxy);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setOnShowListener(OnShowHideListener<Integer> listener) {
        mOnShowListener = listener;
    }

    /** Closes every player menu shown over the video (in the views holding this controller). */
    public void hidePopupWindow() {
        for (ViewParent p = getParent(); p instanceof ViewGroup; p = p.getParent()) {
            ViewGroup parent = (ViewGroup) p;
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof BaseMenuPopup) {
                    ((BaseMenuPopup) parent.getChildAt(i)).dismiss();
                }
            }
        }
    }
}
