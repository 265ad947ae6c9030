/*
 * Provides a player overlay with a full loading view for start-up and a small spinning image for
 * mid-playback stalls, driven by the player lifecycle callbacks below. After inflation it holds
 * two child loading views, and setLoadingType makes one of them the active ILoadingView and gives
 * it the cached poster URL. The poster may arrive through setUri or loadPosterImg before or after
 * that choice. The show and hide calls switch both this layout's visibility and the active view.
 * The buffering callbacks add or remove the spinner only while the active view is hidden.
 */
package com.pritenor.videoplayer.ui.controller;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.ui.controller.loading.CoverLoadingView;
import com.pritenor.videoplayer.ui.controller.loading.DefaultLoadingView;
import com.pritenor.videoplayer.ui.controller.loading.ILoadingView;
import com.pritenor.videoplayer.videoview.IVideoView;

public class PlayerLoadingView extends RelativeLayout implements IVideoLifeCycle {

    private static final String TAG = "PlayerLoadingView";

    public static final int LOADING_TYPE_DEFAULT = 0;

    public static final int LOADING_TYPE_COVER = 1;

    private static final String INIT_PERCENTAGE = " 0%";

    private static final String PERCENTAGE_SYMBOL = "%";

    private CoverLoadingView mCoverLoading;

    private DefaultLoadingView mDefaultLoading;

    /**
     * Loaded in onFinishInflate and aimed at mBufferImg. It starts on buffering start and is
     * cancelled on buffering end and on detach.
     */
    ObjectAnimator mBufferAnim;

    private ImageView mBufferImg;

    /**
     * Stays null until setLoadingType picks a view, so most callbacks check for null first.
     */
    private ILoadingView mLoadingView;

    /**
     * Cached so that a loading view chosen later still receives the poster set earlier.
     */
    private String mPosterUrl;

    private OnlineUri mUri;

    public PlayerLoadingView(Context context) {
        this(context, null);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static PlayerLoadingView fromXml(ViewGroup root, Context context) {
        // The root argument is not used. Inflating with no parent returns the layout's root view
        // itself, so the XML root must be a PlayerLoadingView for this cast to work.
        return (PlayerLoadingView) LayoutInflater.from(context).inflate(R.layout.video_player_loading_layout, null);
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups depend on the XML layout. A view built only through a constructor
        // never fills these fields.
        super.onFinishInflate();
        mCoverLoading = findViewById(R.id.video_player_loading_cover);
        mDefaultLoading = findViewById(R.id.video_player_loading_default);
        mBufferImg = findViewById(R.id.video_player_loading_buffer_img);
        mBufferAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(),
                R.animator.video_player_cover_loading);
        mBufferAnim.setTarget(mBufferImg);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout.LayoutParams bufferParams = (RelativeLayout.LayoutParams) mBufferImg.getLayoutParams();
        // The square spinner is 45dp in portrait and 56dp in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bufferParams.width = getResources().getDimensionPixelSize(R.dimen.dp_45);
            bufferParams.height = getResources().getDimensionPixelSize(R.dimen.dp_45);
        } else {
            bufferParams.width = getResources().getDimensionPixelSize(R.dimen.dp_56);
            bufferParams.height = getResources().getDimensionPixelSize(R.dimen.dp_56);
        }
        mBufferImg.setLayoutParams(bufferParams);
    }

    public void setLoadingType(int loadingType) {
        LogUtils.i(TAG, "setLoadingType : " + loadingType + "---" + mPosterUrl);
        // Any value other than the two constants keeps whatever view was chosen before.
        if (loadingType == LOADING_TYPE_COVER) {
            mCoverLoading.setVisibility(VISIBLE);
            mLoadingView = mCoverLoading;
        } else if (loadingType == LOADING_TYPE_DEFAULT) {
            mDefaultLoading.setVisibility(VISIBLE);
            mLoadingView = mDefaultLoading;
        }
        // Pushes the cached poster, so it does not matter whether loadPosterImg ran before or
        // after this call.
        mLoadingView.setImageUrl(mPosterUrl);
        mLoadingView.show();
    }

    public void setUri(BaseUri uri) {
        // The argument must be an OnlineUri or null. Null skips the poster load and leaves
        // mPosterUrl unchanged.
        mUri = (OnlineUri) uri;
        if (mUri != null) {
            loadPosterImg(mUri.getPoster());
        }
    }

    public void loadPosterImg(String poster) {
        mPosterUrl = poster;
        LogUtils.d(TAG, "loadPosterImg : " + poster);
        // Before a loading type is chosen, the URL is only stored.
        if (mLoadingView != null) {
            mLoadingView.setImageUrl(poster);
        }
    }

    public void hideLoading() {
        LogUtils.d(TAG, "hide loading .111");
        setVisibility(GONE);

        if (mLoadingView != null) {
            mLoadingView.hide();
        }

    }

    public void showLoading() {
        LogUtils.d(TAG, "showLoading .111");
        setVisibility(VISIBLE);
        // Hides the buffer spinner so it does not sit over the full loading view. The animator
        // itself is not cancelled here.
        mBufferImg.setVisibility(INVISIBLE);

        if (mLoadingView != null) {
            mLoadingView.show();
        }
    }

    public boolean isLoading() {
        // Reports the active view's state, not this layout's own visibility.
        return (mLoadingView != null && mLoadingView.isVisible());
    }

    public void showPlayLoading() {
        showLoading();
    }


    /********************************************* 播放器状态回调 ********************************************************/

    @Override
    public void onEpLoadingStart() {
        showLoading();
    }

    @Override
    public void onVideoLoadingStart(IVideoView videoView) {
        // A null videoView is treated like one that can buffer.
        if (videoView == null || videoView.canBuffering()) {
            showLoading();

        }
    }

    @Override
    public void onCpPluginInstallStart(String name) {

    }

    @Override
    public void onCpPluginInstallEnd() {
        showLoading();

    }

    @Override
    public void onPrepared(IVideoView videoView) {
        if (mLoadingView == null) {
            return;
        }
        if (videoView.canBuffering()) {
            LogUtils.d("VideoFragment", "hide loading .");
            // Uses INVISIBLE, unlike hideLoading's GONE, so the layout keeps its space.
            setVisibility(INVISIBLE);
            mLoadingView.hide();
        }
    }

    @Override
    public void onAdsPlayStart(IVideoView videoView) {
        if (videoView.canBuffering()) {
            hideLoading();
        }
    }

    @Override
    public void onAdsPlayEnd(IVideoView videoView) {
    }

    @Override
    public void onBufferingStart(IVideoView videoView) {
        // Runs before the early returns, so the layout becomes visible even when no spinner is
        // shown.
        setVisibility(VISIBLE);
        LogUtils.d(TAG, "onBufferingStart");
        if (mLoadingView == null) {
            return;
        }
        // The full loading view already covers the player, so no spinner is added.
        if (mLoadingView.isVisible()) {
            return;
        }
        if (videoView.canBuffering() && videoView.isPlaying()) {
            mBufferImg.setVisibility(VISIBLE);
            // Checking first avoids restarting an animation that is already running.
            if (!mBufferAnim.isRunning()) {
                mBufferAnim.start();
            }
        }
    }

    @Override
    public void onBufferingPercent(IVideoView videoView, int percent) {
    }

    @Override
    public void onBufferingEnd(IVideoView videoView) {
        LogUtils.d(TAG, "onBufferingEnd");
        // This only acts if a buffering spinner was shown. The image is hidden again here.
        if (mBufferImg.getVisibility() != VISIBLE) {
            return;
        }
        // Hides the whole overlay, together with whatever it contains.
        setVisibility(INVISIBLE);
        mBufferImg.setVisibility(INVISIBLE);
        if (mBufferAnim.isRunning()) {
            mBufferAnim.cancel();
        }
    }

    @Override
    public void onCompletion(IVideoView videoView) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator once the view leaves the window.
        if (mBufferAnim.isRunning()) {
            mBufferAnim.cancel();
        }
    }
}
