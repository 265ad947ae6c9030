/*
 * Loading indicator for the inline player. It inflates its layout at construction and drives one
 * animator, loaded from resources and aimed at the spinner image. onLoadingShow and onLoadingHide
 * toggle that image and start or cancel the same animator.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.core.R;

public class InlinePlayLoadingView extends RelativeLayout {
    private ImageView mLoadingView;
    ObjectAnimator mBufferAnim;

    public InlinePlayLoadingView(Context context) {
        this(context, null);
    }

    public InlinePlayLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InlinePlayLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.inline_play_loading_layout, this);
        mLoadingView = findViewById(R.id.iv_inline_play_loading);
        // center circle loading animator
        mBufferAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.video_player_cover_loading);
        mBufferAnim.setTarget(mLoadingView);
    }

    public void onLoadingShow() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Starting only when not already running keeps repeated show calls from restarting the
        // spin.
        if (!mBufferAnim.isRunning()) {
            mBufferAnim.start();
        }
    }

    public void onLoadingHide() {
        mLoadingView.setVisibility(View.GONE);
        // cancel stops the spin where it is; the next show starts it again from the beginning.
        if (mBufferAnim.isRunning()) {
            mBufferAnim.cancel();
        }
    }
}
