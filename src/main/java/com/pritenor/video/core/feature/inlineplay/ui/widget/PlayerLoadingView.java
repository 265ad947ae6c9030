/*
 * Loading and buffering indicator for an inline video player: a layout inflated from XML whose
 * image is animated by an animator loaded from resources. Once inflation completes, the animator
 * is bound to the image, and its listener shows the image on start and hides it on end. The
 * buffering callbacks start the animation only when the player reports it can buffer and is
 * playing. The loading callbacks start it with no player check. Both hide paths make the whole
 * view invisible. Orientation changes switch the image between two square sizes.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.ui.view.IInlinePlayVideoView;
import com.pritenor.video.framework.log.LogUtils;

public class PlayerLoadingView extends RelativeLayout {
    private static final String TAG = "PlayerLoadingView";
    private ImageView mBufferImg;
    /**
     * Created in onFinishInflate, so it is null for instances built only through the constructors;
     * setAnimDelay and the callbacks below dereference it.
     */
    ObjectAnimator mBufferAnim;

    public PlayerLoadingView(Context context) {
        this(context, null);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PlayerLoadingView fromXml(Context context) {
        // Inflated with no parent, so the root's layout attributes from XML are not applied and
        // the caller must supply params when adding it.
        PlayerLoadingView flvs = (PlayerLoadingView) LayoutInflater.from(context).inflate(R.layout.inline_player_loading_layout, null);
        return flvs;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBufferImg = (ImageView) findViewById(com.pritenor.video.videoplayer.R.id.video_player_loading_buffer_img);
        mBufferAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), com.pritenor.video.videoplayer.R.animator.video_player_cover_loading);
        // The animator is loaded without a target, so this must happen before any start.
        mBufferAnim.setTarget(mBufferImg);
        mBufferAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "onAnimationEnd");
                mBufferImg.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mBufferImg.setVisibility(VISIBLE);
                LogUtils.d(TAG, "onAnimationStart");
            }
        });
    }

    public void setAnimDelay(int delay) {
        // Affects the next start() only; an animation already under way keeps its timing.
        mBufferAnim.setStartDelay(delay);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBufferImg.getLayoutParams();
        // Any orientation other than portrait, including undefined, takes the dp_56 size.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = getResources().getDimensionPixelSize(com.pritenor.video.videoplayer.R.dimen.dp_45);
            lp.height = getResources().getDimensionPixelSize(com.pritenor.video.videoplayer.R.dimen.dp_45);
        } else {
            lp.width = getResources().getDimensionPixelSize(com.pritenor.video.videoplayer.R.dimen.dp_56);
            lp.height = getResources().getDimensionPixelSize(com.pritenor.video.videoplayer.R.dimen.dp_56);
        }
        // Setting the params again requests a layout pass, so the new size shows.
        mBufferImg.setLayoutParams(lp);
    }

    public void onBufferingStart(IInlinePlayVideoView player) {
        if (player == null) {
            return;
        }
        LogUtils.d(TAG, "onBufferingStart");
        this.setVisibility(VISIBLE);
        // The isStarted check stops repeated buffering events from restarting the animation; if
        // the player is paused, the view turns visible while the image keeps its last visibility.
        if (player.canBuffering() && player.isPlaying()  && !mBufferAnim.isStarted()) {
            mBufferAnim.start();
        }
    }

    public void onBufferingEnd( IInlinePlayVideoView player) {
        LogUtils.d(TAG, "onBufferingEnd");
        setVisibility(INVISIBLE);
        if (mBufferAnim.isStarted()) {
            // end() jumps to the final value and fires onAnimationEnd, which hides the image.
            mBufferAnim.end();
        }
    }

    public void onLoadingShow() {
        LogUtils.d(TAG, "onLoadingShow");
        this.setVisibility(VISIBLE);
        // This checks isRunning rather than isStarted, so a call made during the start delay
        // passes the check.
        if (!mBufferAnim.isRunning()) {
            mBufferAnim.start();
        }
    }

    public void onLoadingHide() {
        LogUtils.d(TAG, "onLoadingHide");
        this.setVisibility(INVISIBLE);
        // The image is hidden directly because cancel() only runs, and so only fires
        // onAnimationEnd, once the animator has been started.
        mBufferImg.setVisibility(INVISIBLE);
        if (mBufferAnim.isStarted()) {
            mBufferAnim.cancel();
        }
    }
}
