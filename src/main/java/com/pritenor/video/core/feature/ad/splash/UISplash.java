/*
 * A layout for the splash ad that inflates the ad image, a placeholder, a bottom bar and a skip
 * button. updateView is the entry point: it starts a countdown, hides the bottom bar until the
 * image arrives, wires clicks and logs a show statistic. Ticks, clicks and the final zero go to an
 * AdOnClickListener supplied by the host, which decides what each one does. A failed image load
 * ends the countdown early through the timer's onFinish. The timer holds this view only weakly and
 * is cancelled on detach.
 */
package com.pritenor.video.core.feature.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.SplashEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.lang.ref.WeakReference;

public class UISplash extends RelativeLayout {

    private static final String TAG = "Splash-UI";

    //Constants
    private static final int DEFAULT_COUNT_DOWN_SECOND = 5;
    //Views
    private ImageView vAdImg;
    private ImageView mPlaceHolderImg;
    private LinearLayout vBottomLayout;
    private Button vJump;
    //Listeners
    private AdOnClickListener mListener;
    //Task
    private CountDownTimerTask mTimer;

    public UISplash(Context context) {
        this(context, null);
    }

    public UISplash(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews();
    }

    /**
     * Callbacks that arrive while this is null are dropped, because the timer and click handlers
     * check for null.
     */
    public void setAdOnCLickListener(AdOnClickListener mListener) {
        this.mListener = mListener;
    }

    private void findViews() {
        inflate(getContext(), R.layout.ui_splash_ad, this);
        vAdImg = findViewById(R.id.v_ad_img);
        mPlaceHolderImg = findViewById(R.id.placeholder_img);
        vBottomLayout = findViewById(R.id.v_bottom_layout);
        //reset bottom layout height
        float spec = ((float) DeviceUtils.getInstance().getScreenHeightPixels()) / DeviceUtils.getInstance().getScreenWidthPixels();
        //screens taller than 16:9 get a higher bottom layout
        int bottomViewHeight;
        // For example, a 1080x2340 screen gives about 2.17, which is more than 1.78, so the bar
        // gets the 80dp height. A 1080x1920 screen equals 16/9 exactly in float and is not
        // greater, so it gets the 73dp height.
        if (spec > (16f / 9)) {
            bottomViewHeight = (int) getContext().getResources().getDimension(R.dimen.dp_80);
        } else {
            bottomViewHeight = (int) getContext().getResources().getDimension(R.dimen.dp_73);
        }
        LayoutParams params = (LayoutParams) vBottomLayout.getLayoutParams();
        params.height = bottomViewHeight;
        vBottomLayout.setLayoutParams(params);
        vJump = findViewById(R.id.v_jump);
    }

    public void updateView(Activity activity, SplashEntity.Item data) {
        LogUtils.d(TAG, "updateView ;data = " + data);
        // Without settings, or with a duration of 0 or less, the countdown falls back to 5
        // seconds. When settings is absent, the skip button keeps the visibility set in the
        // layout.
        if (data.settings != null) {
            vJump.setVisibility(data.settings.isShowIgnore ? View.VISIBLE : View.GONE);
            startCountDown(activity, data.settings.duration > 0 ? data.settings.duration : DEFAULT_COUNT_DOWN_SECOND);
        } else {
            this.startCountDown(activity, DEFAULT_COUNT_DOWN_SECOND);
        }
        boolean isGif = false;
        // Only the URL's ending is checked, ignoring case, so a URL with a query string after .gif
        // is loaded as a static image.
        if (!TxtUtils.isEmpty(data.imageUrl) && data.imageUrl.toLowerCase().endsWith(".gif")) {
            isGif = true;
        }
        vBottomLayout.setVisibility(View.GONE);
        // Both listeners handle events the same way. Returning false lets Glide still update the
        // target itself. On failure, finish ends the countdown, and on success the bar is shown
        // and the placeholder hidden.
        ImgUtils.load(vAdImg, data.imageUrl, isGif, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                finish();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                vBottomLayout.setVisibility(View.VISIBLE);
                mPlaceHolderImg.setVisibility(View.GONE);
                return false;
            }
        }, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                finish();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                vBottomLayout.setVisibility(View.VISIBLE);
                mPlaceHolderImg.setVisibility(View.GONE);
                return false;
            }
        });
        setEvent(data);

        TinyCardEntity entity = new TinyCardEntity();
        entity.setTarget(data.target);
        entity.setTargetAddition(data.targetAddition);
        // The show statistic is logged as soon as updateView runs, before the image has loaded and
        // even if the load fails.
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, entity, entity.getTargetAddition());
    }

    private void setEvent(final SplashEntity.Item data) {
                vAdImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImageClick();
                        }
                    }
                });
                vJump.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onJumpClick();
                        }
                    }
                });
                // The empty listener makes the bar clickable, so taps on it are consumed rather
                // than passed to views behind it.
                vBottomLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Ends the countdown early by cancelling the timer and calling onFinish directly, so the
     * listener sees 0 just as if time had run out. If the posted start in startCountDown has not
     * run yet, mTimer is still null and nothing happens. The timer created afterwards then runs
     * its full time.
     */
    private void finish() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.onFinish();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only cancels, so no onCountDown(0) is sent, and unlike finish it leaves mTimer set.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Holds the view through a WeakReference so a pending timer does not keep a detached view
     * alive. Callbacks are skipped once the view is collected or has no listener.
     */
    private static class CountDownTimerTask extends CountDownTimer {

        WeakReference<UISplash> mWeakUISplash;
        int mTime;

        public CountDownTimerTask(UISplash UISplash, int time) {
            // For example, a time of 5 gives 5000 ms in total, with a tick every 1000 ms.
            super(time * 1000, 1000);
            mWeakUISplash = new WeakReference<>(UISplash);
            mTime = time;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.d(TAG, "onTick ;time = " + mTime + "; milisUntilFinish = " + millisUntilFinished);
            if (mWeakUISplash != null && mWeakUISplash.get() != null && mWeakUISplash.get().mListener != null) {
                mWeakUISplash.get().mListener.onCountDown(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            LogUtils.d(TAG, "onFinish ;time = " + mTime);
            if (mWeakUISplash != null && mWeakUISplash.get() != null && mWeakUISplash.get().mListener != null) {
                mWeakUISplash.get().mListener.onCountDown(0);
            }
        }
    }

    private void startCountDown(Activity act, final int time) {
        //start the timer once the decor view has been laid out
        act.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startCountDown ;time = " + time);
                // Any earlier timer is cancelled before a new one starts, so repeated updateView
                // calls leave one countdown running.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = new CountDownTimerTask(UISplash.this, time);
                mTimer.start();
            }
        });
    }

    /**
     * onCountDown gets the remaining milliseconds on each tick, and 0 when the countdown finishes
     * or the image fails to load.
     */
    public interface AdOnClickListener {
        void onImageClick();

        void onCountDown(long mMilisUtilFinish);

        void onJumpClick();
    }
}
