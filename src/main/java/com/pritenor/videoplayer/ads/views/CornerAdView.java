/*
 * Shows one corner image ad chosen from an AdBean and hides it again after that ad's own duration.
 * setAdData picks the entry and showAd starts the image load through Glide. Only a successful load
 * makes the view visible, fills the image, starts the timer and logs the view. A handler on the
 * main looper delivers the timer message that closes the view and logs completion. closeAdView
 * cancels the timer early, and destroy also drops the handler and the context.
 */
package com.pritenor.videoplayer.ads.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.ads.AdsContainer;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CornerAdView extends FrameLayout {
    private static final String TAG = "CornerAdView";
    private Context mContext;
    private List<PlayerAdItemEntity> adList;
    private PlayerAdItemEntity currentAd;
    private View view;
    private ImageView img_ad_close;
    private ImageView img_ad;

    /**
     * Message 0 is the display timer, and a successful image load is the only place that posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                closeAdView();
                LogUtils.d(AdsContainer.TAG, TAG + " img ad show activityFinish");
                PlayerAdStatistics.getInstance(mContext).logPlayerAdFinished("corner", currentAd);
            }
        }
    };

    public CornerAdView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CornerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CornerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    protected void init() {
        setBackgroundResource(R.color.full_translucent);
        view = View.inflate(mContext, R.layout.vp_ad_corner, null);
        img_ad_close = (ImageView) view.findViewById(R.id.img_ad_close);
        img_ad = (ImageView) view.findViewById(R.id.img_ad);
        addView(view);
    }

    public void setAdData(AdBean data, int position) {
        if (data != null) {
            adList = data.getAdList();
            // An empty list or an out-of-range position leaves currentAd unchanged, so an entry
            // chosen earlier may still be the one shown.
            if (adList != null && adList.size() > 0 && position < adList.size()) {
                currentAd = adList.get(position);
            }
        }
    }

    public View getCloseBtn() {
        return img_ad_close;
    }

    public View getImagAd() {
        return img_ad;
    }

    public void showAd() {
        if (currentAd != null) {
            setAdImage(currentAd.getImage_url());
        }
    }

    public void setAdImage(String uri) {
        // An empty URI hides and clears the image but does not change this view's own visibility.
        if (TextUtils.isEmpty(uri)) {
            img_ad.setVisibility(View.GONE);
            img_ad.setImageDrawable(null);
        } else {
            // Start time for the load-time statistic. The map is shared by both callbacks and
            // holds only the outcome of this load.
            long beforeloadImageTime = System.currentTimeMillis();
            final Map logInfos = new HashMap();
            Glide.with(getContext())
                    .load(uri)
                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // A null handler means destroy has already run, so a result that
                            // arrives afterwards is dropped.
                            if (handler == null) {
                                return;
                            }
                            setVisibility(View.VISIBLE);
                            // The same URI is then loaded again, this time directly into img_ad.
                            Glide.with(getContext())
                                    .load(uri)
                                    .centerCrop()
                                    .into(img_ad);
                            // currentAd must be set here, as showAd ensures. A duration of 5
                            // seconds posts the close message after 5000 ms.
                            handler.sendEmptyMessageDelayed(0, currentAd.getDuration() * 1000);
                            logInfos.put("ad_load_image_time", String.valueOf(AdUtils.getSourceLoadTime(beforeloadImageTime, true)));
                            logInfos.put("ad_load_image", "load_image_success");
                            PlayerAdStatistics.getInstance(mContext).logPlayerAdInfo("corner", logInfos);
                            PlayerAdStatistics.getInstance(mContext).logPlayerAdView("corner", currentAd);
                            LogUtils.d(AdsContainer.TAG, TAG + "Corner img ad show success");
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            logInfos.put("ad_load_image_time", String.valueOf(AdUtils.getSourceLoadTime(beforeloadImageTime, false)));
                            logInfos.put("ad_load_image", "load_image_fail");
                            PlayerAdStatistics.getInstance(mContext).logPlayerAdInfo("corner", logInfos);
                            LogUtils.d(AdsContainer.TAG, TAG + "Corner img load failed");
                        }
                    });
        }
    }

    public PlayerAdItemEntity getCurrentAd() {
        return currentAd;
    }

    public void closeAdView() {
        LogUtils.d(AdsContainer.TAG, TAG + " closeAd");
        // INVISIBLE keeps the view's space in the layout. Removing the pending message means an ad
        // closed early never logs the finished statistic.
        this.setVisibility(INVISIBLE);
        handler.removeMessages(0);
    }

    public void destroy() {
        // The pending timer is removed before the handler is dropped, so no close message can fire
        // after destroy.
        handler.removeMessages(0);
        handler = null;
        mContext = null;
    }
}
