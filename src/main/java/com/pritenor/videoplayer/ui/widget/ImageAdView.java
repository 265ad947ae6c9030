/*
 * An image view that loads an ad image from a URL with Glide and tracks its loading and failed
 * state. setImageAd numbers each load, so only the newest request's callbacks change the view. On
 * success the view becomes visible and the ImageAdListener is told; on failure the failed flag is
 * set and the load time is logged to PlayerAdStatistics. loadingCountSecond is a tick counter,
 * driven from outside, that forces failure after repeated ticks. isLoading and isFailed expose
 * that state. preLoad only fetches the image into Glide's cache and signals an AdPrepareListener
 * on success.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.player.IAdPlayer;

import java.util.HashMap;
import java.util.Map;

public class ImageAdView extends ImageView {
    private static final String TAG = "ImageAdView";

    public interface ImageAdListener {
        void onImageAdLoad(boolean loaded);
    }

    /**
     * Counts calls to loadingCountSecond since the last setImageAd.
     */
    private int mLoadingSpendTimeSecond = 0;
    /**
     * Starts true, so before any setImageAd the view already reports loading.
     */
    private boolean mLoading = true;
    private boolean mFailed = false;

    private ImageAdListener mImageAdListener;

    /**
     * Incremented on every setImageAd; each Glide callback compares the id it captured against
     * this value.
     */
    private int mImageRequestId = 0;

    public ImageAdView(Context context) {
        super(context);
    }

    public ImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageAdListener(ImageAdListener imageAdListener) {
        mImageAdListener = imageAdListener;
    }

    public void loadingCountSecond() {
        mLoadingSpendTimeSecond++;
        // 总计加载超过4秒认为加载失败
        if (mLoadingSpendTimeSecond > 3) {
            mFailed = true;
            mLoading = false;
        }
    }

    public void setImageAd(String imageUrl) {
        // "设置图片广告"方法调用时候重置计数器
        mLoadingSpendTimeSecond = 0;
        // Incremented even for an empty URL, so any load still in flight is ignored when its
        // callback arrives.
        final int requestId = ++mImageRequestId;

        if (TextUtils.isEmpty(imageUrl)) {
            // An empty or null URL clears the image but leaves mLoading and mFailed as they were.
            setVisibility(GONE);
            setImageDrawable(null);
        } else {
            mFailed = false;
            mLoading = true;

            // Start time for the load-time statistic that is reported on failure.
            long loadImageBeforeTime = System.currentTimeMillis();
            final Map<String, Object> logInfos = new HashMap<>();

            Glide.with(getContext())
                    .load(imageUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            LogUtils.d(TAG, "onResourceReady :  ");
                            // Drops results of superseded requests. If request 1 is still loading
                            // when request 2 starts, request 1's callback sees 1 != 2 and returns.
                            if (requestId != mImageRequestId) {
                                return;
                            }
                            // Only a successful load makes the view visible, and this class calls
                            // the listener only here, with true.
                            setImageDrawable(resource);
                            setVisibility(VISIBLE);
                            mLoading = false;
                            mFailed = false;
                            if (mImageAdListener != null) {
                                mImageAdListener.onImageAdLoad(true);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            LogUtils.d(TAG, "onLoadFailed");
                            if (requestId != mImageRequestId) {
                                return;
                            }
                            mFailed = true;
                            mLoading = false;
                            // The failure entry carries the elapsed load time, which AdUtils
                            // computes from the start time, plus a failure marker. Both are logged
                            // under the pre_play key.
                            logInfos.put("ad_load_image_time", String.valueOf(AdUtils.getSourceLoadTime(loadImageBeforeTime, false)));
                            logInfos.put("ad_load_image", "load_image_fail");
                            PlayerAdStatistics.getInstance(getContext())
                                    .logPlayerAdInfo("pre_play", logInfos);
                        }
                    });
        }

    }

    public void preLoad(String imageUrl, IAdPlayer.AdPrepareListener prepareListener) {
        Glide.with(getContext())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.d(TAG, "onLoadFailed");
                        // Returning false lets Glide continue its normal handling after the log.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (prepareListener != null) {
                            // Called with false on success; the failure path here does not notify
                            // the listener.
                            prepareListener.onPrepare(false);
                        }
                        LogUtils.d(TAG, "onResourceReady");
                        return false;
                    }
                }
                ).preload();
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isFailed() {
        return mFailed;
    }
}
