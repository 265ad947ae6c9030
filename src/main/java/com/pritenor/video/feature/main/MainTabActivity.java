/*
 * Runs the app's main tab screen. Startup is a chain of string actions handled by runAction: the
 * user-agreement clause, then permissions, then device login. The login result comes back through
 * onUIRefresh, which builds the bottom tabs from the tab list held in MainData and schedules the
 * background-task step. Tab clicks, deep links from new intents and multi-window changes are
 * routed to the matching tab fragment. onUIRefresh also takes delayed UI messages, which dismiss
 * the splash after the window gains focus. Every lifecycle and init hook first checks
 * shouldStartUnlineMineActivity; on that path onCreate opens another page and finishes, and the
 * other hooks skip their work.
 */
package com.pritenor.video.feature.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VPreference;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.feature.ajax.AjaxUtils;
import com.pritenor.video.core.feature.bss.utils.VipStatisticsUtils;
import com.pritenor.video.core.feature.exitapp.ExitAppDialog;
import com.pritenor.video.core.feature.feed.FeedChannelFragment;
import com.pritenor.video.core.feature.maskview.base.Guide;
import com.pritenor.video.core.feature.maskview.base.GuideBuilder;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingListEntity;
import com.pritenor.video.core.feature.maskview.video.GuideAnimationManager;
import com.pritenor.video.core.feature.maskview.video.GuideShowTask;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.RecycledPoolProvider;
import com.pritenor.video.entity.TabEntity;
import com.pritenor.video.entity.TabListEntity;
import com.pritenor.video.feature.messagecenter.MessageCenterManager;
import com.pritenor.video.feature.messagecenter.RedMarkMessageManager;
import com.pritenor.video.feature.mine.MineFragment;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoHomeFragment;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.feature.videoplay.VideoPlayFeedChannelFragment;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.ext.BaseTabHost;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.push.PushManager;
import com.pritenor.video.schedule.SyncCloundSettingsJob;
import com.pritenor.video.schedule.VideoJobScheduler;
import com.pritenor.video.ui.UITab;
import com.pritenor.video.utils.LogClear;
import com.pritenor.video.utils.SyncDataToMinusOneUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;
import com.pritenor.videoplayer.ui.controller.pip.PipPageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTabActivity extends CoreOnlineAppCompatActivity {
    /**
     * Startup step names, used only inside runAction. STEP1 runs STEP2 and STEP3. STEP3's login
     * result arrives in onUIRefresh, which schedules STEP5 by a delayed message. STEP4 runs only
     * when the update-dialog action arrives.
     */
    private static final String ACTION_STEP1_CLAUSE = "ACTION_STEP1_CLAUSE";
    private static final String ACTION_STEP2_GRANT_PERMISSION = "ACTION_STEP2_GRANT_PERMISSION";
    private static final String ACTION_STEP3_DEV_LOGIN = "ACTION_STEP3_DEV_LOGIN";
    private static final String ACTION_STEP4_CHECK_VERSION = "ACTION_STEP4_CHECK_VERSION";
    private static final String ACTION_STEP5_RUN_TASK = "ACTION_STEP5_RUN_TASK";
    private static final String ACTION_SHOW_INTRO = "ACTION_SHOW_INTRO";
    private static final String ACTION_HOTDOT_START = "ACTION_HOTDOT_START";
    private static final String ACTION_HOTDOT_STOP = "ACTION_HOTDOT_STOP";

    /**
     * Broadcast through LocalBroadcastManager by onMultiWindowModeChanged, with a boolean extra
     * named isInMultiWindowMode.
     */
    public static final String ACTION_MULTIWINDOWMODE_CHANGED = "onMultiWindowModeChanged";

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms. refreshMineTabRedMark will not light the Mine dot again
     * until this long after a click last cleared it.
     */
    public static final long CACHE_MINE_TAB_DOT_TIME = 6 * 60 * 60 * 1000;//6小时不能连续点亮两次

    /**
     * Raw pixels, not dp. onResume adds them to the dp_48 tab height.
     */
    public static final int INCREASE_TAB_HEIGHT_PX_FOR_NO_NAVIGATION = 20;//全面屏手势时tab增加的高度

    /**
     * Message code for the delayed step after login. onUIRefresh, given an empty action and this
     * code, runs ACTION_STEP5_RUN_TASK. onDestroy removes it if still pending.
     */
    private static final int ACTION_RUN_STEP4_STEP5 = 1;

    private BaseTabHost vTabHost;
    private UILoadingView vUILoadingView;
    private RelativeLayout vLayout;

    /**
     * Created once in initViewsValue. It supplies the server tab list, runs login, version and
     * startup requests, and reports back through onUIRefresh.
     */
    private MainData mData;
    /**
     * Tab indicator views in the order they were added. initTab clears and refills it. The Hot and
     * Mine dot code searches it by tab name.
     */
    private List<UITab> mTabViews;


    /**
     * Turned off by a landscape change so that the next portrait change does not recreate.
     * Example: landscape sets false; portrait then sets true without recreating; a later
     * non-landscape change, such as a night-mode switch, recreates.
     */
    private boolean isCanRecreate = true;

    /**
     * Window in ms passed to EventUtils.isTimeInterval in the tab click handler. When that check
     * reports true for a reselect of the current tab, the click is dropped.
     */
    private static final long DELAY_TIME = 1000;
    /**
     * Found lazily in refreshMineTabRedMark by searching mTabViews for the "Mine" tab, then
     * reused.
     */
    private UITab mMineTab;

    /**
     * Click handler that initTab sets on each tab indicator; the view's tag holds the tab name. A
     * click on another tab switches to it. A click on the current tab refreshes or reselects the
     * channel in that tab's fragment. Every click ends with a trace of the current tab.
     */
    private View.OnClickListener eTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof String) {
                String tab = (String) tag;
                // Dropped before any dot, guide or report work runs.
                if (TxtUtils.equals(tab, vTabHost.getCurrentTabTag()) && EventUtils.isTimeInterval(DELAY_TIME)) {
                    return;
                }
                if ("Hot".equals(tab)) {
                    // Recording the click time makes ACTION_HOTDOT_START keep the dot off for the
                    // next hour.
                    VPreference.getInstance().setHotdotLastTime(System.currentTimeMillis());
                    runAction(ACTION_HOTDOT_STOP, 0, null);
                }
                if ("Mine".equals(tab)) {
                    GuideAnimationManager.getInstance().stopBubbleGuide();
                    // Passing true clears the Mine dot and stamps the six-hour window.
                    refreshMineTabRedMark(true);
                }
                if ("SmallVideo".equals(tab)) {
                    GuideAnimationManager.getInstance().stopBubbleGuide();
                    //小视频1
                    SmallVideoStatics.startStep(0);
                }

                // The tab is still unchanged here, so the report gets the clicked tab and the tab
                // being left.
                CReport.reportMainTabClick(tab, vTabHost.getCurrentTabTag());

                // Reselect case: Main and Hot reload their channel, other feed tabs reselect it,
                // and SmallVideo refreshes.
                if (TxtUtils.equals(tab, vTabHost.getCurrentTabTag())) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
                    if (fragment instanceof FeedChannelFragment) {
                        //刷新当前页面
                        if ("Main".equals(vTabHost.getCurrentTabTag())
                                || "Hot".equals(vTabHost.getCurrentTabTag())) {
                            ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_CHANNEL_REFRESH", 0, 0);
                        } else {
                            ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_CHANNEL_SELECT", 0, 0);
                        }
                    } else if (fragment instanceof SmallVideoHomeFragment) {
                        ((SmallVideoHomeFragment) fragment).runAction("com.pritenor.video.KEY_CHANNEL_REFRESH", 0, 0);
                    }
                } else {
                    // The change listener set in initViewsEvent then updates skins and the
                    // background.
                    vTabHost.setCurrentTabByTag(tab);
                }
            }
            // Runs for every click, including views whose tag is not a String.
            traceUITabs(vTabHost.getCurrentTabTag());
        }
    };
    /**
     * 是否获取了window焦点
     */
    private boolean mHasWindowFocused = false;
    /**
     * Message code posted by onWindowFocusChanged, handled in onUIRefresh through dismissSplash,
     * and removed in onDestroy.
     */
    private static final int MSG_DISMISS_SPLASH = 1368;
    /**
     * 获取焦点后延迟关闭开屏的时间
     */
    private static final long DELAY_SPLASH_DISMISS = 1400;

    /**
     * Re-checks the Mine dot as a non-click whenever RedMarkMessageManager reports a change. It is
     * added in initViewsValue and removed in onDestroy.
     */
    private RedMarkMessageManager.RedMarkMessageChangeListener mRedMarkListener = () -> refreshMineTabRedMark(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate gets an empty bundle instead of the saved one. The framework then has no
        // saved state to restore here, and the startup chain rebuilds the tabs.
        if (savedInstanceState != null) {
            savedInstanceState = Bundle.EMPTY;
        }
        LogClear.clear();
        // Runs before super.onCreate so the intent already carries "ref" when the base class and
        // later hooks run.
        checkRef();

        super.onCreate(savedInstanceState);

        // When the online server is off, opens the UnlineServer page and finishes before any
        // content view exists. Later hooks repeat this check because the views are never found on
        // this path.
        if (shouldStartUnlineMineActivity()) {
            VUtils.getInstance().openHostLink(mContext, "UnlineServer", null, "Launcher", 0);
            finish();
            return;
        }

        UITracker.tracePage(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_main_tab);

        // Runs after setContentView because it looks up splash_image in the inflated layout.
        handleSplashFetcher();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // vLayout is null on the early-finish path. post runs the picture-in-picture restore after
        // the current UI work.
        if (vLayout != null) {
            vLayout.post(() -> {
                PipPageUtil.restorePage(this, false);
            });
        }
        // Placed after the restore, so the restore is still posted when the online server is off.
        if (shouldStartUnlineMineActivity()) {
            return;
        }
        setActivityMessageType(3);
        setActivityCategory(2);
        PageUtils.getInstance().setMainTabShown(true);

        //全面屏手势时增加tab的高度，使tab能沉浸到导航栏的底部
        ViewGroup.LayoutParams layoutParams = vTabHost.getLayoutParams();
        // Example: if dp_48 resolves to 144 px, gesture navigation gives 164 px and button
        // navigation 144 px.
        if (DeviceUtils.getInstance().isFullScreenGesture(this)) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_48) + INCREASE_TAB_HEIGHT_PX_FOR_NO_NAVIGATION;
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_48);
        }
        // Masks uiMode down to its night bits, so other uiMode flags do not affect the comparison.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Map<String, Object> params = new HashMap<>();
        if (currentNightMode
                == Configuration.UI_MODE_NIGHT_YES) {
            // Night mode is active
            if (Build.VERSION.SDK_INT !=
                    Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                // "isDark" mirrors the mode just chosen, "0" for light and "1" for dark.
                VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark", "0");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark", "1");
                params.put("darkmode", "1");
            }
        } else {
            // Night mode is not active, we're using the light theme
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark", "0");
            params.put("darkmode", "0");
        }
        TrackerUtils.trackBusiness(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setActivityCategory(2);
        if ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (Build.VERSION.SDK_INT !=
                    Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark", "0");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark", "1");
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark", "0");
        }
        AppCompatDelegate.getDefaultNightMode();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isCanRecreate = false;
        } else {
            if (isCanRecreate) {
                recreate();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isCanRecreate = true;
            }
        }
    }

    /**
     * Only an explicit show_splash=false extra skips the splash; a missing extra or bundle counts
     * as true. Skipping removes the default splash view and updates the splash time.
     */
    private void handleSplashFetcher() {
        final Bundle bundle = getIntent().getExtras();
        SplashFetcher.init();
        SplashFetcher.setDefaultSplashView(findViewById(R.id.splash_image));
        if (bundle != null && !bundle.getBoolean("show_splash", true)) {
            SplashFetcher.removeDefaultSplash(this);
            SplashFetcher.updateSplashTime();
        } else {
            SplashFetcher.showSplashIfNecessary(this, true, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (shouldStartUnlineMineActivity()) {
            return;
        }
        // Skipped on the offline-server path, as in onResume.
        LayerUtils.getInstance().dismiss(mContext);
    }

    @Override
    protected void onDestroy() {
        // Runs on both paths, before the early return.
        SplashFetcher.destroy();
        if (shouldStartUnlineMineActivity()) {
            super.onDestroy();
            return;
        }
        // Listeners, tasks and the two pending UI messages are removed before super.onDestroy, so
        // no delayed step or splash dismissal reaches a destroyed activity.
        runAction(ACTION_HOTDOT_STOP, 0, null);
        removeRedMarkMessageListener();
        TaskUtils.getInstance().cancelAllTask();
        DataUtils.getInstance().removeUI();
        removeUIMessages(ACTION_RUN_STEP4_STEP5);
        removeUIMessages(MSG_DISMISS_SPLASH);
        super.onDestroy();
        LayerUtils.getInstance().clearAll();
        RecycledPoolProvider.getInstance().clear();
        AdApkDownloadManger.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The old intent's trace is cleared, the new intent is stored with setIntent, and the page
        // is traced again so getIntent returns the new one.
        UITracker.traceClean(this);
        setIntent(intent);
        UITracker.tracePage(this);
        LinkEntity linkEntity = VEntitys.getLinkEntity(getIntent());
        if (linkEntity != null) {
            // The link's host is used as the action. Tab hosts switch tabs and apply the link's id
            // or run_link; other hosts fall to runAction's remaining branches.
            runAction(linkEntity.getHost(), 0, linkEntity);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UITracker.traceClean(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed without exiting while the splash shows, when the SmallVideo tab handles
        // it, or when a feed's landscape inline player handles it. Otherwise the first press shows
        // a toast, and a press that EventUtils.isTimeInterval(2500) accepts stops idle downloads
        // and exits.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (SplashFetcher.isShowing()) {
                return true;
            }
            if (isInSmallVideoAuthorPage()) {
                return true;
            }
            if (isInlinePlayOnLandScape()) {
                return true;
            }
            if (EventUtils.isTimeInterval(2500)) {
                //关闭下载服务
                OfflineManager.getInstance().exitDownloadServiceIfNotHasRunningTask();
                VUtils.getInstance().exitApp();

                finish();
            } else {
                ToastUtils.getInstance().showToast(R.string.t_exit_app);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 999 result: under MIUI CTA, result 1 accepts the declaration and
            // continues to permissions, and 0 finishes. Other results, and the non-MIUI case, do
            // nothing.
            case 999:
                LogUtils.d("xxx", "onActivityResult", "resultCode=" + resultCode);
                if (MiuiUtils.isUseMiuiCta()) {
                    if (1 == resultCode) {
                        VApplication.setUserDeclarationAcceptedOrOnce(true);

                        runAction(ACTION_STEP2_GRANT_PERMISSION, 0, null);
                    } else if (resultCode == 0) {
                        finish();
                    }
                }
                break;
            // 101 is the request code used when the Update page opens from onUIRefresh; returning
            // from it shows the intro.
            case 101:
                runAction(ACTION_SHOW_INTRO, 0, null);
            default:
                break;
        }
    }

    /**
     * Uses the tab host's last tab, not a tag lookup. The fragment's own onBackPressed decides
     * whether Back is consumed. Any exception counts as not consumed.
     */
    private boolean isInSmallVideoAuthorPage() {
        if (vTabHost == null) {
            return false;
        }
        try {
            if (vTabHost.getLastTab() != null
                    && vTabHost.getLastTab().fragment != null
                    && vTabHost.getLastTab().fragment instanceof SmallVideoHomeFragment) {
                SmallVideoHomeFragment smallVideoHomeFragment = ((SmallVideoHomeFragment) vTabHost.getLastTab().fragment);
                return smallVideoHomeFragment.onBackPressed();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lets the current tab's feed fragment consume Back, for example to leave landscape inline
     * play. Exceptions are logged and count as not consumed.
     */
    private boolean isInlinePlayOnLandScape() {
        if (vTabHost == null) {
            return false;
        }
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
            if (fragment instanceof FeedChannelFragment) {
                return ((FeedChannelFragment) fragment).onBackPressed();
            }
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
        return false;
    }

    /**
     * 多窗口模式切换
     *
     * @param isInMultiWindowMode 是否处于多窗口模式
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window sets a dark status bar and closes the exit dialog. Both
        // entering and leaving notify the current feed and broadcast the new state.
        if (isInMultiWindowMode) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
            ExitAppDialog.dismiss(mContext, "KEY_EXITAPP");
        }
        runAction("com.pritenor.video.KEY_MULTIWINDOW_CHANGED", 0, null);

        Intent intent = new Intent();
        intent.setAction(ACTION_MULTIWINDOWMODE_CHANGED);
        intent.putExtra("isInMultiWindowMode", isInMultiWindowMode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void initBase() {
        if (shouldStartUnlineMineActivity()) {
            return;
        }
        super.initBase();
    }

    @Override
    public void initFindViews() {
        if (shouldStartUnlineMineActivity()) {
            return;
        }
        // Fills vLayout and vTabHost, which later hooks use. On the offline-server path they stay
        // null.
        vLayout = (RelativeLayout) findViewById(R.id.v_layout);
        vTabHost = (BaseTabHost) findViewById(R.id.v_tabhost);
        // The tab host is told not to pick a current tab on its own; onUIRefresh selects one after
        // login.
        vTabHost.forbiddenAutoSetCurrentTab();
        vUILoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
        vTabHost.setup(mContext, getSupportFragmentManager(), R.id.v_fragment_layout, getResources().getDimensionPixelOffset(R.dimen.dp_13));
        // SmallVideo fragments go into v_fragment_layout_1. Every other tab id gets 0.
        vTabHost.setContainerProvider(tabId -> {
            if ("SmallVideo".equals(tabId)) {
                return R.id.v_fragment_layout_1;
            }
            return 0;
        });
    }

    /**
     * Looks up the skin for the first server tab whose link matches the tab tag. The index i is
     * the position in the server list. A NullPointerException, for example before the tab list
     * loads, is swallowed.
     */
    private void tabCheckout(String tag) {
        try {
            for (int i = 0, size = mData.getTabListEntity().getList().size(); i < size; i++) {
                String link = mData.getTabListEntity().getList().get(i).getLink();
                if (VUtils.getInstance().checkHost(tag, link)) {
                    tabSkinChange(i);
                    break;
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * 主页切换时皮肤变化
     */
    private void tabSkinChange(int postion) {
        // The matching view gets 1 and all others get 0, each with the same skin id.
        String skinId = mData.getTabListEntity().getList().get(postion).getId();
        for (int i = 0, size = mTabViews.size(); i < size; i++) {
            mTabViews.get(i).runAction("switch_skin", postion == i ? 1 : 0, skinId);
        }
    }

    @Override
    public void initViewsValue() {
        if (shouldStartUnlineMineActivity()) {
            return;
        }
        // Both are created only once, so a second call keeps the existing data and tab list.
        if (mData == null) {
            mData = new MainData(mContext, this, getIntent());
        }
        if (mTabViews == null) {
            mTabViews = new ArrayList<>();
        }
        AjaxUtils.getInstance().clearAjaxEntity();
        // On a first run mTabViews is still empty, so the hot-dot start finds no Hot tab. It runs
        // again after the tabs are built.
        runAction(ACTION_STEP1_CLAUSE, 0, null);
        runAction(ACTION_HOTDOT_START, 0, null);
        initRedMarkMessageListener();
    }

    @Override
    public void initViewsEvent() {
        if (shouldStartUnlineMineActivity()) {
            return;
        }
        // Tabs other than SmallVideo reset the tab bar background to c_0. Switching to SmallVideo
        // leaves it unchanged.
        vTabHost.setOnTabChangedListener(tabId -> {
            tabCheckout(tabId);
            if (!"SmallVideo".equals(tabId)) {
                vTabHost.setBackgroundColor(getResources().getColor(R.color.c_0));
            }
        });
        // Left out on the offline-server path like the rest of this hook.
        SyncDataToMinusOneUtils.getInstance().syncDataToMinusOne();
    }

    @Override
    public void runAction(String action, int what, Object extra) {
        LogUtils.d(this, "runAction", "action= " + action);
        if (ACTION_STEP1_CLAUSE.equals(action)) {
            // Accepted users go straight to permissions. Others see the splash and the agreement
            // dialog, and Cancel finishes the activity.
            if (VApplication.isUserDeclarationAccepted()) {
                runAction(ACTION_STEP2_GRANT_PERMISSION, 0, null);
            } else {
                vUILoadingView.showSplash(null);
                CoreDialogUtils.showUserAgree(mContext, R.string.v_clause_title, R.string.v_clause_info_one, R.string.v_clause_info_two, R.string.v_clause_tip, view -> {
                    CoreDialogUtils.dismiss(mContext);
                    VApplication.setUserDeclarationAcceptedOrOnce(true);
                    UIStatistics.init(VApplication.getApplication());
                    runAction(ACTION_STEP2_GRANT_PERMISSION, 0, null);
                    // The feed held its update request (and the intro after it) until this Ok.
                    DataUtils.getInstance().runUIAction("com.pritenor.video.feed_channel_show_update_dialog", 0, null);
                }, view -> {
                    CoreDialogUtils.dismiss(mContext);
                    finish();
                }, false);
            }
            // Runs right after the step above, whether or not the dialog has been answered.
            runAction(ACTION_STEP3_DEV_LOGIN, 0, null);
        } else if (ACTION_STEP2_GRANT_PERMISSION.equals(action)) {
            // If all permissions are granted, shows loading and inits the permission module.
            // Otherwise requests them with code 1, and onRequestPermissionsResult decides the next
            // step.
            if (PermissionUtils.isAllPermissionGrant(this)) {
                vUILoadingView.showLoading();
                VApplication.initPermissionModule();
            } else {
                PermissionUtils.requestAllPermissions(this, 1);
            }
        } else if (ACTION_STEP3_DEV_LOGIN.equals(action)) {
            // Login runs only while no tabs exist; its result arrives as KEY_DEV_LOGIN in
            // onUIRefresh. With tabs already built, the loading view is just hidden.
            if (mTabViews.size() <= 0) {
                mData.runDevLogin();
            } else {
                vUILoadingView.hideAll();
            }
        } else if (ACTION_STEP4_CHECK_VERSION.equals(action)) {
            // The result arrives as KEY_APP_VERSION in onUIRefresh.
            mData.runAppUpdateVersion();
        } else if (ACTION_STEP5_RUN_TASK.equals(action)) {
            // All background startup work is skipped when online mode is disabled in AppConfig.
            if (SingletonManager.get(AppConfig.class).isOnlineEnabled()) {
                OfflineManager.getInstance().postLunchDownload();
                VipStatisticsUtils.statisticsVipDAU(this);
                VideoJobScheduler.postJob(new SyncCloundSettingsJob(getApplicationContext()), 500);
                MessageCenterManager.getInstance().start();
                SingletonManager.get(PushManager.class).connect(this);
                mData.runStartupInfo();
            }
        } else if ("Main".equals(action) || "Hot".equals(action)
                || "Mine".equals(action) || "SmallVideo".equals(action)) {
            // Reports, then switches to the named tab, then applies link params. A numeric "id"
            // selects a feed channel, parsed with 0 as the fallback. Without an id, a SmallVideo
            // link is pushed to the tab host's last tab. A "run_link" is forwarded to the feed.
            CReport.reportMainTabClick(action, vTabHost.getCurrentTabTag());
            vTabHost.setCurrentTabByTag(action);
            if (extra instanceof LinkEntity) {
                LinkEntity linkEntity = ((LinkEntity) extra);
                //分类切换
                String id = linkEntity.getParams("id");
                if (!TxtUtils.isEmpty(id)) {
                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
                        if (fragment instanceof FeedChannelFragment) {
                            ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_CHANNEL_SELECT", 0, FormatUtils.parseInt(id, 0));
                        }
                    } catch (Exception e) {
                        LogUtils.catchException(this, e);
                    }
                    //小视频分类切换
                } else {
                    if ("SmallVideo".equalsIgnoreCase(linkEntity.getHost())) {
                        Fragment fragment = vTabHost.getLastTab().fragment;
                        if (fragment instanceof SmallVideoHomeFragment) {
                            ((SmallVideoHomeFragment) fragment).runAction("action_push_entity", 0, linkEntity);
                        }
                    }
                }
                String run_link = linkEntity.getParams("run_link");
                if (!TxtUtils.isEmpty(run_link)) {
                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
                        if (fragment instanceof FeedChannelFragment) {
                            ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_RUN_LINK", 0, run_link);
                        }
                    } catch (Exception e) {
                        LogUtils.catchException(this, e);
                    }
                }
            }
        } else if ("TabSelect".equals(action)) {
            // Only selects a channel in the current tab; it never switches tabs. Here the id is
            // passed as a String, not parsed to an int.
            if (extra instanceof LinkEntity) {
                LinkEntity linkEntity = ((LinkEntity) extra);
                //分类切换
                String id = linkEntity.getParams("id");
                if (!TxtUtils.isEmpty(id)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
                    if (fragment instanceof FeedChannelFragment) {
                        ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_CHANNEL_SELECT", 0, id);
                    }
                }
            }
        } else if (ACTION_HOTDOT_START.equals(action)) {
            //最近1小时已经点过则不再点亮热点
            if (VPreference.getInstance().getHotdotLastTime() < System.currentTimeMillis() - 60 * 60 * 1000L) {
                for (UITab uiTab : mTabViews) {
                    if (TxtUtils.equals(uiTab.getTab(), "Hot")) {
                        uiTab.setDotIcon(R.drawable.ic_hotdot, R.dimen.dp_6, R.dimen.dp_40);
                        break;
                    }
                }
            }
        } else if (ACTION_HOTDOT_STOP.equals(action)) {
            for (UITab uiTab : mTabViews) {
                if (TxtUtils.equals(uiTab.getTab(), "Hot")) {
                    // Resource 0 clears the icon on the first Hot tab.
                    uiTab.setDotIcon(0, R.dimen.dp_6, R.dimen.dp_20);
                    break;
                }
            }
        } else if ("com.pritenor.video.KEY_MULTIWINDOW_CHANGED".equals(action)) {
            // Only a feed fragment on the current tab is told about the window mode.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
            if (fragment instanceof FeedChannelFragment) {
                ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_MULTIWINDOW_CHANGED", 0, null);
            }
        } else if (ACTION_SHOW_INTRO.equals(action)) {
            // Reached from the Update page's result, code 101, or when the version check needs no
            // forced update.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
            if (fragment instanceof FeedChannelFragment) {
                ((FeedChannelFragment) fragment).runAction("com.pritenor.video.KEY_SHOW_INTRO_UI", 0, null);
            }
            // Shows the guides queued so far: the tabs' (with the tabs) and the feed bar icons' (just above).
            GuideAnimationManager.getInstance().showGuide(null);
        } else if ("com.pritenor.video.KEY_MAIN_TAB_SHOW_UPDATE_DIALOG".equals(action)) {
            // The version check is deferred until this request arrives; see the step comment in
            // onUIRefresh.
            runAction(ACTION_STEP4_CHECK_VERSION, 0, null);
        }
    }

    @Override
    public void onUIRefresh(String action, int what, Object bundle) {
        LogUtils.d(this, "onUIRefresh", "action=" + action + "   what=" + what);
        // An empty action means a delayed UI message, told apart by its what code.
        if (TxtUtils.isEmpty(action)) {
            if (what == ACTION_RUN_STEP4_STEP5) {
                runAction(ACTION_STEP5_RUN_TASK, 0, null);
            } else if (what == MSG_DISMISS_SPLASH) {
                dismissSplash();
            }
        } else if ("com.pritenor.video.KEY_DEV_LOGIN".equals(action)) {
            // The launch link, if any, is passed into initTab and also picks the first tab.
            LinkEntity linkEntity = VEntitys.getLinkEntity(getIntent());
            initTab(linkEntity);
            // Tab数量为0时展示我的Tab（用户可完成线上服务器配置）
            if (mTabViews.size() == 0) {
                showMineTabOnly();
            }
            // 无网时，跳转到我的Tab
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                CReport.reportMainTabClick("Mine", "");
                vTabHost.setCurrentTabByTag("Mine");
            } else {
                // Example: a link with host "Hot" selects Hot, and no link or an empty host
                // selects Main. A SmallVideo host also gets the link pushed into the tab host's
                // last tab.
                String host = linkEntity == null || TextUtils.isEmpty(linkEntity.getHost()) ? "Main" : linkEntity.getHost();
                CReport.reportMainTabClick(host, "");
                vTabHost.setCurrentTabByTag(host);
                if ("SmallVideo".equalsIgnoreCase(host)) {
                    Fragment fragment = vTabHost.getLastTab().fragment;
                    if (fragment instanceof SmallVideoHomeFragment) {
                        ((SmallVideoHomeFragment) fragment).runAction("action_push_entity", 0, linkEntity);
                    }
                }
            }
            // Hot-dot start runs again here because mTabViews is now filled.
            vTabHost.getTabWidget().setDividerDrawable(null);
            vUILoadingView.hideAll();
            runAction(ACTION_HOTDOT_START, 0, null);
            // Step 5 runs 1000 ms after the tabs are shown. Step 4, the version check, runs when
            // the feed asks for the update dialog.
            runUIMessage(ACTION_RUN_STEP4_STEP5, 1000);
        } else if ("com.pritenor.video.KEY_APP_VERSION".equals(action)) {
            // With no update entity nothing happens, and the intro is not shown from here.
            if (EntityUtils.isNotNull(mData.getAppUpdateEntity())) {
                // An update type above 0 opens the Update page with request code 101, and
                // onActivityResult then shows the intro. Otherwise the check is logged as silent
                // and the intro shows right away.
                if (mData.getAppUpdateEntity().getUpdateType() > 0) {
                    Bundle extras = new Bundle();
                    extras.putString("run_action", "ACTION_ON_UIREFRESH");
                    VUtils.getInstance().openHostLink(mContext, "Update", VEntitys.getAutoFinishBundle(extras), "Main", 101);
                } else {
                    MiDevUtils.addStatistics("v2_user", "appupdate", MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()), MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()), MiDevUtils.getParams("silence", false)));
                    runAction(ACTION_SHOW_INTRO, 0, null);
                }
            }
        } else if ("com.pritenor.video.KEY_STARTUP".equals(action)) {
            // Passed to the current feed fragment as a request to refresh its main bar icons.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(vTabHost.getCurrentTabTag());
            if (fragment instanceof FeedChannelFragment) {
                ((FeedChannelFragment) fragment).onUIRefresh("com.pritenor.video.KEY_REFRESH_MAIN_BAEICONS", 0, null);
            }
        }
    }

    /**
     * 初始化Tab（只有"我的"）
     */
    private void showMineTabOnly() {
        // Fallback tab with no server entity and no arguments, added when initTab produced no
        // tabs.
        UITab uiTabEntity = new UITab(mContext);
        uiTabEntity.setTab("Mine");
        uiTabEntity.setViews(null, R.drawable.selector_tab_mine, R.string.v_tab_video_personal, R.color.selector_font_tab);
        vTabHost.addTab(vTabHost.newTabSpec("Mine").setIndicator(uiTabEntity), MineFragment.class, null);
        mTabViews.add(uiTabEntity);
        traceUITabs("Mine");
    }

    /**
     * Rebuilds all tabs from the server list. When online is disabled or the list is null or
     * empty, it returns early and the existing tabs stay. A link may yield a Main tab at any
     * index, a Hot tab only in the first four, or a Mine tab. Entries that match none of these are
     * not added. The loop stops once five tabs exist. Example: [Main, Hot, SmallVideo, Mine] gives
     * Main, Hot and Mine.
     */
    private void initTab(LinkEntity linkEntity) {
        if (!SingletonManager.get(AppConfig.class).isOnlineEnabled()) {
            return;
        }
        TabListEntity tabListEntity = mData.getTabListEntity();
        if (EntityUtils.isNull(tabListEntity) || EntityUtils.isEmpty(tabListEntity.getList())) {
            return;
        }
        mTabViews.clear();
        vTabHost.clearAllTabs();
        Bundle bundle;
        UITab uiTabEntity;
        //初始化引导
        List<GuideSettingListEntity> guideAnimListEntity = VEntitys.getGuideSettingListEntity();
        for (int i = 0, size2 = tabListEntity.getList().size(); i < size2; i++) {
            TabEntity tabEntity = tabListEntity.getList().get(i);
            uiTabEntity = new UITab(mContext);
            String link = tabEntity.getLink();
            bundle = new Bundle();
            bundle.putString("link", link);
            // The launch link's "id" goes only to the tab whose link matches the launch link's
            // host.
            if (linkEntity != null && linkEntity.getHost() != null && VUtils.getInstance().checkHost(linkEntity.getHost(), link) && !TxtUtils.isEmpty(linkEntity.getParams("id"))) {
                bundle.putString("id", linkEntity.getParams("id"));
            }
            if (VUtils.getInstance().checkHost("Main", link)) {
                bundle.putString("tab_name", "Main");
                uiTabEntity.setTab("Main");
                uiTabEntity.setViews(tabEntity, R.drawable.selector_tab_main, R.string.v_tab_video_recommend, R.color.selector_font_tab);
                vTabHost.addTab(vTabHost.newTabSpec("Main").setIndicator(uiTabEntity), VideoPlayFeedChannelFragment.class, bundle);
                mTabViews.add(uiTabEntity);
            } else if (i < 4 && VUtils.getInstance().checkHost("Hot", link)) {
                bundle.putString("tab_name", "Hot");
                uiTabEntity.setTab("Hot");
                uiTabEntity.setViews(tabEntity, R.drawable.selector_tab_hot, R.string.v_tab_video_news, R.color.selector_font_tab);
                vTabHost.addTab(vTabHost.newTabSpec("Hot").setIndicator(uiTabEntity), FeedChannelFragment.class, bundle);
                mTabViews.add(uiTabEntity);
            } else if ((i >= 4 || !VUtils.getInstance().checkHost("SmallVideo", link))
                    && VUtils.getInstance().checkHost("Mine", link)) {
                bundle.putString("tab_name", "Mine");
                uiTabEntity.setTab("Mine");
                uiTabEntity.setViews(tabEntity, R.drawable.selector_tab_mine, R.string.v_tab_video_personal, R.color.selector_font_tab);
                vTabHost.addTab(vTabHost.newTabSpec("Mine").setIndicator(uiTabEntity), MineFragment.class, bundle);
                mTabViews.add(uiTabEntity);
            }
            // The tag is the tab name that eTabClick reads back. Guides are queued for each list
            // entry that is reached.
            uiTabEntity.setTag(uiTabEntity.getTab());
            uiTabEntity.setOnClickListener(eTabClick);
            initGuide(tabEntity, guideAnimListEntity, uiTabEntity, i);
            if (mTabViews.size() > 4) {
                break;
            }
        }
        traceUITabs("Main");
    }

    /**
     * 该方法中创建的是引导动画任务，以供播放之用
     */
    private void initGuide(TabEntity tabEntity, List<GuideSettingListEntity> list, UITab uiTabEntity, int position) {
        String tabId = tabEntity.getId();
        GuideSettingListEntity guideSettingListEntity = null;
        if (list != null) {
            for (GuideSettingListEntity guideSettingListEntity1 : list) {
                if (guideSettingListEntity1 != null && tabId.equals(guideSettingListEntity1.getTabId())) {
                    guideSettingListEntity = guideSettingListEntity1;
                    break;
                }
            }
        }

        if (guideSettingListEntity != null && guideSettingListEntity.getGuideSettings() != null) {
            for (GuideSettingEntity guideSettingEntity : guideSettingListEntity.getGuideSettings()) {
                GuideBuilder guideBuilder = new GuideBuilder()
                        .setTargetView(uiTabEntity)
                        .setComponentArchorPosition(2)
                        .setComponentFitPosition(32)
                        .setComponentXOffset(0)
                        .setComponentYOffset(0);
                switch (guideSettingEntity.getGuideType()) {
                    case 3:
                        guideBuilder.setLottieAnimSpeed(1f)
                                .setLottieCoverView(uiTabEntity.getvImg())
                                .setLottieRepeatCount(Integer.MAX_VALUE)
                                .setLottieAnimView(uiTabEntity.getIconLottieAnimationView());

                        break;
                    case 2:
                        if (position == 0) {
                            guideBuilder.setComponentFitPosition(16);
                        } else if (position == 4) {
                            guideBuilder.setComponentFitPosition(48);
                        }

                        guideBuilder.setAlpha(0)
                                .setAutoDismiss(false)
                                .setOutsideTouchable(true)
                                .setBottomGuideTriangleView(uiTabEntity.getvImgGuide())
                                .setBottomTabImageUrl(guideSettingEntity.getTabImageUrl())
                                .setGuideUrl(guideSettingEntity.getImageUrl());
                        break;
                    case 1:
                        guideBuilder.setGuideUrl(null)
                                .setAlpha(204)
                                .setHighTargetGraphStyle(1)
                                .setHighTargetCircleRadius(getResources()
                                        .getDimensionPixelOffset(R.dimen.dp_25))
                                .setGuideImageResource(R.drawable.history_guide_image)
                                .setComponentArchorPosition(2)
                                .setComponentFitPosition(48);
                        break;
                    default:
                        break;
                }

                // The animation file is cached under the "tab" app path, named by the MD5 of its
                // URL.
                FileEntity fileEntity = new FileEntity(guideSettingEntity.getAnimUrl(),
                        CacheUtils.getAppPath("tab"), CipherUtils.MD5(guideSettingEntity.getAnimUrl()), guideSettingEntity.getId(), 0);
                Guide guide = guideBuilder.createGuide(this);
                GuideShowTask.GuideShowTaskBuilder taskBuilder = new GuideShowTask.GuideShowTaskBuilder()
                        .setGuideType(guideSettingEntity.getGuideType())
                        .setGuideConfiguration(GuideShowTask.CONFIGURE_TYPE.SERVER)//Guide的布局属性是在服务器上配置的
                        .setGuide(guide)
                        .setFileEntity(fileEntity)
                        .setGuideSetting(guideSettingEntity)
                        .setActivity(this);

                // Type 1 overrides the SERVER setting made just above.
                if (guideSettingEntity.getGuideType() == 1) {
                    taskBuilder.setGuideConfiguration(GuideShowTask.CONFIGURE_TYPE.MANUAL);//图文动画的布局属性是手动配置的
                }

                GuideShowTask guideShowTask = taskBuilder.create();
                GuideAnimationManager.getInstance().addTask(guideShowTask);
            }
        }
    }

    /**
     * OK/cancel dialog with two exit handlers. The first exits the app and finishes. The second
     * also shuts down the download service and calls exitProcess(300) before finishing.
     */
    private void createOfflineDialog() {
        CoreDialogUtils.showOkCancel(this, null, getString(R.string.if_background_offline_text),
                R.string.background_offline, R.string.quit_all,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CoreDialogUtils.dismiss(mContext);
                        VUtils.getInstance().exitApp();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CoreDialogUtils.dismiss(mContext);
                        OfflineManager.getInstance().shutDownDownloadService();
                        VUtils.getInstance().exitApp();
                        VUtils.getInstance().exitProcess(300);
                        finish();
                    }
                }, true);
    }

    /**
     * Every server tab whose link matches the tab name is traced and counted, so one call can
     * record more than one link. With no tab list, as in the Mine-only fallback, a link built from
     * the tab name is used.
     */
    private void traceUITabs(String tab) {
        PageInfoUtils.setTab(tab);
        TabListEntity tabListEntity = mData.getTabListEntity();
        if (tabListEntity != null && tabListEntity.getList() != null && tabListEntity.getList().size() > 0) {
            String link;
            for (int i = 0, size = tabListEntity.getList().size(); i < size; i++) {
                link = tabListEntity.getList().get(i).getLink();
                if (VUtils.getInstance().checkHost(tab, link)) {
                    UITracker.traceTab(this, link);
                    StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, new LinkEntity(link), null);
                }
            }
        } else {
            String link = VEntitys.createLinkHost(tab);
            UITracker.traceTab(this, link);
            StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, new LinkEntity(link), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils chooses which runnable runs. One inits the permission module. The other
        // re-runs the permission step, which checks again and requests whatever is still missing.
        PermissionUtils.onRequestPermissionsResult(this, new Runnable() {
            @Override
            public void run() {
                VApplication.initPermissionModule();
            }
        }, new Runnable() {
            @Override
            public void run() {
                runAction(ACTION_STEP2_GRANT_PERMISSION, 0, null);
            }
        }, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Saved so dismissSplash can check focus again when the delayed message runs.
        mHasWindowFocused = hasFocus;
        LogUtils.d("MainTabActivity", "onWindowFocusChanged : " + hasFocus
                + "; isShowingSplash = " + SplashFetcher.sIsShowingSlpash
                + "; isShowingAdSplash = " + SplashFetcher.sIsShowingAdSplash
                + "; isShowingVideoSplash = " + SplashFetcher.sIsShowingVideoSplash);
        // Only a non-video splash is dismissed this way, 1400 ms after focus arrives.
        if (mHasWindowFocused && SplashFetcher.sIsShowingSlpash && !SplashFetcher.sIsShowingVideoSplash) {
            LogUtils.d("MainTabActivity", "post runnable");
            runUIMessage(MSG_DISMISS_SPLASH, DELAY_SPLASH_DISMISS);
        }
    }

    private void dismissSplash() {
        try {
            // Focus and splash state are re-read because both can change during the 1400 ms delay.
            // Any Throwable is printed and swallowed.
            if (mHasWindowFocused) {
                LogUtils.d("MainTabActivity", "runnable focus after post");
                if (SplashFetcher.sIsShowingSlpash && !SplashFetcher.sIsShowingVideoSplash) {
                    SplashFetcher.notifySplashDismiss(MainTabActivity.this);
                }
            } else {
                LogUtils.d("MainTabActivity", "runnable not focus after post");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void initRedMarkMessageListener() {
        // The dot is evaluated at once, so messages already counted before registration still
        // show.
        RedMarkMessageManager.getInstance().addListener(mRedMarkListener);
        refreshMineTabRedMark(false);
    }

    private void removeRedMarkMessageListener() {
        RedMarkMessageManager.getInstance().removeListener(mRedMarkListener);
    }

    /**
     * With the message-center unread setting off, the dot is always cleared. A click clears a
     * shown dot and stamps the time. Otherwise the dot lights only when it is hidden, more than
     * six hours have passed since the stamp, and the message count is above 0. Example: cleared at
     * 08:00, a message at 12:00 leaves it off, and an update after 14:00 lights it.
     */
    private void refreshMineTabRedMark(boolean isClickMineTab) {
        if (mMineTab == null) {
            for (UITab uiTab : mTabViews) {
                if (TxtUtils.equals(uiTab.getTab(), "Mine")) {
                    mMineTab = uiTab;
                    break;
                }
            }
        }

        // No Mine tab exists, for example before the tabs are built.
        if (mMineTab == null) return;

        //消息中心没开关，不需要提示
        if (!CPreference.getInstance().getMessageCenterUnreadSetting()) {
            mMineTab.setDotIcon(0, R.dimen.dp_6, R.dimen.dp_20);
            return;
        }

        if (isClickMineTab) {//点击 直接清掉
            if (mMineTab.isDotShow()) {
                mMineTab.setDotIcon(0, R.dimen.dp_6, R.dimen.dp_20);
                VPreference.getInstance().setMineDotLastTime(System.currentTimeMillis());
            }
        } else {
            Long mineDotLastTime = VPreference.getInstance().getMineDotLastTime();
            if (!mMineTab.isDotShow() && mineDotLastTime < System.currentTimeMillis() - CACHE_MINE_TAB_DOT_TIME) {//6小时不能连续点亮两次
                int messageTotalCount = RedMarkMessageManager.getInstance().getMessageTotalCount();
                if (messageTotalCount > 0) {
                    mMineTab.setDotIcon(R.drawable.ic_hotdot, R.dimen.dp_6, R.dimen.dp_20);
                }
            }
        }
    }

    @Override
    public ViewGroup getContentView() {
        // Null on the offline-server path, where views are never found.
        return vLayout;
    }

    private boolean shouldStartUnlineMineActivity() {
        // True when AppConfig.IS_CMCC_BUILD is set and the user has not opened the online server,
        // or when the online server setting is off and not forced on.
        if (AppConfig.IS_CMCC_BUILD && !SingletonManager.get(AppConfig.class).isUserOpenedOnlineServer()) {
            return true;
        }
        if (!Settings.isOnlineServerOn(mContext) && !SingletonManager.get(AppConfig.class).iSOnlineServerForceOn) {
            return true;
        }
        return false;
    }

    /**
     * 为Intent补充ref字段，缺省时使用应用ID
     */
    private void checkRef() {
        // Precedence: the "ref" extra, then the "ref" query parameter of the intent's data URI,
        // then the application ID. The result is written back, so later readers see a non-null
        // value.
        String ref = getIntent().getStringExtra("ref");
        if (ref == null && getIntent().getData() != null) {
            ref = getIntent().getData().getQueryParameter("ref");
        }
        if (ref == null) {
            ref = AppConfig.APPLICATION_ID;
        }
        getIntent().putExtra("ref", ref);
    }

    @Override
    public String getPageName() {
        return "在线视频主界面V2";
    }
}
