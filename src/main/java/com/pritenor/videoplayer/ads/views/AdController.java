/*
 * Overlays the ad playback controls on the player: a countdown, an optional skip button, a
 * click-through button, a mute icon and fullscreen/back icons, all inflated once in init. The
 * player drives it through the AdsPlayListener callbacks. onAdsDuration stores the ad length,
 * onAdsTimeUpdate redraws the countdown and skip state from the seconds left, and onAdsPlayEnd
 * hides the view and resets the counters for the next ad. setSkipFeature configures skipping once
 * per ad and freezes the countdown box width after a layout, so the changing text does not resize
 * it. A separate countdown state hides the controls, shows a tip and swallows every touch until
 * exitCountDownState.
 */
package com.pritenor.videoplayer.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;

public class AdController extends FrameLayout implements AdsPlayListener {
    private static final String TAG = "AdController";

    private Context mContext;

    private TextView mClickBtn;
    private LinearLayout mBtnViewAd;
    private TextView mBtnCloseAd;
    private TextView mCountDownView;
    private View mCountLay;
    private ImageView mMuteIv;
    private ImageView mFullScreenIv;
    private ImageView mBackIv;
    private ImageView mLogo;
    private TextView mTip;
    private View.OnClickListener mSkipAction;
    private View mViewLine;

    /**
     * Ad length and remaining time are both in seconds; their difference is the elapsed position
     * used for skip decisions.
     */
    private int mAdDuration = 0;
    private boolean isSkipButtonShow = false;
    /**
     * Position at which skipping becomes available. -1 means no skip is configured for the current
     * ad, and it is also the value that lets setSkipFeature run.
     */
    private long mSkipAtTime = -1;
    /**
     * Position after which the skip button is hidden again; only positive values take effect.
     */
    private long mHideSkipAtTime = -1;
    private int mLeftSeconds = -1;
    /**
     * hasInitWidth records that the countdown widths have been frozen. isFirstLayout is raised by
     * setSkipFeature and cleared by the next onLayout, which holds off that freeze until a layout
     * pass has run.
     */
    private boolean hasInitWidth = false;
    private boolean isFirstLayout = false;
    /**
     * True while the countdown state is shown; it stops updateViewByOrientation from changing the
     * fullscreen and back icons.
     */
    private boolean isCountDown = false;


    /**
     * Callback contract for ad start, ad end and ad length. AdController itself implements
     * AdsPlayListener, not this interface.
     */
    public interface NotifyAdsPlayListener {
        //it will be called while start playing Ads
        void onNotifyAdsStart();

        void onNotifyAdsEnd();

        // for show duration on UI
        void onAdsDuration(int duration);
    }

    public AdController(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AdController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AdController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void init() {
        setBackgroundResource(R.color.full_translucent);

        // The layout is inflated without a parent and then added with this FrameLayout's default
        // params, so any layout_* attributes on its root are not applied.
        View view = View.inflate(mContext, R.layout.vp_adview, null);
        mCountDownView = view.findViewById(R.id.countdown);
        mLogo = (ImageView) view.findViewById(R.id.ad_logo);
        mClickBtn = (TextView) view.findViewById(R.id.clickBtn);
        mBtnCloseAd = (TextView) view.findViewById(R.id.adclosebt);
        mBtnViewAd = (LinearLayout) view.findViewById(R.id.admore_view_bt);
        mViewLine = view.findViewById(R.id.view_line);
        mCountLay = view.findViewById(R.id.ad_count_lay);
        mMuteIv = view.findViewById(R.id.ad_mute_icon);
        mFullScreenIv = view.findViewById(R.id.ad_fullscreen);
        mBackIv = view.findViewById(R.id.ad_fullscreen_back);
        // Both orientation icons cast mContext to Activity, so this view must be created with an
        // Activity context or a tap throws ClassCastException.
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new OrientationUpdater((Activity) mContext).requestPortrait();
            }
        });
        // The empty listener makes the countdown area clickable, so taps on it are consumed there
        // until a skip action replaces this listener.
        mCountLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mTip = view.findViewById(R.id.ad_tip);

        addView(view);
        // Runs only after all views are looked up, because it sets icon visibility and lays out
        // the tip.
        updateViewByOrientation();
        view.findViewById(R.id.ad_fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                new OrientationUpdater((Activity) mContext).requestLandscape();
            }
        });
    }

    private void layoutTips() {
        // The cast requires the tip's parent in the inflated layout to be a FrameLayout. Text
        // size, padding, bottom margin and background each come in a portrait set and a landscape
        // set.
        FrameLayout.LayoutParams tipLp = (LayoutParams) (mTip.getLayoutParams());
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_11));
            tipLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_14_7);
            mTip.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_12),
                    getResources().getDimensionPixelSize(R.dimen.dp_7),
                    getResources().getDimensionPixelSize(R.dimen.dp_12),
                    getResources().getDimensionPixelSize(R.dimen.dp_7));
            mTip.setLayoutParams(tipLp);
            mTip.setBackground(getResources().getDrawable(R.drawable.ad_tip_portrait_bg));
        } else {
            mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_12));
            mTip.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_15_6),
                    getResources().getDimensionPixelSize(R.dimen.dp_8_3),
                    getResources().getDimensionPixelSize(R.dimen.dp_15_6),
                    getResources().getDimensionPixelSize(R.dimen.dp_8));
            tipLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_26_67);
            mTip.setLayoutParams(tipLp);
            mTip.setBackground(getResources().getDrawable(R.drawable.ad_tip_horizontal_bg));
        }
    }

    public void setCountDownText(String text) {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass lowers this flag, which releases the pre-draw hold set up in
        // setSkipFeature.
        isFirstLayout = false;
    }

    public void setMuteListener(OnClickListener listener) {
        mMuteIv.setOnClickListener(listener);
    }

    public void updateImageAdLayout(boolean isVideoAd) {
        // The mute icon is shown only when isVideoAd is false.
        mMuteIv.setVisibility(isVideoAd ? GONE : VISIBLE);
    }

    public void switchMuteState(boolean isMuted) {
        mMuteIv.setImageResource(isMuted ? R.drawable.ad_player_mute : R.drawable.ad_player_sound);
    }

    public void setBtnText(String btnText) {
        mClickBtn.setText(btnText);
    }

    @Override
    public void onAdsPlayStart() {

    }

    @Override
    public void onAdsPlayEnd() {
        LogUtils.d(TAG, "onAdsPlayEnd");
        // Each counter goes back to its initial value. Resetting mSkipAtTime to -1 lets
        // setSkipFeature run again. Clearing hasInitWidth, with the widths set back to
        // WRAP_CONTENT below, makes the next ad measure fresh widths.
        isSkipButtonShow = false;
        this.setVisibility(GONE);
        mCountDownView.setText("");
        mBtnCloseAd.setText("");
        mAdDuration = 0;
        mSkipAtTime = -1;
        mHideSkipAtTime = -1;
        mLeftSeconds = -1;
        hasInitWidth = false;
        isSkipButtonShow = false;
        mCountLay.setOnClickListener(null);
        FrameLayout.LayoutParams params = (LayoutParams) mCountLay.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        mCountLay.setLayoutParams(params);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mCountDownView.getLayoutParams();
        params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mCountDownView.setLayoutParams(params2);
        mBtnCloseAd.setVisibility(GONE);
        mViewLine.setVisibility(GONE);
        invalidate();
    }

    @Override
    public void onAdsDuration(int duration) {
        LogUtils.d(TAG, "duration:" + duration);
        mAdDuration = duration;
    }

    @Override
    public void onAdsTimeUpdate(int leftSeconds) {

        // curPos is the elapsed time. For example, a duration of 30 with 25 seconds left gives
        // curPos 5. With skipAt 5, the skip text and action are set. With hideSkipAt 20, the
        // button, divider and action are removed once curPos passes 20, that is, below 10 seconds
        // left.
        mLeftSeconds = leftSeconds;
        fillCountDown(leftSeconds);
        int curPos = mAdDuration - mLeftSeconds;
        if (mSkipAtTime >= 0 && curPos >= mSkipAtTime) {
            mBtnCloseAd.setText(R.string.vp_ad_skip);
            mCountLay.setOnClickListener(mSkipAction);
            if (mHideSkipAtTime > 0 && curPos > mHideSkipAtTime) {
                mBtnCloseAd.setVisibility(GONE);
                mViewLine.setVisibility(GONE);
                mCountLay.setOnClickListener(null);
            }
        } else {
            // Before skip time, a positive skipAt shows the seconds still to wait; skipAt 5 at
            // curPos 2 shows 3.
            if (mSkipAtTime > 0) {
                mBtnCloseAd.setText(mContext.getString(R.string.vp_ad_skip_at, mSkipAtTime - curPos));
            }
        }
    }

    public void setSkipFeature(long skipAt, long hideSkipAt, View.OnClickListener skipAction) {
        LogUtils.d(TAG, "setSkipFeature : " + skipAt + " , " + hideSkipAt + "---" + mSkipAtTime);
        // Raised on every call, even one that returns early, so the width freeze waits for the
        // next onLayout.
        isFirstLayout = true;
        // Only the first call per ad with a non-negative skipAt takes effect; later calls return
        // here until onAdsPlayEnd resets mSkipAtTime. A negative skipAt leaves it at -1, so no
        // skip button appears and a later call can still configure one.
        if (mSkipAtTime != -1) {
            return;
        }
        if (skipAt >= 0) {
            mSkipAtTime = skipAt;
            mHideSkipAtTime = hideSkipAt;
            mSkipAction = skipAction;
        }
        if (mSkipAtTime >= 0) {
            isSkipButtonShow = true;
            mBtnCloseAd.setVisibility(VISIBLE);
            mViewLine.setVisibility(VISIBLE);
            // With skipAt 0, skipping is available at once, so the action is attached now instead
            // of waiting for a time update.
            if (skipAt > 0) {
                mBtnCloseAd.setText(mContext.getString(R.string.vp_ad_skip_at, skipAt));
            } else {
                mBtnCloseAd.setText(mContext.getString(R.string.vp_ad_skip));
                mCountLay.setOnClickListener(mSkipAction);
            }
        }

        // The widths are frozen at most once per ad, because hasInitWidth only returns to false in
        // onAdsPlayEnd.
        if (!hasInitWidth) {
            mCountLay.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Returning false cancels this frame, and draws keep being skipped
                            // until onLayout clears isFirstLayout.
                            if (isFirstLayout) {
                                LogUtils.d(TAG, "onPreDraw before first layout .");
                                return false;
                            }
                            // Pins the countdown box and its text to their current widths so later
                            // countdown strings do not change them, then removes this listener.
                            hasInitWidth = true;
                            FrameLayout.LayoutParams params = (LayoutParams) mCountLay.getLayoutParams();
                            params.width = mCountLay.getWidth();
                            mCountLay.setLayoutParams(params);
                            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mCountDownView.getLayoutParams();
                            params2.width = mCountDownView.getWidth();
                            mCountDownView.setLayoutParams(params2);
                            mCountLay.getViewTreeObserver().removeOnPreDrawListener(
                                    this);
                            return false;
                        }
                    });
            // On a global layout before the widths are frozen, this requests another layout so
            // onLayout can clear isFirstLayout. It removes itself only in that case, after one
            // attempt.
            mCountLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!hasInitWidth) {
                        requestLayout();
                        mCountLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // Redraws the countdown and skip text straight away from the last known seconds, which are
        // still -1 if no time update has arrived.
        onAdsTimeUpdate(mLeftSeconds);
    }

    public void setViewAdFeature(OnClickListener listener) {
        mBtnViewAd.setVisibility(VISIBLE);
        mBtnViewAd.setOnClickListener(listener);
    }

    private void fillCountDown(int leftSeconds) {
        // For example, 75 seconds gives mins 1 and secs 15, so the minute format replaces the
        // seconds text. 7 seconds gives "07" in the seconds format, plus the countdown suffix only
        // when no skip is configured.
        int mins = leftSeconds / 60;
        int secs = leftSeconds - mins * 60;
        String secsStr = secs < 10 ? "0" + secs : "" + secs;
        String ret = mContext.getString(R.string.vp_ad_countdown_s, secsStr);
        if (mSkipAtTime < 0) {
            ret += mContext.getString(R.string.suffix_countdown);
        }
        if (mins > 0) {
            ret = mContext.getString(R.string.vp_ad_countdown_m_s, mins, secsStr);
        }
        mCountDownView.setText(ret);
    }

    public View getAdClickButton() {
        return mClickBtn;
    }

    /**
     * True from the moment setSkipFeature shows a skip button until onAdsPlayEnd.
     */
    public boolean hasAdSkipButton() {
        return isSkipButtonShow;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateViewByOrientation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateViewByOrientation();
    }

    private void updateViewByOrientation() {
        // While counting down, the icon visibility set by enterCountDownState is kept; the tip
        // layout still follows the orientation.
        if (!isCountDown) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mFullScreenIv.setVisibility(VISIBLE);
                mBackIv.setVisibility(GONE);
            } else {
                mFullScreenIv.setVisibility(GONE);
                mBackIv.setVisibility(VISIBLE);
            }
        }

        layoutTips();
    }

    public void enterCountDownState() {
        if (isCountDown) {
            return;
        }
        // The tip fades in over 300 ms while the other controls are hidden. INVISIBLE keeps their
        // space in the layout, and GONE removes it.
        mTip.setVisibility(VISIBLE);
        mTip.setAlpha(0);
        mTip.animate().alpha(1).setDuration(300).start();
        mCountDownView.setVisibility(INVISIBLE);
        mCountLay.setVisibility(INVISIBLE);
        mBtnCloseAd.setVisibility(GONE);
        mViewLine.setVisibility(GONE);
        mClickBtn.setVisibility(GONE);
        mMuteIv.setVisibility(INVISIBLE);
        mBackIv.setVisibility(INVISIBLE);
        mFullScreenIv.setVisibility(INVISIBLE);
        mLogo.setVisibility(INVISIBLE);
        isCountDown = true;
        // Consumes every touch on this view for as long as the countdown state lasts.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void exitCountDownState() {
        // The touch blocker is cleared even if the countdown state was never entered.
        setOnTouchListener(null);
        if (!isCountDown) {
            return;
        }
        // This first call runs while isCountDown is still true, so it only lays out the tip. The
        // final call, made after the flag is cleared, sets the fullscreen and back icons by
        // orientation and overrides the VISIBLE forced on the fullscreen icon above.
        updateViewByOrientation();
        mCountDownView.setVisibility(VISIBLE);
        mClickBtn.setVisibility(VISIBLE);
        mMuteIv.setVisibility(VISIBLE);
        mCountLay.setVisibility(VISIBLE);
        mFullScreenIv.setVisibility(VISIBLE);
        mLogo.setVisibility(VISIBLE);
        isCountDown = false;
        mTip.setVisibility(GONE);
        updateViewByOrientation();
    }
}
