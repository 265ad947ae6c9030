/*
 * Shows a lock-screen clock as four image digits split by a dot image, with a date line, a battery
 * line and an owner line beneath. After inflation the child views are looked up and each digit
 * switcher gets an ImageView factory. Attaching to a window registers a receiver for time tick,
 * time change and time-zone change broadcasts, and each broadcast posts an animated updateTime.
 * updateColorByWallpaper chooses light or dark drawables and text colors and forces all digits to
 * redraw. The last value drawn for each digit is cached, so a normal update swaps only the digits
 * that changed.
 */
package com.galtanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritenor.video.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be inflated from a layout holding children with the ids looked up in onFinishInflate,
 * because that is the only place the view fields are assigned.
 */
public class MiuiUnlockScreenDigitalClock extends LinearLayout {

    /**
     * Read once in onFinishInflate, so a later change to the system 12/24-hour setting shows only
     * after the view is inflated again.
     */
    private boolean m24HourFormat;
    private ImageSwitcher mFirstDigital;
    private ImageSwitcher mSecondDigital;
    private ImageSwitcher mThirdDigital;
    private ImageSwitcher mFouthDigital;
    private ImageView mDotDigital;
    private TextView mDate;
    private TextView mBatteryInfo;
    private TextView mOwnerInfo;
    private boolean mShowBatteryInfo;
    private Calendar mCalendar;
    /**
     * Keeps onAttachedToWindow and onDetachedFromWindow paired, so the time receiver is registered
     * at most once and unregistered only while registered.
     */
    private boolean mAttached;
    private boolean mInSmartCoverSmallWindowMode;
    /**
     * False selects the "_dark" digit and dot drawables and the dark text color, and true selects
     * the plain ones; the same flag drives both the digit lookups and the special first-hour "1"
     * image.
     */
    private boolean mLightColorMode = false;

    /**
     * Each of the four maps keys digits 0 to 9 to a drawable id: hour or minute glyphs, each in a
     * light and a dark set.
     */
    private static Map<Integer, Integer> sMiuiUnlockScreenHourDigital2ResId = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sMiuiUnlockScreenHourDigital2DarkResId;
    private static Map<Integer, Integer> sMiuiUnlockScreenMinuteDigital2ResId;
    private static Map<Integer, Integer> sMiuiUnlockScreenMinuteDigital2DarkResId;
    static {

        sMiuiUnlockScreenHourDigital2ResId.put(0, R.drawable.miui_lock_screen_hour_0);
        sMiuiUnlockScreenHourDigital2ResId.put(1, R.drawable.miui_lock_screen_hour_1);
        sMiuiUnlockScreenHourDigital2ResId.put(2, R.drawable.miui_lock_screen_hour_2);
        sMiuiUnlockScreenHourDigital2ResId.put(3, R.drawable.miui_lock_screen_hour_3);
        sMiuiUnlockScreenHourDigital2ResId.put(4, R.drawable.miui_lock_screen_hour_4);
        sMiuiUnlockScreenHourDigital2ResId.put(5, R.drawable.miui_lock_screen_hour_5);
        sMiuiUnlockScreenHourDigital2ResId.put(6, R.drawable.miui_lock_screen_hour_6);
        sMiuiUnlockScreenHourDigital2ResId.put(7, R.drawable.miui_lock_screen_hour_7);
        sMiuiUnlockScreenHourDigital2ResId.put(8, R.drawable.miui_lock_screen_hour_8);
        sMiuiUnlockScreenHourDigital2ResId.put(9, R.drawable.miui_lock_screen_hour_9);

        sMiuiUnlockScreenHourDigital2DarkResId = new HashMap<Integer, Integer>();
        sMiuiUnlockScreenHourDigital2DarkResId.put(0, R.drawable.miui_lock_screen_hour_0_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(1, R.drawable.miui_lock_screen_hour_1_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(2, R.drawable.miui_lock_screen_hour_2_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(3, R.drawable.miui_lock_screen_hour_3_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(4, R.drawable.miui_lock_screen_hour_4_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(5, R.drawable.miui_lock_screen_hour_5_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(6, R.drawable.miui_lock_screen_hour_6_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(7, R.drawable.miui_lock_screen_hour_7_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(8, R.drawable.miui_lock_screen_hour_8_dark);
        sMiuiUnlockScreenHourDigital2DarkResId.put(9, R.drawable.miui_lock_screen_hour_9_dark);

        sMiuiUnlockScreenMinuteDigital2ResId = new HashMap<Integer, Integer>();
        sMiuiUnlockScreenMinuteDigital2ResId.put(0, R.drawable.miui_lock_screen_minute_0);
        sMiuiUnlockScreenMinuteDigital2ResId.put(1, R.drawable.miui_lock_screen_minute_1);
        sMiuiUnlockScreenMinuteDigital2ResId.put(2, R.drawable.miui_lock_screen_minute_2);
        sMiuiUnlockScreenMinuteDigital2ResId.put(3, R.drawable.miui_lock_screen_minute_3);
        sMiuiUnlockScreenMinuteDigital2ResId.put(4, R.drawable.miui_lock_screen_minute_4);
        sMiuiUnlockScreenMinuteDigital2ResId.put(5, R.drawable.miui_lock_screen_minute_5);
        sMiuiUnlockScreenMinuteDigital2ResId.put(6, R.drawable.miui_lock_screen_minute_6);
        sMiuiUnlockScreenMinuteDigital2ResId.put(7, R.drawable.miui_lock_screen_minute_7);
        sMiuiUnlockScreenMinuteDigital2ResId.put(8, R.drawable.miui_lock_screen_minute_8);
        sMiuiUnlockScreenMinuteDigital2ResId.put(9, R.drawable.miui_lock_screen_minute_9);

        sMiuiUnlockScreenMinuteDigital2DarkResId = new HashMap<Integer, Integer>();
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(0, R.drawable.miui_lock_screen_minute_0_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(1, R.drawable.miui_lock_screen_minute_1_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(2, R.drawable.miui_lock_screen_minute_2_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(3, R.drawable.miui_lock_screen_minute_3_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(4, R.drawable.miui_lock_screen_minute_4_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(5, R.drawable.miui_lock_screen_minute_5_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(6, R.drawable.miui_lock_screen_minute_6_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(7, R.drawable.miui_lock_screen_minute_7_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(8, R.drawable.miui_lock_screen_minute_8_dark);
        sMiuiUnlockScreenMinuteDigital2DarkResId.put(9, R.drawable.miui_lock_screen_minute_9_dark);
    }

    /**
     * -1 matches no digit, so the first updateTime after construction redraws all four switchers
     * even without forceReload.
     */
    private int mFirstDigitalValue = -1;
    private int mSecondDigitalValue = -1;
    private int mThirdDigitalValue = -1;
    private int mFouthDigitalValue = -1;

    private final Handler mHandler = new Handler();
    /**
     * Calendar.getInstance captures the default time zone when it is created, so a zone change
     * needs a new instance; setTimeInMillis alone would keep the old zone. Every action, tick
     * included, then posts an animated update through mHandler.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                mCalendar = Calendar.getInstance();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTime(true);
                }
            });
        }
    };

    /**
     * Runs 2000 ms after updateBatteryInfoAndDate shows the battery line: the battery text fades
     * out, is hidden when the fade ends, and only then does the date start fading in, so the two
     * lines never fade at once.
     */
    private final Runnable mBatteryInfoAndDateTransition = new Runnable() {

        @Override
        public void run() {
            final Animation dateFadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            final Animation batteryFadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            dateFadeIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The date is switched to VISIBLE only when its fade-in ends, so it stays
                    // shown once the animation is gone.
                    mDate.setVisibility(View.VISIBLE);
                }
            });
            batteryFadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    mBatteryInfo.setVisibility(View.INVISIBLE);
                    mDate.startAnimation(dateFadeIn);
                }
            });
            mBatteryInfo.startAnimation(batteryFadeOut);
        }
    };

    /**
     * Each ImageSwitcher calls this twice to create the pair of ImageViews it alternates between;
     * setImageResource needs those views, so the factory must be set before the first time update.
     */
    private final ViewSwitcher.ViewFactory mImageViewFactory = new ViewSwitcher.ViewFactory() {
        public View makeView() {
            return new ImageView(getContext());
        }
    };

    public MiuiUnlockScreenDigitalClock(Context context) {
        this(context, null);
    }

    public MiuiUnlockScreenDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFirstDigital = (ImageSwitcher) findViewById(R.id.first_digital);
        mSecondDigital = (ImageSwitcher) findViewById(R.id.second_digital);
        mThirdDigital = (ImageSwitcher) findViewById(R.id.third_digital);
        mFouthDigital = (ImageSwitcher) findViewById(R.id.fouth_digital);
        mDotDigital = (ImageView) findViewById(R.id.dot_digital);
        mDate = (TextView) findViewById(R.id.current_date);
        mBatteryInfo = (TextView) findViewById(R.id.unlock_screen_battery_info_id);
        mOwnerInfo = (TextView) findViewById(R.id.unlock_screen_owner_info_id);
        // The calendar is created here rather than in the constructor, so updateTime, which first
        // runs from onAttachedToWindow after inflation, finds it in place.
        mCalendar = Calendar.getInstance();
        m24HourFormat = DateFormat.is24HourFormat(getContext());
        mInSmartCoverSmallWindowMode = false;

        Typeface typeface = Typeface.create("miui", Typeface.NORMAL);
        mDate.setTypeface(typeface);
        mBatteryInfo.setTypeface(typeface);

        // Set before any updateTime call, because ImageSwitcher.setImageResource loads the image
        // into the next child view, which exists only once a factory has built it.
        mFirstDigital.setFactory(mImageViewFactory);
        mSecondDigital.setFactory(mImageViewFactory);
        mThirdDigital.setFactory(mImageViewFactory);
        mFouthDigital.setFactory(mImageViewFactory);
        updateOwnerInfo();
    }

    /**
     * Built with a null Handler, so onChange can arrive on a thread other than the UI thread; the
     * view work is therefore handed to the UI thread through View.post.
     */
    private final ContentObserver mSmartCoverSettingsContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mInSmartCoverSmallWindowMode = false;
            post(new Runnable() {
                public void run() {
                    updateOwnerInfo();
                }
            });
        }
    };

    private void updateOwnerInfo() {
        // GONE rather than INVISIBLE, so the owner line takes no space in the layout.
        mOwnerInfo.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        // super is called before the guard so the framework's own attach work always runs, even on
        // a repeated call.
        super.onAttachedToWindow();
        if (mAttached)
            return;
        mAttached = true;
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK fires each minute and is delivered only to receivers registered in
        // code, which is why registration happens here rather than in a manifest.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mIntentReceiver, filter);
        // Reapplies the current color mode, which also forces a full digit reload, so the clock is
        // correct the moment it attaches instead of at the next minute tick.
        updateColorByWallpaper(mLightColorMode);
    }

    public void updateColorByWallpaper(boolean lightColorMode) {
        mLightColorMode = lightColorMode;
        if (!mLightColorMode) {
            mDotDigital.setImageResource(R.drawable.miui_lock_screen_time_dot_dark);
            mDate.setTextColor(getContext().getResources().getColor(R.color.miui_common_unlock_screen_common_dark_text_color));
            mBatteryInfo.setTextColor(getContext().getResources().getColor(R.color.miui_common_unlock_screen_common_dark_text_color));
            mOwnerInfo.setTextColor(getContext().getResources().getColor(R.color.miui_common_unlock_screen_common_dark_text_color));
        }
        else {
            mDotDigital.setImageResource(R.drawable.miui_lock_screen_time_dot);
            mDate.setTextColor(getContext().getResources().getColor(R.color.miui_common_unlock_screen_common_text_color));
            mBatteryInfo.setTextColor(getContext().getResources().getColor(R.color.miui_common_unlock_screen_common_text_color));
            mOwnerInfo.setTextColor(getContext().getResources().getColor(R.color.miui_common_unlock_screen_common_text_color));
        }
        // forceReload is needed because the cached digit values would otherwise skip digits whose
        // number did not change, leaving them drawn in the previous color set; no animation is
        // used, so the swap is instant.
        updateTime(false, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().getContentResolver().unregisterContentObserver(
                mSmartCoverSettingsContentObserver);
        super.onDetachedFromWindow();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag makes a detach without a matching attach safe to skip.
        if (!mAttached)
            return;
        mAttached = false;
        getContext().unregisterReceiver(mIntentReceiver);
        mDotDigital.clearAnimation();
    }

    /**
     * A 3D flip about the horizontal axis: a Camera rotates around X, and the pivot is resolved
     * from a type and value pair the same way the framework's own pivot-based animations resolve
     * theirs.
     */
    private static class TimeDigitalRotateAnimation extends Animation {

        private final float mFromDegrees;
        private final float mToDegrees;
        private final int mCenterXType;
        private final float mCenterXValue;
        private final int mCenterYType;
        private final float mCenterYValue;

        private float mCenterX;
        private float mCenterY;
        private Camera mCamera;

        public TimeDigitalRotateAnimation(float fromDegrees, float toDegrees, int centerXType,
                float centerXValue, int centerYType, float centerYValue) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterXType = centerXType;
            mCenterYType = centerYType;
            mCenterXValue = centerXValue;
            mCenterYValue = centerYValue;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            // resolveSize turns the pivot spec into pixels; with RELATIVE_TO_SELF and 0.5, a view
            // 40 px wide gets a center X of 20 px.
            mCenterX = resolveSize(mCenterXType, mCenterXValue, width, parentWidth);
            mCenterY = resolveSize(mCenterYType, mCenterYValue, height, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // Linear from start to end angle: the incoming animation, 270 to 360, is at 270 + 90 *
            // 0.5 = 315 degrees halfway through.
            float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;
            final Matrix matrix = t.getMatrix();
            // save and restore keep the shared Camera from piling up rotation across frames; each
            // frame starts from an unrotated state.
            mCamera.save();
            mCamera.rotateX(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            // The camera matrix rotates about the origin, so the view is first shifted so its
            // pivot sits at the origin, then rotated, then shifted back, which makes the flip turn
            // about the resolved center.
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }

    /**
     * The digit must be 0 to 9; any other key returns null from the map, and unboxing that into an
     * int throws NullPointerException.
     */
    private int getHourDigitalResource(int hourDigital) {
        int resourceId = 0;
        if (!mLightColorMode) {
            resourceId = sMiuiUnlockScreenHourDigital2DarkResId.get(hourDigital);
        }
        else {
            resourceId = sMiuiUnlockScreenHourDigital2ResId.get(hourDigital);
        }
        return resourceId;
    }

    private int getMinuteDigitalResource(int minuteDigital) {
        int resourceId = 0;
        if (!mLightColorMode) {
            resourceId = sMiuiUnlockScreenMinuteDigital2DarkResId.get(minuteDigital);
        }
        else {
            resourceId = sMiuiUnlockScreenMinuteDigital2ResId.get(minuteDigital);
        }
        return resourceId;
    }

    /**
     * Used by the broadcast receiver; it leaves forceReload off, so only changed digits are
     * redrawn.
     */
    private void updateTime(boolean withAnim) {
        updateTime(withAnim, false);
    }

    public void updateTime(boolean withAnim, boolean forceReload) {
        Animation inAnimation = null;
        Animation outAnimation = null;
        if (withAnim) {
            // The outgoing digit turns 0 to -90 degrees over 500 ms, edge-on by the end, and the
            // incoming one waits 500 ms and turns from 270 to 360, so the old digit flips away
            // before the new one flips in, 1000 ms in all. Without animation both stay null, and
            // the switchers swap images instantly.
            outAnimation = new TimeDigitalRotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            outAnimation.setDuration(500);
            inAnimation = new TimeDigitalRotateAnimation(270, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            inAnimation.setDuration(500);
            inAnimation.setStartOffset(500);
        }

        // The same two animation objects are shared by all four switchers, so every changed digit
        // flips in step.
        mFirstDigital.setInAnimation(inAnimation);
        mFirstDigital.setOutAnimation(outAnimation);
        mSecondDigital.setInAnimation(inAnimation);
        mSecondDigital.setOutAnimation(outAnimation);
        mThirdDigital.setInAnimation(inAnimation);
        mThirdDigital.setOutAnimation(outAnimation);
        mFouthDigital.setInAnimation(inAnimation);
        mFouthDigital.setOutAnimation(outAnimation);

        // The current time is read on every call, so any caller, broadcast-driven or not, shows
        // the present minute.
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // 12-hour conversion: 13 to 23 become 1 to 11, midnight 0 becomes 12 and noon stays 12.
        // For 23:07 this gives hour 11, so the digits are 1, 1, 0, 7; in 24-hour mode they would
        // be 2, 3, 0, 7.
        if (!m24HourFormat && hour > 12) {
            hour -= 12;
        }
        if (!m24HourFormat && hour == 0) {
            hour = 12;
        }
        int minute = mCalendar.get(Calendar.MINUTE);

        // Each digit is redrawn only when its value differs from the cached one, or on
        // forceReload; the cache is updated right after, so the next call compares with what is
        // now on screen.
        if (mFirstDigitalValue != hour / 10 || forceReload) {
            int hourFirstDigital = hour / 10;
            int resourceId = 0;
            // A leading hour digit of 1 uses its own drawable in each color set, while leading
            // digits 0 and 2 use the ordinary hour glyphs; in 12-hour mode the leading digit is
            // only ever 0 or 1.
            if (hourFirstDigital == 1) {
                if (!mLightColorMode) {
                    resourceId = R.drawable.miui_lock_screen_hour_first_1_dark;
                }
                else {
                    resourceId = R.drawable.miui_lock_screen_hour_first_1;
                }
            }
            else {
                resourceId = getHourDigitalResource(hourFirstDigital);
            }
            mFirstDigital.setImageResource(resourceId);
            mFirstDigitalValue = hourFirstDigital;
        }
        if (mSecondDigitalValue != hour % 10 || forceReload) {
            int hourSecondDigital = hour % 10;
            mSecondDigital.setImageResource(getHourDigitalResource(hourSecondDigital));
            mSecondDigitalValue = hourSecondDigital;
        }
        if (mThirdDigitalValue != minute / 10 || forceReload) {
            int minuteFirstDigital = minute / 10;
            mThirdDigital.setImageResource(getMinuteDigitalResource(minuteFirstDigital));
            mThirdDigitalValue = minuteFirstDigital;
        }
        if (mFouthDigitalValue != minute % 10 || forceReload) {
            int minuteSecondDigital = minute % 10;
            mFouthDigital.setImageResource(getMinuteDigitalResource(minuteSecondDigital));
            mFouthDigitalValue = minuteSecondDigital;
        }

        // The date pattern comes from a string resource chosen by the 12/24-hour setting and is
        // expanded by DateFormat.format against the calendar just updated above.
        int format = m24HourFormat ? R.string.lock_screen_date : R.string.lock_screen_date_12;
        CharSequence dateString = DateFormat.format(getContext().getString(format), mCalendar);
        mDate.setText(dateString);
    }

    public void updateBatteryInfoAndDate() {
        // The battery line shows at once and the date hides; clearing running animations and
        // removing any pending transition before posting a new one means repeated calls restart
        // the 2000 ms wait instead of queueing several transitions.
        if (mShowBatteryInfo) {
            mDate.setVisibility(View.INVISIBLE);
            mBatteryInfo.setVisibility(View.VISIBLE);
            mDate.clearAnimation();
            mBatteryInfo.clearAnimation();
            mBatteryInfo.removeCallbacks(mBatteryInfoAndDateTransition);
            mBatteryInfo.postDelayed(mBatteryInfoAndDateTransition, 2000);
        } else {
            // With battery info off, the date is shown straight away and no transition is posted.
            mDate.setVisibility(View.VISIBLE);
            mBatteryInfo.setVisibility(View.INVISIBLE);
        }
    }

    private void updateBatteryLevelText(boolean plugged, boolean charged, int level) {
    }
}
