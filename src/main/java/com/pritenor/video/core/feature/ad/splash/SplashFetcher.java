/*
 * Decides when a launch splash is shown as the app returns to the foreground, and drives two kinds
 * of splash: the system splash ad SDK and the app's own image splash. The app's own splash is
 * shown either as an overlay on the main tab activity or as a separate activity. A single cached
 * app-status listener records background and foreground times, and showSplashIfNecessary compares
 * the elapsed time with a configured interval before calling showSplash. Static state links the
 * flows: showing flags, a weakly held default splash view, weakly held dismiss listeners, a target
 * view's screen rect and the ad SDK's transition key. notifySplashDismiss resets all of that
 * state, and the log and report helpers send tracking events.
 */
package com.pritenor.video.core.feature.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.launcher.SplashEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.statistics.BaseLogger;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.miui.msa.api.SplashSdkConfig;
import com.miui.msa.api.SystemSplashAd;
import com.miui.systemAdSolution.splashAd.IAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SplashFetcher {
    /**
     * Set true by showSplash and reset by both notify methods; isShowing returns it, and the
     * overlay's countdown and jump callbacks do nothing while it is false.
     */
    public static boolean sIsShowingSlpash = false;
    /**
     * Set only when the system SDK reports a loaded ad; cleared with the other two flags on
     * dismiss or click.
     */
    public static boolean sIsShowingAdSplash = false;
    /**
     * Set when the app's own splash is launched, whether as an overlay or as an activity.
     */
    public static boolean sIsShowingVideoSplash = false;

    public static final String IS_SHOW_SPLASH = "show_splash";
    /**
     * Value passed as splashType to the log methods to select the branch that adds link parameters
     * built from the target.
     */
    public static final String TYPE_NAME_OP = "op";
    /**
     * Value passed as splashType for the system ad branch, which logs only the name and no target.
     */
    public static final String TYPE_NAME_SYSYEM = "ad";

    private static final String TAG = "Splash-Fetcher";
    /**
     * 3 minutes in milliseconds (180000), used when the server gives no positive interval.
     */
    private static final long DEFAULT_SHOW_TIME_INTERVAL = 1000L * 60L * 3;

    /**
     * Settings key under which the serialized SplashEntity from the server is stored and later
     * read back by getCachedAd.
     */
    private static final String ORM_KEY_AD_NEXT_AD = "ORM_KEY_AD_NEXT_AD";

    /**
     * Weak so that a default splash view belonging to a destroyed activity is not kept alive by
     * this static field.
     */
    private static WeakReference<View> mWeakSplashView;

    /**
     * Time of the last foreground or background transition in ms; the interval check measures from
     * this value.
     */
    private static long onLastAppForegroundTime;
    /**
     * Minimum gap in ms between splashes; 0 means it has not yet been computed.
     */
    private static long sIntervalShow;

    /**
     * Cached lazily so that init and destroy pass the same instance to add and unregister.
     */
    private static FrameworkApplication.OnAppStatusChangedListener mOnAppStatusChangedListener;

    /**
     * Held weakly so that screens registering here are not leaked; the whole list is cleared after
     * every dismiss or splash click, so listeners last for one splash only.
     */
    private static List<WeakReference<OnSplashDismissListener>> sOnSplashDissmissListenerList = new ArrayList<>();

    /**
     * Screen bounds of the view given to setView, used as the target of the system ad's transition
     * animation.
     */
    private static Rect sRect;
    /**
     * Transition key from the ad SDK; non-null from onTransitionAdLoaded until a click, skip or
     * dismiss clears it.
     */
    private static String mSplashAd;

    /**
     * Registers the shared status listener, so foreground and background events start driving
     * splash decisions.
     */
    public static void init() {
        FrameworkApplication.addAppStatusChangedListener(getOnAppStatusChangedListener());
    }

    /**
     * Tells the system splash SDK not to show its own default image, so only this class's default
     * splash view appears.
     */
    private static void closeDefaultSplashInSystemAd() {
        SplashSdkConfig splashSdkConfig = new SplashSdkConfig();
        splashSdkConfig.isShowDefaultImage = false;
        SystemSplashAd.setSplashConfig(FrameworkApplication.getAppContext(), splashSdkConfig);
    }

    /**
     * Applies the configuration, then chooses one of three cases: the declaration is needed but
     * not accepted, so only the default splash is hidden; the caller skips the check, so the
     * splash is shown; or the elapsed time since the last transition exceeds the interval.
     */
    public static void showSplashIfNecessary(Activity activity, boolean skipNeedAccept, boolean force) {
        closeDefaultSplashInSystemAd();

        // Computed once: the server value is in minutes, so 5 gives 5*1000*60 = 300000 ms, while 0
        // or a negative value gives the 180000 ms default. Because both results are positive, this
        // block never runs again.
        if (sIntervalShow <= 0) {
            long serverConf = Settings.getBootAdInterval(activity);
            LogUtils.d(TAG, "server config = " + serverConf);
            sIntervalShow = serverConf > 0 ? serverConf * 1000L * 60 : DEFAULT_SHOW_TIME_INTERVAL;
        }

        LogUtils.d(TAG, "showSplashIfNecessary: activity = " + activity + "; isForce = " + skipNeedAccept + "; onTime = " + System.currentTimeMillis() + "; interval = " + sIntervalShow);

        if (!Settings.isUserDeclarationAccepted(activity) && AppMagicConfig.NEED_ACCEPT_DECLARATION) {
            removeDefaultSplash(activity);
        } else if (skipNeedAccept) {
            showSplash(activity);
        } else if (System.currentTimeMillis() - onLastAppForegroundTime > sIntervalShow) {
            showSplash(activity);
        }

        // Updated in every case, so the next check measures from this call even when no splash was
        // shown.
        onLastAppForegroundTime = System.currentTimeMillis();
    }

    /**
     * Shorthand that passes false as the third argument.
     */
    public static void showSplashIfNecessary(Activity activity, boolean isForce) {
        showSplashIfNecessary(activity, isForce, false);
    }

    /**
     * Lets callers restart the interval, which postpones the next splash by a full interval.
     */
    public static void updateSplashTime() {
        onLastAppForegroundTime = System.currentTimeMillis();
    }

    public static boolean isShowing() {
        return sIsShowingSlpash;
    }

    /**
     * Ignores null and any listener already registered, compared by identity, so a listener is
     * never called twice per event.
     */
    public static void addOnSplashDismissListener(OnSplashDismissListener onSplashDissmissListener) {
        if (onSplashDissmissListener == null) return;

        for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
            OnSplashDismissListener dismissListener = dismissListenerWeakReference.get();
            if (dismissListener == onSplashDissmissListener) {
                return;
            }
        }

        sOnSplashDissmissListenerList.add(new WeakReference<>(onSplashDissmissListener));

        // Replays a transition key that arrived before this listener registered, so late
        // registrants still receive onTransitionLoaded.
        if (onSplashDissmissListener instanceof OnSplashListener && !TextUtils.isEmpty(mSplashAd)) {
            ((OnSplashListener) onSplashDissmissListener).onTransitionLoaded(mSplashAd);
        }
    }

    /**
     * Removes the matching weak entry if one exists. A null argument matches an entry whose
     * listener has been collected, so that stale entry is removed instead.
     */
    public static void unRegisterOnSplashDismissListener(OnSplashDismissListener onDismissListener) {
        WeakReference<OnSplashDismissListener> needRemovedRef = null;

        if (sOnSplashDissmissListenerList != null) {
            for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
                OnSplashDismissListener dismissListener = dismissListenerWeakReference.get();
                if (dismissListener == onDismissListener) {
                    needRemovedRef = dismissListenerWeakReference;
                }
            }
        }

        if (needRemovedRef != null) {
            sOnSplashDissmissListenerList.remove(needRemovedRef);
        }
    }

    /**
     * Records the view's on-screen rect only while no transition key has arrived, so a rect
     * already passed to the SDK is not replaced.
     */
    public static void setView(Context context, View viewById) {
        if (viewById == null) return;
        int[] location = new int[2];
        viewById.getLocationOnScreen(location);
        LogUtils.d(TAG, "setView : " + location);
        if (TextUtils.isEmpty(mSplashAd)) {
            // Example: a view at (0, 200) with size 1080x600 gives Rect(0, 200, 1080, 800).
            sRect = new Rect(location[0], location[1], location[0] + viewById.getWidth(), location[1] + viewById.getHeight());
        }
    }

    /**
     * Shared end of every dismissal: it clears the flags, removes any overlay and calls onDismiss
     * on each live listener. It then drops the transition key, the rect and all listeners, so the
     * next splash starts from empty state.
     */
    public static void notifySplashDismiss(Activity activity) {
        LogUtils.d(TAG, "notifySplashDismiss : " + sOnSplashDissmissListenerList.size());
        sIsShowingSlpash = false;
        sIsShowingAdSplash = false;
        sIsShowingVideoSplash = false;

        clearUISplash(activity);

        for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
            OnSplashDismissListener dismissListener = dismissListenerWeakReference.get();
            if (dismissListener != null) {
                LogUtils.d(TAG, dismissListener + "onDismiss");
                dismissListener.onDismiss();
            }
        }

        mSplashAd = null;
        sRect = null;
        sOnSplashDissmissListenerList.clear();

        // Runs after the listeners are told, so the named UI action follows the splash instead of
        // overlapping it.
        DataUtils.getInstance().runUIAction("com.pritenor.video.feed_channel_show_update_dialog", 0, null);
    }

    /**
     * Same flag reset as a dismiss, but it calls onClick and keeps the transition key and rect. It
     * leaves the overlay in place; the image-click handler removes it later.
     */
    private static void notifySplashClick() {
        LogUtils.d(TAG, "notifySplashClick : " + sOnSplashDissmissListenerList.size());
        sIsShowingSlpash = false;
        sIsShowingAdSplash = false;
        sIsShowingVideoSplash = false;

        for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
            if (dismissListenerWeakReference.get() != null) {
                dismissListenerWeakReference.get().onClick();
            }
        }
        // Clearing here means a later dismiss of the same splash reaches no listeners.
        sOnSplashDissmissListenerList.clear();
    }

    /**
     * Removes at most one overlay, the first UISplash child of the content view; it does nothing
     * for a finishing or destroyed activity, where view changes are pointless.
     */
    private static void clearUISplash(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView == null) return;
        int childCount = rootView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = rootView.getChildAt(i);
            if (childAt instanceof UISplash) {
                rootView.removeView(childAt);
                // showAsView never adds a second overlay, so one removal is enough.
                return;
            }
        }
    }

    /**
     * Drops every registered listener without notifying any of them.
     */
    public static void clearSplashDissmissListener() {
        sOnSplashDissmissListenerList.clear();
    }

    private static void showSplash(Activity activity) {
        showSplash(activity, false);
    }

    /**
     * Marks the splash as showing. When a navigation bar is shown, it reveals the default splash
     * view and waits 1000 ms; otherwise the delay is 0. After the delay, the posted task hides the
     * default view and runs the full dismiss.
     */
    private static void showSplash(final Activity activity, boolean ignore) {
        sIsShowingSlpash = true;

        int delayShowDefaultSplashTime = 0;

        if (DeviceUtils.checkNavigationBarShow(activity)) {
            delayShowDefaultSplashTime = 1000;
            showDefaultSplash(activity);
        }

        AsyncTaskUtils.runOnUIHandler(() -> {
            removeDefaultSplash(activity);
            notifySplashDismiss(activity);
        }, delayShowDefaultSplashTime);
    }

    /**
     * Event open_win_show. For op, the target's link parameters are merged with name and target;
     * for ad, only the name is sent; any other type logs nothing.
     */
    public static void logSplashShow(String splashType, String target) {
        if (splashType.equals(TYPE_NAME_OP)) {
            LinkEntity linkEntity = new LinkEntity(target);
            Map<String, Object> params = BaseLogger.getLinkExtMap(linkEntity);
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("event_key", "open_win_show");
            params.put("name", splashType);
            params.put("target", target);
            params.put("statver", "F3");
            TrackerUtils.trackBusiness(params);
        } else if (splashType.equals(TYPE_NAME_SYSYEM)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("event_key", "open_win_show");
            params.put("name", splashType);
            params.put("statver", "F3");
            TrackerUtils.trackBusiness(params);
        }
    }

    /**
     * Same branching as logSplashShow, with event key open_win_click.
     */
    public static void logSplashClick(String splashType, String target) {
        if (splashType.equals(TYPE_NAME_OP)) {
            LinkEntity linkEntity = new LinkEntity(target);
            Map<String, Object> params = BaseLogger.getLinkExtMap(linkEntity);
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("event_key", "open_win_click");
            params.put("name", splashType);
            params.put("target", target);
            params.put("statver", "F3");
            TrackerUtils.trackBusiness(params);
        } else if (splashType.equals(TYPE_NAME_SYSYEM)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("event_key", "open_win_click");
            params.put("name", splashType);
            params.put("statver", "F3");
            TrackerUtils.trackBusiness(params);
        }
    }

    /**
     * Same branching as logSplashShow, with event key open_win_skip.
     */
    public static void logSplashSkip(String splashType, String target) {
        if (splashType.equals(TYPE_NAME_OP)) {
            LinkEntity linkEntity = new LinkEntity(target);
            Map<String, Object> params = BaseLogger.getLinkExtMap(linkEntity);
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("event_key", "open_win_skip");
            params.put("name", splashType);
            params.put("target", target);
            params.put("statver", "F3");
            TrackerUtils.trackBusiness(params);
        } else if (splashType.equals(TYPE_NAME_SYSYEM)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("event_key", "open_win_skip");
            params.put("name", splashType);
            params.put("statver", "F3");
            TrackerUtils.trackBusiness(params);
        }
    }

    private static boolean isSplashEntityEmpty(SplashEntity splshEntity) {
        // Treats a missing entity, a missing item list or an empty list as no splash.
        return splshEntity == null || splshEntity.itemList == null || splshEntity.itemList.size() <= 0;
    }

    private static SplashEntity getCachedAd() {
        // Reads the entity that getServerAdAndSave last stored and parses it with
        // SplashEntity.fromString.
        String nextAdString = VideoDataORM.getSettingStringValue(FrameworkApplication.getAppContext(), ORM_KEY_AD_NEXT_AD, "");
        LogUtils.d(TAG, "getCachedAd nextAdString = " + nextAdString);
        return SplashEntity.fromString(nextAdString);
    }

    /**
     * Runs asynchronously through the HTTP callback. The start time lets CReport compute the
     * request duration on success or failure.
     */
    private static void getServerAdAndSave(FetchServerAdCallback fetchServerAdCallback) {
        final long st = System.currentTimeMillis();
        CoreApi.get().getSplashEntity().enqueue(new HttpCallback<SplashEntity>() {
            @Override
            protected void onSuccess(Call<SplashEntity> call, Response<SplashEntity> response) {
                CReport.reportNetEnd(call, response, null, st);
                SplashEntity entity = response.body();
                // Stores the new response over the previous cache before the callback runs, so a
                // later getCachedAd sees this result.
                VideoDataORM.addSetting(FrameworkApplication.getAppContext(), ORM_KEY_AD_NEXT_AD, SplashEntity.toString(entity));
                // The callback is optional; a null callback still gets the cache update.
                if (fetchServerAdCallback != null) {
                    fetchServerAdCallback.onFetch(entity);
                }
            }

            @Override
            protected void onFail(Call<SplashEntity> call, HttpException e) {
                CReport.reportNetEnd(call, null, e, st);
                if (fetchServerAdCallback != null) {
                    fetchServerAdCallback.onError();
                }
            }
        });
    }

    /**
     * Chooses between the app's own splash and the system ad. With no settings, the own splash is
     * launched only if an image URL exists and ignore is false; otherwise only the default view is
     * hidden. With settings, useSystemSplash selects the SDK request; any other case launches the
     * own splash unless ignore is true.
     */
    private static void showSplashInner(SplashEntity.Item item, final Activity activity, final boolean ignore) {
        LogUtils.d(TAG, "on show splash ; item = " + item + "; activity = " + activity + "; ignore = " + ignore);
        final SplashEntity.Item.Settings settings = item.settings;
        // The listener callbacks can arrive long after this call, so they reach the activity
        // through this weak reference.
        final WeakReference<Activity> wefActivity = new WeakReference<Activity>(activity);

        if (settings == null) {
            LogUtils.d(TAG, "on settings is null ; item = " + item + "; activity = " + activity);
            if (item.imageUrl != null && !ignore) {
                launchSplash(activity, item);
            } else {
                removeDefaultSplash(activity);
            }
        } else {
            LogUtils.d(TAG, "on settings is Not null ; item = " + item + "; activity = " + activity);

            if (settings.useSystemSplash) {
                logRequstAd();
                // Hides the default splash after 3 s as a fallback, in case the SDK never reports
                // a loaded ad.
                removeDefaultSplashDelay(activity);

                SystemSplashAd.requestAd(activity.getApplicationContext(), new AdListener() {
                    @Override
                    public void onAdErrorOnUIThread() {
                        LogUtils.d(TAG, "onAdError");
                        logOnAdError();
                        // Falls back to the app's own splash when the ad fails, but only if the
                        // activity still exists and ignore is false.
                        if (wefActivity.get() != null && !ignore) {
                            launchSplash(wefActivity.get(), item);
                        }
                    }

                    @Override
                    public void onAdLoadedOnUIThread() {
                        LogUtils.d(TAG, "onAdLoaded");
                        sIsShowingAdSplash = true;
                        // The ad now covers the screen, so the default view is hidden at once
                        // instead of waiting for the 3 s fallback.
                        removeDefaultSplash(wefActivity.get());
                        logOnAdLoaded();
                        reportSystemSplashLoaded();
                        reportSystemSplashDisappear();
                        logSplashShow(TYPE_NAME_SYSYEM, null);
                    }

                    @Override
                    public void onTransitionAdLoadedOnUIThread(String key) {
                        LogUtils.d(TAG, "onTransitionAdLoaded");
                        // Stored before the listeners are called, so that
                        // addOnSplashDismissListener can replay the key to later registrants.
                        mSplashAd = key;
                        if (sRect != null) {
                            // Only when setView recorded a rect; otherwise the SDK receives no
                            // transition target.
                            SystemSplashAd.setTransitionAnimation(activity, sRect);
                        }

                        for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
                            if (dismissListenerWeakReference.get() != null && dismissListenerWeakReference.get() instanceof OnSplashListener) {
                                ((OnSplashListener) dismissListenerWeakReference.get()).onTransitionLoaded(mSplashAd);
                            }
                        }
                    }

                    @Override
                    public void onAdClickOnUIThread() {
                        LogUtils.d(TAG, "onAdClick");
                        // Clears the key so that listeners registering after the click are not
                        // given a stale transition.
                        mSplashAd = null;
                        // Unlike notifySplashClick, this keeps the listener list, so the SDK's
                        // later dismissal still reaches onDismiss.
                        for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
                            if (dismissListenerWeakReference.get() != null) {
                                dismissListenerWeakReference.get().onClick();
                            }
                        }
                        logSplashClick(TYPE_NAME_SYSYEM, null);
                    }

                    @Override
                    public void onAdSkipOnUIThread() {
                        LogUtils.d(TAG, "onAdSkip");
                        // Only OnSplashListener implementations receive onSkip; plain dismiss
                        // listeners hear only the later onDismiss.
                        mSplashAd = null;
                        for (WeakReference<OnSplashDismissListener> dismissListenerWeakReference : sOnSplashDissmissListenerList) {
                            if (dismissListenerWeakReference.get() != null && dismissListenerWeakReference.get() instanceof OnSplashListener) {
                                ((OnSplashListener) dismissListenerWeakReference.get()).onSkip();
                            }
                        }
                        logSplashSkip(TYPE_NAME_SYSYEM, null);
                    }

                    @Override
                    public void onAdDismissedOnUIThread() {
                        LogUtils.d(TAG, "onAdDismissed");
                        // The SDK's dismissal runs the shared reset, which also clears listeners,
                        // the key and the rect.
                        notifySplashDismiss(wefActivity.get());
                    }

                    @Override
                    public void onAdShowErrorOnUIThread(int code) {
                        // Only logged; dismissal here is left to the other callbacks.
                        LogUtils.d(TAG, "onAdShowError: " + code);
                    }
                });
            } else {
                LogUtils.d(TAG, "useOurSplash ; item = " + item + "; activity = " + activity + "; ignore = " + ignore);
                if (!ignore) {
                    launchSplash(activity, item);
                }
            }
        }
    }

    /**
     * Marks the own splash as showing and reports exposure type 2. The main tab activity gets an
     * overlay; any other activity starts SplashActivity.
     */
    private static void launchSplash(Activity activity, SplashEntity.Item data) {
        sIsShowingVideoSplash = true;
        reportMiVideoSplashLoaded();

        try {
            if (AppMagicConfig.MAIN_TAB_ACTIVITY_NAME.equals(activity.getClass().getSimpleName())) {
                showAsView(activity, data);
            } else {
                showAsActivity(activity, data);
            }

            logSplashShow(SplashFetcher.TYPE_NAME_OP, data.target);
        } catch (Throwable throwable) {
            notifySplashDismiss(activity);
            throwable.printStackTrace();
            HashMap<String, Object> errorMap = new HashMap<>();
            errorMap.put("throwable", throwable.toString());
            errorMap.put("dataUrl", data == null ? "" : data.imageUrl);
            TrackerUtils.trackMiDev("v2_splash", "show_splash_fail", errorMap);
        }

        // Runs on both the success and the failure path, so the default view is hidden either way.
        removeDefaultSplash(activity);
    }

    /**
     * Builds an overlay in the content view and wires its callbacks. Each exit path reports
     * disappearance with first argument 2 and a second argument per path: 1 for jump, 2 for click,
     * 3 for countdown end.
     */
    private static void showAsView(final Activity activity, final SplashEntity.Item data) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Returns without doing anything if an overlay is already present, so repeated calls
        // cannot stack overlays.
        if (existUISplash(decorView)) return;

        final WeakReference<Activity> wefActivity = new WeakReference<Activity>(activity);

        final UISplash uiSplashAd = new UISplash(activity);
        LogUtils.d(TAG, "showAtLocation ; activity = " + activity + ";data = " + data);
        uiSplashAd.updateView(activity, data);

        uiSplashAd.setAdOnCLickListener(new UISplash.AdOnClickListener() {
            @Override
            public void onImageClick() {
                if (wefActivity.get() == null) return;
                LogUtils.d(TAG, "onImageClick");
                notifySplashClick();

                // The listeners are notified before the link opens, so they see the click before
                // any navigation starts.
                CUtils.getInstance().openLink(wefActivity.get(), data.target, null, null, null, 0);
                FReport.reportSplashDisappear(2, 2);

                // Removes the overlay 500 ms after the link opens, using the weak reference so a
                // destroyed activity is skipped.
                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        clearUISplash(wefActivity.get());
                    }
                }, 500);
                logSplashClick(SplashFetcher.TYPE_NAME_OP, data.target);
            }

            @Override
            public void onCountDown(long millisUntilFinished) {
                // Once another path has reset the showing flag, later ticks must not dismiss a
                // second time.
                if (!isShowing()) {
                    return;
                }
                boolean isFinish = false;
                Activity activity = wefActivity.get();
                if (activity == null || activity.isFinishing()) {
                    isFinish = true;
                }

                // Activity.isDestroyed exists only from API level 17, hence the version check.
                if (Build.VERSION.SDK_INT >= 17 && activity != null && activity.isDestroyed()) {
                    isFinish = true;
                }

                // Acts only on the final tick with 0 or less remaining; earlier ticks and ticks
                // for a gone activity are ignored.
                if (isFinish || millisUntilFinished > 0l) return;

                decorView.removeView(uiSplashAd);
                notifySplashDismiss(wefActivity.get());
                FReport.reportSplashDisappear(2, 3);
            }

            @Override
            public void onJumpClick() {
                // Guards against a jump after the splash has already ended through another path.
                if (!isShowing()) {
                    return;
                }
                decorView.removeView(uiSplashAd);
                notifySplashDismiss(wefActivity.get());
                FReport.reportSplashDisappear(2, 1);
                logSplashSkip(SplashFetcher.TYPE_NAME_OP, data.target);
            }
        });

        decorView.addView(uiSplashAd);
    }

    /**
     * Checks direct children only, the same level at which showAsView adds the overlay.
     */
    private static boolean existUISplash(ViewGroup viewGroup) {
        if (viewGroup == null) return false;
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof UISplash) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the item to SplashActivity through its intent; what happens from there is left to that
     * activity.
     */
    private static void showAsActivity(Activity activity, SplashEntity.Item data) {
        LogUtils.d(TAG, "showAsActivity ; activity = " + activity + ";data = " + data);
        activity.startActivity(SplashActivity.createIntent(activity, data));
    }

    public static void setDefaultSplashView(View view) {
        // Replaces any earlier view; show and hide act only on the most recent one.
        mWeakSplashView = new WeakReference<View>(view);
    }

    /**
     * Shows the default view only for a live main tab activity that has a view registered.
     */
    private static void showDefaultSplash(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        if (!AppMagicConfig.MAIN_TAB_ACTIVITY_NAME.equals(activity.getClass().getSimpleName()))
            return;
        if (mWeakSplashView == null) return;
        View view = mWeakSplashView.get();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same checks as removeDefaultSplash, but the hide runs 3000 ms later. The activity state is
     * checked again when the task runs, since it may have finished by then.
     */
    private static void removeDefaultSplashDelay(final Activity activity) {
        if (activity == null)
            return;
        if (!AppMagicConfig.MAIN_TAB_ACTIVITY_NAME.equals(activity.getClass().getSimpleName()))
            return;
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

        AsyncTaskUtils.runOnUIHandler(() -> {
            Activity delayActivity = activityWeakReference.get();
            if (delayActivity == null || delayActivity.isFinishing() || delayActivity.isDestroyed())
                return;
            if (mWeakSplashView == null) return;
            View view = mWeakSplashView.get();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }, 3000L);
    }

    /**
     * Applies only to the main tab activity. The hide is posted to the UI handler and the activity
     * is checked again when the task runs.
     */
    public static void removeDefaultSplash(Activity activity) {
        if (activity == null)
            return;
        if (!AppMagicConfig.MAIN_TAB_ACTIVITY_NAME.equals(activity.getClass().getSimpleName()))
            return;
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

        AsyncTaskUtils.runOnUIHandler(() -> {
            Activity delayActivity = activityWeakReference.get();
            if (delayActivity == null || delayActivity.isFinishing() || delayActivity.isDestroyed())
                return;
            if (mWeakSplashView == null) return;
            View view = mWeakSplashView.get();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds the current interval in ms to the device fields of each request event.
     */
    private static void logRequstAd() {
        LogUtils.d(TAG, "requestSystemAd");
        HashMap<String, Object> params = generateVersionMap();
        params.put("_interval", String.valueOf(sIntervalShow));
        TrackerUtils.trackMiDev("v2_splash", "request_system_ad", params);
    }

    private static void logOnAdLoaded() {
        LogUtils.d(TAG, "adLoaded");
        TrackerUtils.trackMiDev("v2_splash", "on_ad_loaded", generateVersionMap());
    }

    private static void logOnAdError() {
        LogUtils.d(TAG, "adError");
        TrackerUtils.trackMiDev("v2_splash", "on_ad_error", generateVersionMap());
    }

    /**
     * Device fields sent with every system ad tracking event: build incremental, model and SDK
     * level as a string.
     */
    private static HashMap<String, Object> generateVersionMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("_miuiver", Build.VERSION.INCREMENTAL);
        hashMap.put("_model", Build.MODEL);
        hashMap.put("_andver", String.valueOf(Build.VERSION.SDK_INT));
        return hashMap;
    }

    private static void reportSystemSplashLoaded() {
        FReport.reportSplashExposure(1);
    }

    private static void reportSystemSplashDisappear() {
        FReport.reportSplashDisappear(1, 3);
    }

    private static void reportMiVideoSplashLoaded() {
        FReport.reportSplashExposure(2);
    }

    /**
     * False when the system ad package is missing; otherwise true only if its versionCode meets
     * the fixed threshold.
     */
    public static boolean isNewApiForSystemAd() {
        PackageInfo systemAdPkgInfo = AppUtils.getPackageInfo(FrameworkApplication.getAppContext(), "com.miui.systemAdSolution");
        if (systemAdPkgInfo == null) return false;
        return systemAdPkgInfo.versionCode >= 2019092300;
    }

    /**
     * Unregisters the same cached instance that init added.
     */
    public static void destroy() {
        FrameworkApplication.unRegisterStatusChangedListener(getOnAppStatusChangedListener());
    }

    private static FrameworkApplication.OnAppStatusChangedListener getOnAppStatusChangedListener() {
        if (mOnAppStatusChangedListener == null) {
            // Shared by init and destroy. The background time it records is what the foreground
            // interval check later measures against.
            mOnAppStatusChangedListener = new FrameworkApplication.OnAppStatusChangedListener() {
                @Override
                public void onAppBackground() {
                    onLastAppForegroundTime = System.currentTimeMillis();
                }

                @Override
                public void onAppForeground(Activity activity) {
                    // In a CMCC build where the user has not opened the online server, it returns
                    // early; the foreground time is then left unchanged.
                    if (AppConfig.IS_CMCC_BUILD && !SingletonManager.get(AppConfig.class).isUserOpenedOnlineServer())
                        return;

                    if (Settings.isOnlineServerOn(activity) || SingletonManager.get(AppConfig.class).iSOnlineServerForceOn) {
                        String activityName = activity.getClass().getSimpleName();
                        // The listed screens never trigger a foreground splash; only other
                        // activities reach showSplashIfNecessary.
                        if ("LongVideoDetailActivity".equals(activityName)
                                || "ShortVideoDetailActivity".equals(activityName)
                                || "TvVideoDetailActivity".equals(activityName)
                                || "LocalPlayerActivity".equals(activityName)
                                || "OfflineVideoPlayerActivity".equals(activityName)
                                || "TencentLongVideoDetailActivity".equals(activityName)
                                || "ScreenShotActivity".equals(activityName)
                                || "ChargingActivity".equals(activityName)
                                || "VideoPlayerActivity".equals(activityName)
                                || "NewLongVideoDetailActivity".equals(activityName)
                                || "NewShortVideoDetailActivity".equals(activityName)
                                || "TopicDetailActivity".equals(activityName)
                                || "SettingActivity".equals(activityName)
                                || "SmallVideoHomeActivity".equals(activityName)
                                || "DFolderActivity".equals(activityName)
                                || "FrameLocalPlayActivity".equals(activityName)
                                || "VideoPlusMainActivity".equals(activityName)
                                || "VideoPlusPlayerActivity".equals(activityName)
                                || "MCCFeedChannelActivity".equals(activityName)
                                || "MCCFilterActivity".equals(activityName)
                                || "MCCLiveTVChannelActivity".equals(activityName)
                                || "MCCCheckPluginActivity".equals(activityName)
                                || "MCCNewLongVideoDetailActivity".equals(activityName)
                                || "MCCOfflineVideoPlayerActivity".equals(activityName)
                                || "UnlineMineActivity".equals(activityName)) {
                            LogUtils.d(TAG, "Ignore activity = " + activityName);
                        } else {
                            showSplashIfNecessary(activity, false);
                        }
                    }
                    // Reached whenever the first guard passes, even if no splash was considered.
                    onLastAppForegroundTime = System.currentTimeMillis();
                }

                @Override
                public void onAcivityDestoryed(Activity activity) {
                }
            };
        }
        return mOnAppStatusChangedListener;
    }

    /**
     * Called once per splash: notifySplashDismiss and notifySplashClick clear the list after
     * calling it.
     */
    public interface OnSplashDismissListener {
        void onDismiss();

        void onClick();
    }

    /**
     * Adds the system-ad-only events: a skip, and receipt of the transition key.
     */
    public interface OnSplashListener extends OnSplashDismissListener {
        void onSkip();

        void onTransitionLoaded(String splashAdBitmap);
    }

    /**
     * Receives the entity from getServerAdAndSave on success, or onError on a network failure.
     */
    public interface FetchServerAdCallback {
        void onFetch(SplashEntity splashEntity);

        void onError();
    }

    /**
     * Binder callbacks from the system ad service can arrive off the main thread. Each one is
     * reposted to the UI handler, so subclasses implement only the OnUIThread methods and may
     * touch views.
     */
    public static abstract class AdListener extends IAdListener.Stub {
        public AdListener() {
        }

        @Override
        public void onAdError() throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(() -> onAdErrorOnUIThread());
        }

        @Override
        public void onAdLoaded() throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(()-> onAdLoadedOnUIThread());
        }

        @Override
        public void onTransitionAdLoaded(String key) throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(()-> onTransitionAdLoadedOnUIThread(key));
        }

        @Override
        public void onAdClick() throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(()-> onAdClickOnUIThread());
        }

        @Override
        public void onAdSkip() throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(()-> onAdSkipOnUIThread());
        }

        @Override
        public void onAdDismissed() throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(()-> onAdDismissedOnUIThread());
        }

        @Override
        public void onAdShowError(int code) throws RemoteException {
            AsyncTaskUtils.runOnUIHandler(()->onAdShowErrorOnUIThread(code));
        }

        public abstract void onAdErrorOnUIThread();

        public abstract void onAdLoadedOnUIThread();

        public abstract void onTransitionAdLoadedOnUIThread(String bitmap);

        public abstract void onAdClickOnUIThread();

        public abstract void onAdSkipOnUIThread();

        public abstract void onAdDismissedOnUIThread();

        public abstract void onAdShowErrorOnUIThread(int code);
    }
}
