/*
 * Shows a loading overlay made of a poster backdrop, an animated icon and a text label.
 * setImageUrl has Glide decode the poster into a weakly held target that rebuilds the poster
 * container's children, choosing a cropped or a blurred-backdrop layout by bitmap shape; an empty
 * URL falls back to a static background. The icon animator starts after a delay, and an
 * AnimCallBack listener shows the icon when it starts and hides it when it ends. Attaching
 * re-registers that listener; detaching clears the Glide request, cancels the animator and removes
 * listeners. Orientation changes swap icon size, text size and margin.
 */
package com.pritenor.videoplayer.ui.controller.loading;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.videoplayer.R;

import java.lang.ref.WeakReference;

/**
 * 带封面背景的加载动画View
 */

public class CoverLoadingView extends RelativeLayout implements ILoadingView {

    private ImageView mCoverAnimView;
    private TextView mCoverTv;
    private ViewGroup mPosterView;
    private ObjectAnimator mAnim;
    /**
     * One target serves every load, so a new setImageUrl call replaces the request still attached
     * to it, and onDetachedFromWindow can clear it.
     */
    private CustomLoadingTarget mCoverTarget = new CustomLoadingTarget(this);

    public CoverLoadingView(Context context) {
        this(context, null);
    }

    public CoverLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CoverLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root adds the layout's views directly to this RelativeLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.video_player_cover_loading_layout, this);
        mCoverAnimView = findViewById(R.id.video_player_loading_cover_anim);
        mCoverTv = findViewById(R.id.video_player_loading_cover_tv);
        mPosterView = findViewById(R.id.rl_poster_bg);
        // The cast requires the animator resource's root to be an ObjectAnimator; setTarget then
        // binds its animated properties to the icon view.
        mAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.video_player_cover_loading);
        mAnim.setTarget(mCoverAnimView);
        // show and startAnim hide the icon right after start(), and only
        // AnimCallBack.onAnimationStart makes it visible again.
        mAnim.setStartDelay(600);
        mAnim.addListener(new AnimCallBack(this));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, takes the landscape sizes.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutPortrait();
        } else {
            layoutLand();
        }

    }

    private void layoutLand() {
        LayoutParams layoutParams = (LayoutParams) mCoverAnimView.getLayoutParams();
        layoutParams.width =  getResources().getDimensionPixelSize(R.dimen.dp_56);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_56);
        mCoverAnimView.setLayoutParams(layoutParams);
        LayoutParams coverTvlayouParams = (LayoutParams) mCoverTv.getLayoutParams();
        coverTvlayouParams.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.dp_25), 0, 0);
        mCoverTv.setLayoutParams(coverTvlayouParams);
        // getDimensionPixelSize already returns pixels, so the size is applied as COMPLEX_UNIT_PX
        // rather than scaled again as sp.
        mCoverTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.dp_14));
    }

    private void layoutPortrait() {
        LayoutParams layoutParams = (LayoutParams) mCoverAnimView.getLayoutParams();
        layoutParams.width =  getResources().getDimensionPixelSize(R.dimen.dp_45);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_45);
        mCoverAnimView.setLayoutParams(layoutParams);
        LayoutParams coverTvlayouParams = (LayoutParams) mCoverTv.getLayoutParams();
        coverTvlayouParams.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.dp_34), 0, 0);
        mCoverTv.setLayoutParams(coverTvlayouParams);
        mCoverTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.dp_12));
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        // Only starts when isRunning reports false, so repeated show calls during a running
        // animation do not restart it.
        if (!mAnim.isRunning()) {
            mAnim.start();
            mCoverAnimView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setText(String text) {
        mCoverTv.setText(text);
    }

    @Override
    public void startAnim() {
        if (!mAnim.isRunning()) {
            mAnim.start();
            mCoverAnimView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void stopAnim() {
        // Cancelling a started animator also fires onAnimationEnd, which lets AnimCallBack hide
        // the icon.
        mAnim.cancel();
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
        stopAnim();
        // Clearing the label means the next show displays no stale text until setText is called
        // again.
        this.setText("");
    }

    @Override
    public void setImageUrl(String url) {
        // Null and empty both count as no URL. The static background then goes on the poster
        // container itself rather than into a child view.
        if (!TextUtils.isEmpty(url)) {
            Log.d("VideoFragment", "load post :" + url);
            // asBitmap is needed because onResourceReady reads the bitmap's width and height and
            // builds a blurred copy from it.
            Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .placeholder(R.drawable.vp_loading_background)
                    .into(mCoverTarget);

        } else {
            mPosterView.setBackgroundResource(R.drawable.vp_loading_background);
        }

    }

    @Override
    public void showText(boolean show) {
        mCoverTv.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the target cancels a pending load and triggers onLoadCleared, which empties the
        // poster container.
        Glide.with(getContext().getApplicationContext()).clear(mCoverTarget);

        if (mAnim.isStarted()) {
            mAnim.cancel();
        }
        // With listeners removed, a detached view gets no animation callbacks; onAttachedToWindow
        // adds a fresh one.
        mAnim.removeAllListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps exactly one AnimCallBack registered, whether init or an earlier
        // attach added it.
        mAnim.removeAllListeners();
        mAnim.addListener(new AnimCallBack(this));
    }

    /**
     * Skips drawing when its bitmap has been recycled, because drawing a recycled bitmap throws at
     * runtime. The poster bitmaps it shows come from Glide, which may reclaim them.
     */
    public static class MyImageView extends ImageView {

        public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public MyImageView(Context context) {
            super(context);
        }

        public MyImageView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                if (((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                    return;
                }
            }
            super.onDraw(canvas);
        }
    }

    private static class CustomLoadingTarget extends CustomTarget<Bitmap> {
        /**
         * Weak reference, so a pending Glide load does not keep a discarded view alive; each
         * callback returns early once the view is gone.
         */
        private WeakReference<CoverLoadingView> mLoading;

        public CustomLoadingTarget(CoverLoadingView loading) {
            mLoading = new WeakReference<>(loading);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            if (mLoading.get() == null || mLoading.get().mPosterView == null) {
                return;
            }
            int posterWidth = bitmap.getWidth();
            int posterHeight = bitmap.getHeight();
            // Old poster children go first, so each result replaces the previous one rather than
            // stacking on it.
            mLoading.get().mPosterView.removeAllViews();
            LogUtils.d("width : " + posterWidth + "  height : " + posterHeight);
            // A bitmap whose width is at least its height, such as 1920x1080 or a square, gets one
            // centre-cropped image. A tall one, such as 720x1280, gets a blurred copy stretched to
            // fill the container, with the original fitted on top.
            if (posterWidth >= posterHeight) {
                ImageView img = new MyImageView(mLoading.get().getContext());
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setImageBitmap(bitmap);
                mLoading.get().mPosterView.addView(img);
            } else {
                ImageView bgImg = new MyImageView(mLoading.get().getContext());
                bgImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                bgImg.setScaleType(ImageView.ScaleType.FIT_XY);
                bgImg.setImageBitmap(ImageUtils.toBlur(bitmap, 1));
                mLoading.get().mPosterView.addView(bgImg);
                ImageView img = new MyImageView(mLoading.get().getContext());
                // The transparent background keeps the blurred layer visible around the fitted
                // image.
                img.setBackgroundColor(FrameworkApplication.getAppContext().getResources().getColor(R.color.transparent));
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setImageBitmap(bitmap);
                mLoading.get().mPosterView.addView(img);
            }

        }

        /**
         * Removes the poster views so they no longer reference the bitmap Glide reclaims.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            CoverLoadingView loading = mLoading.get();
            if (loading != null && loading.mPosterView != null) {
                loading.mPosterView.removeAllViews();
            }
        }
    }

    static class AnimCallBack extends AnimatorListenerAdapter {
        private WeakReference<CoverLoadingView> mCoverLoadingView;

        public AnimCallBack(CoverLoadingView loading) {
            mCoverLoadingView = new WeakReference<>(loading);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (mCoverLoadingView.get() == null) {
                return;
            }
            // Makes the icon visible, undoing the INVISIBLE that show and startAnim set after
            // calling start().
            mCoverLoadingView.get().mCoverAnimView.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mCoverLoadingView.get() == null) {
                return;
            }
            // Runs on both a normal end and a cancel, so stopAnim and hide leave the icon hidden.
            mCoverLoadingView.get().mCoverAnimView.setVisibility(INVISIBLE);
        }
    }
}
