/*
 * Shows a full-screen view above the lock screen while charging, with a clock over a wallpaper
 * cover taken from the first entry of a JSON list in the launching intent's "WallpaperData" extra.
 * onCreate and onNewIntent parse that list in getWallpaperData, then updateFrontCoverProp
 * normalises it through adjustWallpapers and binds the first entry to the cover and the play
 * button. Touches on the cover drag the clock upward through the GestureDetector and scroll(). On
 * release, a drag past a fifth of the screen height runs the exit animation, unlocks and finishes;
 * a shorter drag bounces the clock back to rest. Pausing while the screen is on finishes the
 * activity.
 */
package com.galtanix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.common.statistics.XiaomiStatistics;
import com.pritenor.video.framework.FrameworkApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargingActivity extends Activity {

    private static final String TAG = "ChargingActivity";

    protected View mChargingLayout;

    protected FrontCoverView mFrontCoverView;

    protected UnlockContainer mUnlockContainer;

    protected MiuiUnlockScreenDigitalClock mDigitalClock;

    protected View vContainer;

    protected UnlockContainerClickListener mUnlockListener = new UnlockContainerClickListener();

    /**
     * The bounce first pushes the view out with deceleration over 150 ms, then returns it to rest
     * with a bounce over the 400 ms of the next constant.
     */
    private static final int BOUNCE_ANIMATION_FIRST_PHASE_DURATION = 150;

    private static final int BOUNCE_ANIMATION_SECOND_PHASE_DURATION = 400;

    private ViewConfiguration mViewConfiguration;

    private ImageView mUpArrow;

    private TextView mUnlockHintTextView;

    private ImageView mPlayButton;

    /**
     * Set true when a bounce starts and cleared when its second phase ends.
     */
    private boolean mInAnimating = false;

    private float mInitialTouchY;

    /**
     * True from ACTION_UP or ACTION_CANCEL until the next ACTION_DOWN; the touch listener runs its
     * unlock-or-bounce decision only while this is set.
     */
    boolean isTouchEnd = false;

    GestureDetector mGestureDetector;

    /**
     * Display height in pixels, read once in onCreate. It sets both drag thresholds: for a height
     * of 1920, releasing past 1920 / 5 = 384 px unlocks, and a shorter drag bounces by 1920 / 30 =
     * 64 px.
     */
    int mHeight;

    final String ACTION_REQUEST_LOCKSCREEN_WALLPAPER = "android.miui.REQUEST_LOCKSCREEN_WALLPAPER";

    /**
     * Replaced by every getWallpaperData call, and null when the intent carries no "WallpaperData"
     * extra, because Gson returns null for null input.
     */
    private List<WallpaperInfo> mWallpaperInfoList = new ArrayList();

    /**
     * elapsedRealtime of the last enter animation; onResume compares against it so quick resumes
     * don't replay the animation.
     */
    private long mLastTimeOfScreenOnAnimation = 0;

    /**
     * The entry whose actions the play button runs; updateFrontCoverProp points it at the first
     * list entry.
     */
    private WallpaperInfo mInfo = new WallpaperInfo();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Statistics are set up here only when the helper's flag reports they have not been set up
        // yet.
        if (XiaomiStatistics.initialed == false) {
            UIStatistics.init(getApplication());
        }
        // Parsing happens before the layout exists; binding the data to views waits for
        // updateFrontCoverProp below, after every findViewById has run.
        getWallpaperData(getIntent());

        // These two window settings let the activity draw above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

        setContentView(R.layout.charging_activity);

        // Content is laid out under the status and navigation bars so the cover fills the whole
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mChargingLayout = findViewById(R.id.charging_layout);

        mFrontCoverView = (FrontCoverView) findViewById(R.id.lock_screen_view);

        vContainer = findViewById(R.id.v_container);

        mUnlockContainer = (UnlockContainer) findViewById(R.id.unLock_container);

        mUpArrow = (ImageView) findViewById(R.id.miui_porch_keyguard_up_arrow_id);

        mUnlockHintTextView = (TextView) findViewById(R.id.miui_porch_keyguard_hint_text_id);

        mUnlockContainer.setOnClickListener(mUnlockListener);

        vContainer.setVisibility(View.GONE);

        mDigitalClock = (MiuiUnlockScreenDigitalClock) findViewById(
                R.id.lock_screen_digital_clock);

        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The detector turns drag events on the cover into onScroll calls, which move the clock
        // through scroll().
        mGestureDetector = new GestureDetector(mFrontCoverView.getContext(), mGestureListener);

        mHeight = wm.getDefaultDisplay().getHeight();

        // The listener runs its own release logic first, then hands each event to the detector.
        mFrontCoverView.setOnTouchListener(mOnTouchListener);

        mPlayButton = (ImageView) findViewById(R.id.play_button);

        disableStatusBarClock(true);

        // This must follow the view lookups above because it writes to the cover, the clock and
        // the play button.
        updateFrontCoverProp();

        updateColorByWallpaper();

    }

    /**
     * Adds FLAG_FULLSCREEN, which hides the status bar and its clock while this window is shown.
     */
    public void disableStatusBarClock(boolean disable) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume: ");
        UIStatistics.atActivtyResume(getActivity(), "充电锁屏");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Clears any translation left over from an unfinished drag so the clock starts at rest.
        mDigitalClock.setTranslationY(0);

        // Example: resumes at 10000 ms and 11000 ms differ by 1000, which is not above 1500, so
        // the second one plays nothing; a resume at 12000 ms differs by 2000 and plays again.
        // Because the stamp starts at 0, the first resume plays once the device has been up for
        // more than 1.5 s.
        if (SystemClock.elapsedRealtime() - mLastTimeOfScreenOnAnimation > 1500) {
            mLastTimeOfScreenOnAnimation = SystemClock.elapsedRealtime();
            startEnterAnimation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch carries a fresh wallpaper list, which is parsed and bound again to the
        // existing views.
        getWallpaperData(intent);

        if (mFrontCoverView != null) {
            updateFrontCoverProp();
        }
    }

    @Override
    protected void onDestroy() {
        disableStatusBarClock(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"onPause: ");
        UIStatistics.atActivtyPause(getActivity(), "充电锁屏");

        // Pausing with the screen on ends the activity. Pausing because the screen turned off
        // leaves it in place, so it can show again on the next resume.
        if (PowerInfoManager.getInstance().isScreenOn()) {
            finish();
        }
    }

    /**
     * Inside anonymous classes `this` means the inner object, so the statistics calls and the
     * runnable that loads animations use this method to get the activity.
     */
    protected Activity getActivity() {
        return this;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouchEnd = true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mInitialTouchY = event.getRawY();
                isTouchEnd = false;
            }

            mViewConfiguration = ViewConfiguration.get(getApplicationContext());
            int distance = mViewConfiguration.getScaledTouchSlop();
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float deltaY = event.getRawY() + distance;
                float k = (float) Math.sqrt((deltaY / mInitialTouchY));
                deltaY = k * mInitialTouchY;
            }

            // Runs only on release. Example with mHeight 1920: a clock translated to -400 gives
            // 400 > 384, so the exit animation runs, then the system lock screen is unlocked and
            // the activity finishes. At -300 the clock bounces instead. The bounce animator starts
            // from 0, so the clock snaps back to rest before its small hop.
            if (((int) -(mDigitalClock.getTranslationY())) > (mHeight / 5) && isTouchEnd) {
                startExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        MiFGEnvironment.getInstance().unlockSystemLockscreenAccordingLockStyle();
                        finishCurrentActivity();
                    }
                });
                // The release that triggers unlocking is consumed here and never reaches the
                // gesture detector.
                return true;
            } else if (((int) -(mDigitalClock.getTranslationY())) <= (mHeight / 5) && isTouchEnd) {
                startViewBounceAnimation(mDigitalClock, mHeight / 30, true);
            }

            // All other events, including a release that leads to a bounce, feed the detector so
            // drags keep calling scroll().
            mGestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scroll(e1, e2, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // Returning true consumes single taps on the cover.
            return true;
        }
    };

    /**
     * Runs two chained ObjectAnimators on the chosen translation property. The first goes from 0
     * to minus totalMovementDistance over 150 ms with deceleration. Its end listener then starts
     * the second, which bounces from that offset back to 0 over 400 ms. A positive distance moves
     * the view up on Y or left on X.
     */
    private void startViewBounceAnimation(final View view, int totalMovementDistance, boolean isOnY) {
        final Property translationProperty = isOnY ? View.TRANSLATION_Y : View.TRANSLATION_X;
        final float translation = totalMovementDistance * -1;
        final Animator secondPhase = ObjectAnimator.ofFloat(view, translationProperty, translation,
                0);
        secondPhase.setDuration(BOUNCE_ANIMATION_SECOND_PHASE_DURATION);
        final Interpolator decelerateInterpolator = new DecelerateInterpolator();
        final Interpolator bounceInterpolator = new BounceInterpolator();
        secondPhase.setInterpolator(bounceInterpolator);
        secondPhase.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mInAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        Animator firstPhase = ObjectAnimator.ofFloat(view, translationProperty, 0, translation);
        firstPhase.setDuration(BOUNCE_ANIMATION_FIRST_PHASE_DURATION);
        firstPhase.setInterpolator(decelerateInterpolator);
        firstPhase.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The second phase starts only when the first ends, so it always begins from the
                // offset the first phase reached.
                secondPhase.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        mInAnimating = true;

        firstPhase.start();

    }

    /**
     * The detector's distanceY is the previous Y minus the current Y, so it is positive when the
     * finger moves up; subtracting it moves the clock up with the finger. Any downward movement
     * first resets the clock to 0, and the clamp below then removes any positive offset. Example:
     * at -100 with distanceY 20 the clock goes to -120. At -100 with distanceY -5 it becomes 0,
     * then 5, then is clamped back to 0. The clock therefore never sits below its resting place.
     */
    public void scroll(MotionEvent e1,
                       MotionEvent e2, float distanceX, float distanceY) {
        if (distanceY < 0) {
            mDigitalClock.setTranslationY(0);
        }
        mDigitalClock.setTranslationY(mDigitalClock.getTranslationY() - distanceY);
        if (((int) mDigitalClock.getTranslationY()) > 0) {
            mDigitalClock.setTranslationY(0);
        }

    }

    /**
     * Starts the container's loading animation, slides the hint text down by twice its own height
     * over 500 ms, and fades the clock to transparent while shrinking it to 90% about its centre
     * over 600 ms. Both animations keep their final state because of setFillAfter. The runnable
     * that unlocks and finishes runs only when the clock animation ends.
     */
    private void startExitAnimation(final Runnable finalRunnable) {
        mUnlockContainer.startLoadingAnim();

        final Animation miuiPorchKeyguardUpArrowAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 2);
        miuiPorchKeyguardUpArrowAnim.setDuration(500);
        miuiPorchKeyguardUpArrowAnim.setFillAfter(true);

        mUnlockHintTextView.startAnimation(miuiPorchKeyguardUpArrowAnim);

        AnimationSet lockscreenViewAnim = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        lockscreenViewAnim.addAnimation(alphaAnimation);
        lockscreenViewAnim.addAnimation(scaleAnimation);
        lockscreenViewAnim.setDuration(600);
        lockscreenViewAnim.setFillAfter(true);
        lockscreenViewAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        lockscreenViewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (finalRunnable != null) {
                    finalRunnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mDigitalClock.startAnimation(lockscreenViewAnim);
    }

    /**
     * Fades the up arrow out while moving it up by twice its own height over 500 ms, then sets it
     * to GONE. The hint text fades in and slides up from twice its height below its place,
     * starting 200 ms later, and is made VISIBLE when that animation ends.
     */
    private Runnable mArrowAndHintTextRunnable = new Runnable() {
        @Override
        public void run() {
            Animation upArrowFadeout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            Animation hintFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

            // move up arrow upwards
            TranslateAnimation upArrowTranslateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -2);

            // move hint text to original place
            TranslateAnimation hintTextTranslateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 2,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);

            // set up animation
            AnimationSet upArrowAnimationSet = new AnimationSet(true);
            AnimationSet hintTextAnimationSet = new AnimationSet(true);

            // add animation overlap
            upArrowAnimationSet.addAnimation(upArrowFadeout);
            upArrowAnimationSet.addAnimation(upArrowTranslateAnimation);
            hintTextAnimationSet.addAnimation(hintFadeIn);
            hintTextAnimationSet.addAnimation(hintTextTranslateAnimation);

            // set up duration
            upArrowAnimationSet.setDuration(500);
            hintTextAnimationSet.setDuration(500);

            // add start offset
            hintTextAnimationSet.setStartOffset(200);

            upArrowAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mUpArrow.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            hintTextAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mUnlockHintTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // start animation
            mUpArrow.startAnimation(upArrowAnimationSet);
            mUnlockHintTextView.startAnimation(hintTextAnimationSet);
        }
    };

    /**
     * The whole sequence spans 600 ms of clock scaling, the 800 ms post delay, the 200 ms hint
     * offset and the 500 ms hint animation, so the hint settles at 800 + 200 + 500 = 1500 ms. That
     * matches the window onResume uses to skip replays.
     */
    private void startEnterAnimation() {
        // set up hint text invisible until time-up text
        // fade into approximately the same place
        mUnlockHintTextView.setVisibility(View.GONE);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        mDigitalClock.startAnimation(scaleAnimation);

        // Because onResume runs on the main thread, this Handler posts to the main looper, which
        // the view animations in the runnable need.
        new Handler().postDelayed(mArrowAndHintTextRunnable, 800);
    }

    private void updateColorByWallpaper() {
        mUpArrow.setImageResource(R.drawable.lock_screen_up_arrow);
    }

    /**
     * A tap sends the same keyguard broadcast action that getWallpaperData sends, opens the link
     * createLinkHost builds from "Setting" using the application context, and then finishes with a
     * fade.
     */
    class UnlockContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            sendBroadcast(new Intent("xiaomi.intent.action.SHOW_SECURE_KEYGUARD"));

            String notificationUrl = VEntitys.createLinkHost("Setting");
            VUtils.getInstance().openLink(FrameworkApplication.getAppContext(),
                    notificationUrl, null, null, null, 0);

            finishCurrentActivity();

        }
    }

    /**
     * overridePendingTransition must come right after finish: it shows no enter animation and the
     * system fade-out for this window.
     */
    protected void finishCurrentActivity() {
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void setFrontCover(String wallpaperUri) {
        mFrontCoverView.setWallPaperUrl(wallpaperUri);
    }

    /**
     * Normalises each entry in place. A null or empty list does nothing, and null entries are
     * skipped. The four default colours are parsed once and cached by their hex strings, so
     * entries that repeat a colour string do not parse it again.
     */
    public final void adjustWallpapers(List<WallpaperInfo> infoList) {

        if (infoList != null && infoList.size() != 0) {
            HashMap<String, Integer> colorsCache = new HashMap();

            int titleColor = Color.parseColor("#ffffffff");
            colorsCache.put("#ffffffff", titleColor);
            int contentColor = Color.parseColor("#d8ffffff");
            colorsCache.put("#d8ffffff", contentColor);
            int cpColor = Color.parseColor("#59ffffff");
            colorsCache.put("#59ffffff", cpColor);
            int fromColor = Color.parseColor("#80ffffff");
            colorsCache.put("#80ffffff", fromColor);

            for (WallpaperInfo info : infoList) {
                if (info == null) {
                    continue;
                }

                // Adds the © prefix once: "Foo" becomes "©Foo", and "©Foo" stays as it is.
                if (info.cp != null && info.cp.length() > 0 && !info.cp.startsWith("©")) {
                    info.cp = "©" + info.cp;
                }

                // Example: "a\r\nb" becomes "ab", so the text shows on a single line.
                if (info.content != null && info.content.length() > 0) {
                    // remove \r\n
                    info.content = info.content.replaceAll("\r", "");
                    info.content = info.content.replaceAll("\n", "");
                }

                if (info.landingPageUrl != null && info.landingPageUrl.length() > 0) {
                    info.setIsAd();
                }

                // Defaults are assigned before any override, so entries that stop early below
                // (ads, or entries with an empty ex) keep these colours.
                info.titleColorValue = titleColor;
                info.contentColorValue = contentColor;
                info.cpColorValue = cpColor;
                info.fromColorValue = fromColor;

                // set Ad flag base on content provider authority
                if ("com.xiaomi.ad.LockScreenAdProvider".equalsIgnoreCase(info.authority)) {
                    info.setIsAd();
                    info.albumId = "ad";
                    info.supportLike = false;
                }

                // Only non-ad entries with a non-empty ex reach the JSON parsing below.
                if (info.isAd() || info.ex == null || info.ex.length() == 0) {
                    continue;
                }

                // Malformed JSON makes Gson throw, and nothing here catches it, so the loop stops
                // for all remaining entries.
                ExtWallpaperInfo exInfo = mGson.fromJson(info.ex,
                        new TypeToken<ExtWallpaperInfo>() {
                        }.getType());
                if (exInfo == null) {
                    continue;
                }

                String titleColorStr = exInfo.getTitleColor();
                String contentColorStr = exInfo.getContentColor();
                String cpColorStr = exInfo.getWaterMarkColor();
                String fromColorStr = exInfo.getShareSourceColor();

                // Each colour string comes from the cache or from Color.parseColor, which throws
                // IllegalArgumentException on strings it cannot parse. Example: "#ffffffff" hits
                // the default entry cached above.
                if (titleColorStr != null && titleColorStr.length() > 0) {
                    Integer cachedColorValue = colorsCache.get(titleColorStr);
                    if (cachedColorValue != null) {
                        info.titleColorValue = cachedColorValue;
                    } else {
                        info.titleColorValue = Color.parseColor(titleColorStr);
                        colorsCache.put(titleColorStr, info.titleColorValue);
                    }
                }
                if (contentColorStr != null && contentColorStr.length() > 0) {
                    Integer cachedColorValue = colorsCache.get(contentColorStr);
                    if (cachedColorValue != null) {
                        info.contentColorValue = cachedColorValue;
                    } else {
                        info.contentColorValue = Color.parseColor(contentColorStr);
                        colorsCache.put(contentColorStr, info.contentColorValue);
                    }
                }
                if (cpColorStr != null && cpColorStr.length() > 0) {
                    Integer cachedColorValue = colorsCache.get(cpColorStr);
                    if (cachedColorValue != null) {
                        info.cpColorValue = cachedColorValue;
                    } else {
                        info.cpColorValue = Color.parseColor(cpColorStr);
                        colorsCache.put(cpColorStr, info.cpColorValue);
                    }
                }
                if (fromColorStr != null && fromColorStr.length() > 0) {
                    Integer cachedColorValue = colorsCache.get(fromColorStr);
                    if (cachedColorValue != null) {
                        info.fromColorValue = cachedColorValue;
                    } else {
                        info.fromColorValue = Color.parseColor(fromColorStr);
                        colorsCache.put(fromColorStr, info.fromColorValue);
                    }
                }

                String albumId = exInfo.getAlbumId();
                if (albumId != null && albumId.length() > 0) {
                    info.albumId = albumId;
                }

                // The item_actions value is itself a JSON array string. It replaces the entry's
                // actions only when it parses to at least one ItemAction.
                String actionsStr = exInfo.getItemActions();
                if (actionsStr != null && actionsStr.length() > 0) {
                    ArrayList<ItemAction> actions = mGson.fromJson(actionsStr,
                            new TypeToken<ArrayList<ItemAction>>() {
                            }.getType());
                    if (actions != null && actions.size() > 0) {
                        info.actions = actions;
                    }
                }

                // Blank pieces are dropped, but kept pieces are not trimmed: "a, b,,c" gives ["a",
                // " b", "c"].
                String tagListStr = exInfo.getTags();
                if (tagListStr != null && tagListStr.length() > 0) {
                    String[] tags = null;
                    try {
                        tags = tagListStr.split(",");

                    } catch (Exception e) {
                    }

                    List<String> tagList = new ArrayList<String>();
                    if (tags != null) {
                        for (String tag : tags) {
                            if (tag != null && tag.trim().length() > 0) {
                                tagList.add(tag);
                            }
                        }
                    }
                    info.taglist = tagList;
                }

                // "1" maps to 1 and "2" maps to 2; anything else, including a missing key, maps to
                // 0.
                String linkType = exInfo.getLinkType();
                if ("1".equals(linkType)) {
                    info.linkType = 1;
                } else if ("2".equals(linkType)) {
                    info.linkType = 2;
                } else {
                    info.linkType = 0;
                }
            }

            colorsCache.clear();

        }
    }

    /**
     * Created when the activity object is constructed, so it is ready before onCreate calls
     * getWallpaperData.
     */
    private Gson mGson = new Gson();

    /**
     * Sends the keyguard broadcast on every call, including from onNewIntent. It then replaces the
     * whole list with the parsed extra. A missing extra leaves the list null, and malformed JSON
     * throws.
     */
    private void getWallpaperData(Intent intent) {
        sendBroadcast(new Intent(
                "xiaomi.intent.action.SHOW_SECURE_KEYGUARD"));
        String s = intent.getStringExtra("WallpaperData");
        Type type = new TypeToken<List<WallpaperInfo>>() {
        }.getType();
        mWallpaperInfoList = mGson.fromJson(s, type);
    }

    /**
     * After normalising, an empty or null list returns early; in that case the cover and the play
     * button keep their previous state and no play listener is set. Otherwise the first entry
     * drives the cover, the clock colour and the play button.
     */
    public void updateFrontCoverProp() {
        adjustWallpapers(mWallpaperInfoList);
        if (mWallpaperInfoList == null || mWallpaperInfoList.isEmpty()) {
            return;
        }
        setFrontCover(mWallpaperInfoList.get(0).wallpaperUri);
        mFrontCoverView.setWallpaperInfo(mWallpaperInfoList.get(0));
        mFrontCoverView.setPlayListener(mPlayerListener);
        processKeyguardWallpaper();

        mDigitalClock.updateColorByWallpaper(isTopLightColorMode());
        // ex is parsed again because adjustWallpapers skips ad entries. That means only this parse
        // decides whether the play button shows. A null ex parses to null, so the button is
        // hidden.
        mInfo = mWallpaperInfoList.get(0);
        Gson gson = new Gson();
        ExtWallpaperInfo wallpaperInfo = gson.fromJson(mInfo.ex,
                new TypeToken<ExtWallpaperInfo>() {
                }.getType());
        String actionsStr = wallpaperInfo != null ? wallpaperInfo.getItemActions() : null;
        // A non-empty action array shows the button, while "[]", a null string or an empty string
        // hides it.
        if (actionsStr != null && actionsStr.length() > 0) {
            ArrayList<ItemAction> actions = gson.fromJson(actionsStr,
                    new TypeToken<ArrayList<ItemAction>>() {
                    }.getType());

            if (actions != null && actions.size() > 0) {
                mInfo.actions = actions;
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.GONE);
            }
        } else if (TextUtils.isEmpty(actionsStr)) {
            mPlayButton.setVisibility(View.GONE);
        }
        // The listener is attached in every case; with no actions, a click only finishes the
        // activity.
        mPlayButton.setOnClickListener(mPlayerListener);
    }

    /**
     * Runs the current entry's actions if it has any, catches and prints any exception they throw,
     * and finishes in every case. The same listener is handed to the cover as its play listener.
     */
    View.OnClickListener mPlayerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (mInfo != null && mInfo.actions != null) {
                    SuperActionUtils.execute(v.getContext(), mInfo.actions);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finishCurrentActivity();
        }
    };

    boolean previewSchedulerRunning = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While previewSchedulerRunning is false, BACK is consumed, so it cannot dismiss this
        // screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && previewSchedulerRunning == false) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the inverse of mLightKeyguardWallpaperTop, which is true while that field keeps its
     * default of false; the clock reads it to choose its colours.
     */
    public boolean isTopLightColorMode() {
        return !mLightKeyguardWallpaperTop;
    }

    boolean mLightKeyguardWallpaperTop = false;

    private void processKeyguardWallpaper() {

    }
}
