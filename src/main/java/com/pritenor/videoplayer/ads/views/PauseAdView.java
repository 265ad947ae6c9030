/*
 * Shows a pause-time ad as a translucent overlay whose centered container is sized and given a
 * close icon according to screen orientation. The caller sets the media source with setOnlieUri,
 * then calls showPauseAd, which builds a query URL from that source and sends it asynchronously
 * through Retrofit. A successful response yields the "pause" ad list, and the item at currentIndex
 * has its image loaded with Glide; the load time and the impression are then reported to
 * PlayerAdStatistics. onConfigurationChanged resizes the container on rotation, and destroy
 * cancels any request still pending.
 */
package com.pritenor.videoplayer.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.ads.AdsContainer;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdEntity;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.api.AdAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 暂停广告
 */
public class PauseAdView extends FrameLayout {
    /**
     * Logged after AdsContainer.TAG, so every log line carries both tags.
     */
    private static final String TAG = "PauseAdView";

    /**
     * Holds the application context from init; destroy sets it to null.
     */
    private Context mContext;
    private OnlineUri mOnlineUri;
    private AdBean adBean;
    /**
     * Index into adList of the ad to show; it starts at 0, and the response handler only uses it
     * when it is less than the list size.
     */
    private int currentIndex = 0;
    private List<PlayerAdItemEntity> adList;
    private PlayerAdItemEntity currentAd;
    /**
     * Kept so destroy can cancel a request still in flight; each showPauseAd call replaces it.
     */
    private Call<PlayerAdEntity> mCall;

    private View view;
    private RelativeLayout rl_ad_container;
    private RelativeLayout.LayoutParams layoutParams;
    private ImageView img_ad_close, img_ad;

    /**
     * Pixel sizes read once in init; the landscape pair is used when orientation is landscape and
     * the portrait pair otherwise.
     */
    private int ad_container_landscape_width;
    private int ad_container_landscape_height;
    private int ad_container_portrait_width;
    private int ad_container_portrait_height;


    public PauseAdView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PauseAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PauseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Dimensions are read before the layout params are built from them, and the layout is inflated
     * without a root, then attached through addView as the last step.
     */
    protected void init(Context context) {
        this.mContext = context.getApplicationContext();
        ad_container_landscape_width = getResources().getDimensionPixelOffset(R.dimen.vp_pause_ad_container_width);
        ad_container_landscape_height = getResources().getDimensionPixelOffset(R.dimen.vp_pause_ad_container_height);
        ad_container_portrait_width = getResources().getDimensionPixelOffset(R.dimen.vp_pause_ad_container_width_portrait);
        ad_container_portrait_height = getResources().getDimensionPixelOffset(R.dimen.vp_pause_ad_container_height_portrait);
        // The translucent background fills the whole view, not only the centered container.
        setBackgroundResource(R.color.full_translucent);
        view = inflate(context, R.layout.vp_ad_pause, null);
        rl_ad_container = (RelativeLayout) view.findViewById(R.id.rl_ad_container);
        img_ad_close = (ImageView) view.findViewById(R.id.img_ad_close);
        img_ad = (ImageView) view.findViewById(R.id.img_ad);

        // Same orientation rule as onConfigurationChanged, applied once for the orientation at
        // creation time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new RelativeLayout.LayoutParams(ad_container_landscape_width, ad_container_landscape_height);
            img_ad_close.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ad_off_pause));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ad_container_portrait_width, ad_container_portrait_height);
            img_ad_close.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ad_off_pause_portrait));
        }
        // Each new LayoutParams starts with no rules, so centering must be added every time the
        // params are rebuilt.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_ad_container.setLayoutParams(layoutParams);
        addView(view);
    }

    /**
     * Must be called before showPauseAd, because the request builder reads mOnlineUri without a
     * null check.
     */
    public void setOnlieUri(OnlineUri onlineUri) {
        this.mOnlineUri = onlineUri;
    }

    /**
     * Each call sends a fresh request; nothing here prevents overlapping calls.
     */
    public void showPauseAd() {
        loadPauseAdDescription();
    }

    /**
     * 加载暂停广告
     */
    private void loadPauseAdDescription() {
        // With ids G and M, the URL reads server + "emc/pause?id=G&viid=M", followed by an
        // optional &ref and then &cp, &flag and &offline, in that order.
        String emcUrl = NetConfig.getServerUrl();
        String calledURL = emcUrl + "emc/pause?id=" + mOnlineUri.getGroupMediaId() + "&viid=" + mOnlineUri.getMediaId();
        Map<String, String> extra = mOnlineUri.getExtra();
        // cp defaults to the source but is replaced by the extra value video_real_cp when that key
        // is present.
        String cp = mOnlineUri.getSource();
        if (extra != null) {
            if (extra.containsKey("ref")) {
                String ref = extra.get("ref");
                calledURL += "&ref=" + ref;
            }
            if (extra.containsKey("video_real_cp")) {
                cp = extra.get("video_real_cp");
            }
        }
        calledURL += "&cp=" + cp;
        calledURL += "&flag=" + mOnlineUri.getMiAdFlag();
        calledURL += "&offline=" + mOnlineUri.getOfflineFlag();
        LogUtils.d(AdsContainer.TAG, TAG + " load pause ad calledURL:" + calledURL);
        Callback<PlayerAdEntity> callback = new Callback<PlayerAdEntity>() {
            @Override
            public void onResponse(Call<PlayerAdEntity> call, Response<PlayerAdEntity> response) {
                PlayerAdEntity mPlayerAdEntity = response.body();
                // Only result 1 with non-null data goes on; any other response is dropped without
                // logging.
                if (mPlayerAdEntity != null && mPlayerAdEntity.getResult() == 1 && mPlayerAdEntity.getData() != null) {
                    adBean = mPlayerAdEntity.getAdList("pause");
                    if (adBean == null) {
                        return;
                    }
                    LogUtils.d(AdsContainer.TAG, TAG + " load pause ad success");
                    adList = adBean.getAdList();
                    if (adList != null) {
                        // Copies the offline flag onto every item so later statistics for an item
                        // carry it.
                        for (PlayerAdItemEntity adItem : adList) {
                            adItem.setOffline(mOnlineUri.getOfflineFlag());
                        }
                    }
                    // Guards against a null or empty list and against currentIndex pointing past
                    // the end.
                    if (adList != null && adList.size() > 0 && currentIndex < adList.size()) {
                        currentAd = adList.get(currentIndex);
                        if (currentAd != null) {
                            setAdImage(currentAd.getImage_url());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PlayerAdEntity> call, Throwable t) {
                LogUtils.e(AdsContainer.TAG, TAG + "load pause ad onErrorResponse" + t);
            }
        };
        mCall = AdAPI.get().loadPauseAdDescription(calledURL);
        mCall.enqueue(callback);
    }

    public View getCloseBtn() {
        return img_ad_close;
    }

    public View getImagAd() {
        return img_ad;
    }

    public void closeAdView() {
        setVisibility(GONE);
    }


    /**
     * An empty or null URI hides the image and clears its drawable. Otherwise the image is loaded
     * only when the view's context is an Activity; with any other context nothing happens.
     */
    public void setAdImage(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            img_ad.setVisibility(GONE);
            img_ad.setImageDrawable(null);
            return;
        }
        // Start time shared by both Glide callbacks to compute the load-time metric.
        long loadImageBeforeTime = System.currentTimeMillis();
        final Map<String, Object> logInfos = new HashMap<String, Object>();
        if (getContext() != null && getContext() instanceof Activity) {
            try {
                final Activity mActivity = ((Activity) getContext());
                // The isDestroyed check runs only behind this SDKUtils API-level check; otherwise
                // loading goes ahead without it.
                if (SDKUtils.equalAPI_17_JELLY_BEAN_MR1()) {
                    if (mActivity.isDestroyed()) {
                        return;
                    }
                }
                // The first load goes into a CustomTarget and acts as a probe. Only when it
                // succeeds is the container shown and the same URI loaded a second time straight
                // into img_ad.
                Glide.with(mActivity)
                        .load(uri).fitCenter().into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        view.setVisibility(VISIBLE);
                        img_ad.setVisibility(VISIBLE);
                        try {
                            Glide.with(mActivity).load(uri)
                                    .fitCenter().into(img_ad);
                        } catch (Exception e) {
                            LogUtils.d(AdsContainer.TAG, TAG + " pause ad load failed" + e.getMessage());
                            view.setVisibility(GONE);
                        }

                        // The same logInfos map is filled and logged on success or failure;
                        // success also logs a view impression for currentAd.
                        logInfos.put("ad_load_image_time", String.valueOf(AdUtils.getSourceLoadTime(loadImageBeforeTime, true)));
                        logInfos.put("ad_load_image", "load_image_success");
                        PlayerAdStatistics.getInstance(mContext).logPlayerAdInfo("pause", logInfos);

                        PlayerAdStatistics.getInstance(mContext).logPlayerAdView("pause", currentAd);
                        LogUtils.d(AdsContainer.TAG, TAG + " PauseAdView ad show success");
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure the whole inflated layout is hidden, not only the image.
                        view.setVisibility(GONE);
                        logInfos.put("ad_load_image_time", String.valueOf(AdUtils.getSourceLoadTime(loadImageBeforeTime, false)));
                        logInfos.put("ad_load_image", "load_image_fail");
                        PlayerAdStatistics.getInstance(mContext).logPlayerAdInfo("pause", logInfos);
                        LogUtils.d(AdsContainer.TAG, TAG + " pause ad load failed");
                    }

                    // Nothing is released on clear, since the probe target never shows its
                    // drawable; img_ad was filled by the separate load.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } catch (Exception e) {
                // Exceptions from Glide setup are logged and swallowed, leaving the view
                // unchanged.
                LogUtils.e(TAG, e);
            }
        }

    }


    public PlayerAdItemEntity getCurrentAd() {
        return currentAd;
    }

    /**
     * Rebuilds the container size and close icon for the new orientation, using the same rules as
     * init.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new RelativeLayout.LayoutParams(ad_container_landscape_width, ad_container_landscape_height);
            img_ad_close.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ad_off_pause));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ad_container_portrait_width, ad_container_portrait_height);
            img_ad_close.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ad_off_pause_portrait));
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_ad_container.setLayoutParams(layoutParams);
    }


    /**
     * Cancels and drops the pending request and clears mContext; the Glide loads and the view's
     * visibility are left alone.
     */
    public void destroy() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mContext = null;
    }
}
