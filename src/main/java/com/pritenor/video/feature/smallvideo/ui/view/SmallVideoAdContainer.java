/*
 * Shows an ad entry in the short-video feed and routes most of its taps to one shared action
 * layout. updateView builds the bottom action area and info card. Once the media is prepared, a
 * show event is logged on each prepare; on the first prepare only, the button highlight is
 * scheduled at 2 s and, if allowed, a mini card at 5 s. The single AdActionLayout instance is
 * moved between the bottom container (type 0) and the mini card's slot (type 1) as the card shows
 * and hides. onDestroyContainer cancels the pending callbacks, restores the bottom placement and,
 * for image ads, reports how long the ad was on screen.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.R;
import com.pritenor.video.feature.smallvideo.SmallVideoCacheManager;
import com.pritenor.video.feature.smallvideo.data.SmallVideoDetailEntity;
import com.pritenor.video.feature.smallvideo.ui.view.widget.AdActionLayout;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoAdStatics;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStringUtils;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class SmallVideoAdContainer extends SmallVideoContainer{
    private static final String TAG = "SmallVideoAdContainer";
    private RelativeLayout mADCardLayout;
    private AdActionLayout mADActionLayout;
    /**
     * Starts true; showMiniCard and hideMiniCard flip it and do nothing when it already matches,
     * so repeated calls are harmless.
     */
    private boolean mIsADCardHide = true;
    /**
     * Limits the highlight and mini-card scheduling to the first prepare after creation or
     * destroy; onDestroyContainer clears it.
     */
    private boolean mMediaPreparedNotified = false;
    /**
     * Reset on every prepare, so the close report measures from the most recent prepare.
     */
    private long  mViewStartTime;
    public SmallVideoAdContainer(Context context) {
        this(context, null);
    }

    public SmallVideoAdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmallVideoAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mADCardLayout = (RelativeLayout) findViewById(R.id.ad_card);
    }

    @Override
    protected void inflateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_ad_view_lay, this);
    }

    @Override
    protected void updateView() {
        super.updateView();
        // The title slot receives the entity's subtitle and the name slot its title, so
        // ad_description shows the subtitle and ad_title shows the title.
        intAdView(getIconUrl(), getTitle(),getName());
        mAvatarControlView.showFollow(false);
    }

    @Override
    protected void playVideo() {
        // Only video ads with a URL load here; a cached local URL, when present, is preferred over
        // the remote one.
        if (!mVideoEntity.isAdVideoType()) {
            return;
        }
        if (TextUtils.isEmpty(mVideoEntity.getVideoUrl())) {
            return;
        }

        mVideoView.startLoading();
        // The flag makes the next setVideoInfo start playback instead of caching.
        playAfterPrepare = true;
        mVideoView.setDataSource(Uri.parse(TextUtils.isEmpty(mCacheUrl) ? mVideoEntity.getVideoUrl() : mCacheUrl), 0, 0);
    }

    @Override
    protected void clickAuthor() {
        LogUtils.d("ad target1:" + mVideoEntity.getTarget1());
        SmallVideoUtils.launchMarket(mVideoEntity,getContext());
    }

    @Override
    protected void clickShare() {
        ToastUtils.getInstance().showToast(R.string.small_video_not_support_share);
    }

    @Override
    protected void setDescription(String desc) {
        SpannableStringBuilder spannableStringBuilder = SmallVideoStringUtils.buildAdDetailSpan(desc, getContext(), mVideoEntity);
        mDesTv.setText(spannableStringBuilder);
        // Tapping the description behaves like tapping the action button.
        mDesTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mADActionLayout.performClick();
            }
        });
    }

    @Override
    public void setVideoInfo(SmallVideoDetailEntity.VideoDescription entity) {
        mVideoEntity.setVideoDescription(entity);
        // Once the flag is consumed, later description updates go to the caching branch instead of
        // replaying.
        if (playAfterPrepare) {
            play();
            playAfterPrepare = false;
        } else if (supportCache()) {
            // Caching runs on an IO task so the download does not block the UI thread.
            AsyncTaskUtils.exeIOTask(new CacheRunnable(this));
        }
    }

    @Override
    protected String getTitle() {
        return mVideoEntity.getSubTitle();
    }

    @Override
    protected String getName() {
        return mVideoEntity.getTitle();
    }

    @Override
    protected String getIconUrl() {
        return mVideoEntity.getIconUrl();
    }

    private void intAdView(String iconUrl, String description, String title) {
        mADActionLayout = new AdActionLayout(getContext());
        mADActionLayout.setEntity(mVideoEntity);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.small_video_ad_action_container);
        // Type 0 places the shared action layout in the bottom container; showMiniCard later moves
        // it into the card with type 1.
        attachADActionLayout(frameLayout, 0);
        frameLayout.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView) findViewById(R.id.ad_icon);
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(getContext()).load(Uri.parse(iconUrl)).into(imageView);
        }

        // Closing the card returns the action layout to the bottom container through hideMiniCard.
        findViewById(R.id.ad_close_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMiniCard();
            }
        });

        ((TextView) findViewById(R.id.ad_description)).setText(description);
        ((TextView) findViewById(R.id.ad_title)).setText(title);

        View view = findViewById(R.id.ad_card);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mADActionLayout.performClick();
            }
        });
    }

    public void showMiniCard() {
        if (mIsADCardHide) {
            mIsADCardHide = false;

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.click_ad);
            attachADActionLayout(frameLayout, 1);

            mADCardLayout.setAnimation(getAnimation(R.anim.smallvideo_card_in));
            mADCardLayout.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.GONE);
        }
    }

    public void hideMiniCard() {
        if (!mIsADCardHide) {
            mIsADCardHide = true;

            mADCardLayout.setAnimation(getAnimation(R.anim.smallvideo_card_out));
            mADCardLayout.setVisibility(View.GONE);
            mInfoView.setVisibility(View.VISIBLE);

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.small_video_ad_action_container);
            attachADActionLayout(frameLayout, 0);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    private Animation getAnimation(int id) {
        Animation in = AnimationUtils.loadAnimation(getContext(), id);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing on end detaches the finished animation from the card layout.
                mADCardLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return in;
    }

    public void attachADActionLayout(FrameLayout frameLayout, int attachType) {
        // A view can have only one parent, so the layout is detached first; removeAllViews on the
        // old parent also clears anything else it held.
        frameLayout.removeAllViews();
        if (mADActionLayout.getParent() != null) {
            ((ViewGroup) mADActionLayout.getParent()).removeAllViews();
        }
        // Setting the attach type before updateTextColor lets the colour match the new placement.
        mADActionLayout.setAdViewAttachType(attachType);
        mADActionLayout.updateTextColor();
        frameLayout.addView(mADActionLayout);
    }

    public void highLightAdButton() {
        mADActionLayout.highLightTextInitColor();
    }

    private Runnable mShowMiniCardCallback = new Runnable() {
        @Override
        public void run() {
            showMiniCard();
        }
    };

    private Runnable mHighLightCallback = new Runnable() {
        @Override
        public void run() {
            highLightAdButton();
        }
    };

    @Override
    protected void notifyMediaPrepared() {
        // report the show; the first time, schedule the mini ad card (5s) and the button highlight (2s)
        if(mVideoEntity!= null && mVideoEntity.isAdType()) {
            mViewStartTime = System.currentTimeMillis();
            logShow();
            if(!mMediaPreparedNotified) {
                mMediaPreparedNotified = true;
                LogUtils.i(TAG, "notifyMediaPrepared video duration:" + mVideoEntity.getDuration());
                // The card needs to be hidden, the action layout must allow it, and either
                // autoplay is off or getDuration exceeds 5. For example, with autoplay on and a
                // duration of 4 no card is posted, but the highlight still fires at 2 s.
                if (mIsADCardHide && (!SmallVideoConfig.isAutoPlay() || mVideoEntity.getDuration() > 5) && mADActionLayout.isShowMiniCard()) {
                    LogUtils.i(TAG, "notifyMediaPrepared show miniCard");
                    postDelayed(mShowMiniCardCallback, 5000L);
                }
                LogUtils.i(TAG, "notifyMediaPrepared highLight button");
                postDelayed(mHighLightCallback, 2000L);
            }
        }
    }

    @Override
    protected void onDestroyContainer() {
        mMediaPreparedNotified = false;
        // Hiding first puts the action layout back in the bottom container for the container's
        // next use.
        hideMiniCard();
        // Removing both runnables stops a pending highlight or card from firing on a destroyed
        // container.
        removeCallbacks(mHighLightCallback);
        removeCallbacks(mShowMiniCardCallback);
        mADActionLayout.reset();
        if(mVideoEntity .isAdImageType()) {
            LogUtils.i(TAG, "report  logPlayerAdInterrupt");
            // The elapsed milliseconds since the last prepare are narrowed to int for the report.
            SmallVideoAdStatics.logPlayerAdClose(mVideoEntity,(int) (System.currentTimeMillis() - mViewStartTime) );
        }
    }


    private void logShow(){
        LogUtils.i(TAG, "notifyMediaPrepared report ad video show event");
        // The entity's log time is cleared before each show event is recorded.
        mVideoEntity .clearLogTime();
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, mVideoEntity, mVideoEntity.getTargetAddition());
    }

    @Override
    protected boolean supportCache() {
        return SmallVideoConfig.isUseCache() && mVideoEntity !=null && mVideoEntity.isAdVideoType() && !TextUtils.isEmpty(mVideoEntity.getVideoUrl());
    }

    @Override
    protected String cacheVideo() {
        // The video URL is passed as both the key and the source to the cache manager.
        return SmallVideoCacheManager.getInstance().cacheVideo(mVideoEntity.getVideoUrl(), mVideoEntity.getVideoUrl(), getContext().getApplicationContext());
    }

    @Override
    protected void reportLike(String pageName, boolean isTabAD, boolean canceled) {
    }
}
