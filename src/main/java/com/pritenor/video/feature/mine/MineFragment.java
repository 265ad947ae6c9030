/*
 * Drives the "mine" page: a recycler list that cannot be pulled to refresh, whose account-bar and
 * search-bar cards come from a UIFactory callback, backed by a MineData loader and a
 * HistoryPlayOnlineData sync helper. Work is requested through runAction with string action names,
 * and onUIRefresh reacts to type names that mirror those actions by redrawing the list or account
 * bar from MineData's current state. foreground() reruns the account, offline, favourite and
 * history requests each time the page becomes visible, from onStart or from
 * onHiddenChanged(false). While there is no connection, a connectivity receiver waits for one,
 * reloads the page once and then unregisters itself.
 */
package com.pritenor.video.feature.mine;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreAppCompatActivity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardAccountBar;
import com.pritenor.video.core.ui.card.UICardSearchBar;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.messagecenter.RedMarkMessageManager;
import com.pritenor.video.feature.mine.history.data.HistoryPlayOnlineData;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.RefreshUIReceiver;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class MineFragment extends CoreFragment implements IMineAction, RedMarkMessageManager.RedMarkMessageChangeListener {
    private static final String TAG = "MineFragment";
    private LinearLayout vLayout;
    private View vTopLayout;
    private UIRecyclerView vUIRecyclerView;
    private UICardAccountBar vUIAccountBar;
    private UICardSearchBar vUICardSearchBar;
    private WifiListener wifiListener;
    /**
     * Starts true and is set by ACTION_SET_BG_COLOR, false when the feed supplies a background
     * color; KEY_STATUSBAR_TEXT_MODE passes it as the status bar dark mode.
     */
    private boolean isChannelColorModeDark = true;
    /**
     * Bound to the thread that constructs the fragment; it carries both one-second delayed
     * runnables, and removeCallbacksAndMessages(null) drops whichever of them is pending.
     */
    private Handler hander = new Handler(Looper.myLooper());
    private HistoryPlayOnlineData mHistoryPlayOnlineData;
    private MineData mData;
    /**
     * Account name recorded at setup and after each logged-in account refresh;
     * action_history_user_change uses it to clear that user's synced history once the account is
     * gone.
     */
    private String mCurrentUserId;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives view recreation.
     */
    private RefreshUIReceiver refreshUIReceiver;

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so account changes are only handled while the
        // fragment is started.
        UserManager.getInstance().registAccountUpdateListener(mAccountUpdateListener);
        // A hidden fragment skips the refresh; onHiddenChanged(false) calls
        // foreground() when the page is shown again.
        if (isHidden()) {
            return;
        }
        foreground();
    }

    @Override
    public void onStop() {
        super.onStop();
        UserManager.getInstance().unregistAccountUpdateListener(mAccountUpdateListener);
    }

    private void foreground() {
        if (getActivity() instanceof CoreAppCompatActivity) {
            CoreAppCompatActivity activity = (CoreAppCompatActivity) getActivity();
            activity.getStatusBar().setStatusBarBgColor(R.color.c_white,null,0);
        }
        // At most one receiver exists: the null check stops a second registration when
        // foreground() runs again while still offline.
        if (!NetworkUtils.checkConnected(mContext) && wifiListener == null) {
            wifiListener = new WifiListener();
            wifiListener.register();
        }
        // The account is refreshed before the lists so the account bar is updated first; history
        // is queried last, and with a delay.
        runAction("ACTION_REFRESH_ACCOUNT", 0, null);
        runAction("ACTION_GET_OFFLINE_LIST", 0, null);
        runAction("ACTION_GET_FAOUR_LIST", 0, null);
        // Reapplies the status bar mode chosen by the last ACTION_SET_BG_COLOR pass, since another
        // page may have changed it.
        onUIRefresh("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE", 0, null);
        runAction("action_history_query", 0, null);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            foreground();
        }
    }

    @Override
    public void onDestroy() {
        // The choice-UI receiver registered in onCreate is released before the rest of the
        // teardown.
        if (mContext != null) {
            mContext.unregisterReceiver(refreshUIReceiver);
        }
        super.onDestroy();
        // Pairs with the addListener call in initFindViews.
        RedMarkMessageManager.getInstance().removeListener(this);
        if (wifiListener != null) {
            wifiListener.unregister();
        }
        if (mData != null) {
            mData.stopData();
        }
        if (vUIAccountBar != null) {
            vUIAccountBar.onDestroy();
        }
    }

    @Override
    public void onMessageChanged() {
        if (vUIAccountBar != null) {
            vUIAccountBar.setMessageCount(RedMarkMessageManager.getInstance().getMessageTotalCount());
        }
    }

    /**
     * Created by foreground() only when there is no connection; it stays registered until its
     * delayed reload runs after the first connected broadcast, or until onDestroy.
     */
    private class WifiListener extends BroadcastReceiver {
        public void register() {
            if (mContext != null) {
                mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }

        public void unregister() {
            try {
                if (mContext != null) {
                    mContext.unregisterReceiver(this);
                    // Clearing the handler here also cancels a queued history query.
                    hander.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                // unregisterReceiver throws for a receiver that is not registered. The exception
                // is only logged.
                e.printStackTrace();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "MineFragment onReceive CONNECTIVITY_ACTION");
            // Only a connected network starts the reload; disconnect broadcasts are logged and
            // ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Each connected broadcast restarts the one-second wait, so a burst of
                    // broadcasts ends in a single reload.
                    hander.removeCallbacksAndMessages(null);
                    hander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Flag 1 makes runGetServerMineList receive true as its second
                            // argument, unlike the flag 0 used in initViewsValue.
                            runAction("ACTION_INIT_MINE_LIST", 1, null);
                            runAction("ACTION_REFRESH_ACCOUNT", 0, null);
                            runAction("ACTION_GET_OFFLINE_LIST", 0, null);
                            runAction("ACTION_GET_FAOUR_LIST", 0, null);
                            runAction("ACTION_SET_LOCAL_VIDEOCOUNT", 0, null);
                            updateHistory();
                            // The receiver removes itself after the first reload, so later
                            // connection changes trigger nothing; its unregister also empties the
                            // handler queue.
                            if (wifiListener != null) {
                                wifiListener.unregister();
                                wifiListener = null;
                            }
                        }
                    }, 1000);
                }

            }
        }
    }


    private UserManager.AccountUpdateListener mAccountUpdateListener = new UserManager.AccountUpdateListener() {
        @Override
        public void changeListener(Account account) {
            // Skipped while the page is hidden or before the account bar card and MineData exist;
            // foreground() refreshes the account on the next show anyway.
            if (vUIAccountBar != null && mData != null && !isHidden()) {
                mData.runCheckAccountLogin();
            }
        }
    };


    @Override
    public void initFindViews() {
        LogUtils.i("MineFragment initFindViews");
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vTopLayout = findViewById(R.id.v_top_layout);
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        // The top spacer takes the status bar height so the list starts below the status bar.
        ViewGroup.LayoutParams params = vTopLayout.getLayoutParams();
        if (params != null) {
            params.height = DeviceUtils.getInstance().getStatusBarHeight(mContext);
            vTopLayout.setLayoutParams(params);
        }
        // Lets onMessageChanged update the account bar's message count; removed in onDestroy.
        RedMarkMessageManager.getInstance().addListener(this);
    }

    @Override
    public void initViewsValue() {
        // Both data holders are built only once per fragment, so a recreated view keeps using the
        // same loaders.
        if (mData == null) {
            mData = new MineData(mContext.getApplicationContext(), this, getActivity().getIntent());
        }
        if (mHistoryPlayOnlineData == null) {
            mHistoryPlayOnlineData = new HistoryPlayOnlineData(VApplication.getAppContext(), this, getActivity().getIntent());
        }
        mCurrentUserId = UserManager.getInstance().getAccountName(VApplication.getAppContext());

        vLayout.setBackgroundColor(getResources().getColor(R.color.c_white));

        // On the first call the card does not exist yet, because the factory creates it later;
        // onResume and onMessageChanged set the count once it does.
        if (vUIAccountBar != null) {
            vUIAccountBar.setMessageCount(RedMarkMessageManager.getInstance().getMessageTotalCount());
        }

        vUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        // Cards are created on first request and cached in fields, so later requests get the same
        // account bar and search bar; the account bar also gets the login callback reattached and
        // its colors recomputed each time.
        UIFactory mUIFactory = new UIFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int UIType, ViewGroup parent, int layoutPosition) {
                // account bar card
                if (UIType == 64) {
                    if (vUIAccountBar == null) {
                        vUIAccountBar = new UICardAccountBar(context, parent, layoutPosition);
                    }
                    vUIAccountBar.setLoginCallback(callback);
                    onUIRefresh("ACTION_SET_BG_COLOR", 0, null);
                    return vUIAccountBar;
                }

                // search bar card
                if (UIType == 70) {
                    if (vUICardSearchBar == null) {
                        vUICardSearchBar = new UICardSearchBar(context, parent, layoutPosition);
                    }
                    return vUICardSearchBar;
                }

                return null;
            }
        });
        vUIRecyclerView.setUIFactory(mUIFactory);
        // Flag 0 marks the initial load; the reconnect path in WifiListener passes 1.
        runAction("ACTION_INIT_MINE_LIST", 0, null);
        runAction("ACTION_GET_HISTORY_LIST", 0, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }
        if (vUIAccountBar != null) {
            vUIAccountBar.setMessageCount(RedMarkMessageManager.getInstance().getMessageTotalCount());
        }
    }

    @Override
    public void runAction(String action, int flag, Object data) {
        if ("ACTION_INIT_MINE_LIST".equals(action)) {
            if (mData != null) {
                mData.runGetServerMineList(getArguments(), flag == 1);
            }
        } else if ("ACTION_REFRESH_ACCOUNT".equals(action)) {
            if (mData != null) {
                mData.runCheckAccountLogin();
            }
        } else if ("ACTION_GET_HISTORY_LIST".equals(action)) {
            if (mData != null) {
                mData.runUpdateHistoryList(null, true);
            }
        } else if ("ACTION_GET_FAOUR_LIST".equals(action)) {
            if (mData != null) {
                mData.runGetFavorList();
            }
        } else if ("ACTION_GET_OFFLINE_LIST".equals(action)) {
            if (mData != null) {
                mData.runGetOfflineList();
            }
        } else if ("ACTION_UPLOAD_HISTORY_LIST".equals(action)) {
            if (mHistoryPlayOnlineData != null) {
                mHistoryPlayOnlineData.uploadLocalChangedHistoryList();
                mHistoryPlayOnlineData.uploadDelHistoryPlayList();
            }
        } else if ("action_history_sync".equals(action)) {
            if (mHistoryPlayOnlineData != null) {
                // initData runs before the history fetch.
                mHistoryPlayOnlineData.initData();
                mHistoryPlayOnlineData.getPlayHistoryList();
            }

        } else if ("action_history_user_change".equals(action)) {
            if (mData.getUserInfo() == null) { // 未登录状态
                if (!TextUtils.isEmpty(mCurrentUserId) && mHistoryPlayOnlineData != null) {
                    mHistoryPlayOnlineData.clearData(mCurrentUserId);
                }
            } else {
                mCurrentUserId = UserManager.getInstance().getAccountName(VApplication.getAppContext());
            }

        } else if ("action_history_sync_finish".equals(action)) {
            // Replaces the displayed history with the first page of synced data, passing false
            // where the local reload in ACTION_GET_HISTORY_LIST passes true.
            mData.runUpdateHistoryList(mHistoryPlayOnlineData.getFirstPageData(), false);
        } else if ("action_history_query".equals(action)) {
            // Nothing is queued while hidden; the queued query is dropped if a connected broadcast
            // clears the handler first.
            if (!isHidden()) {
                hander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateHistory();
                    }
                }, 1000);
            }
        }
    }

    /**
     * With a logged-in account and a network connection, local changes are uploaded and then a
     * server sync starts; otherwise only the local history list is reloaded.
     */
    private void updateHistory() {
        if (UserManager.getInstance().isLoginXiaomiAccount() && NetworkUtils.isNetworkConnected(VApplication.getAppContext())) {
            runAction("ACTION_UPLOAD_HISTORY_LIST", 0, null);
            runAction("action_history_sync", 0, null);
        } else {
            runAction("ACTION_GET_HISTORY_LIST", 0, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on mContext in onCreate, before any view exists, and paired with the
        // unregister at the start of onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_CHOICE_UI");
        refreshUIReceiver = new RefreshUIReceiver();
        mContext.registerReceiver(refreshUIReceiver, filter);
        // refreshListener is a field initializer, so it already exists when this runs.
        refreshUIReceiver.setMineOfflineVideoListener(getRefreshListener());
    }

    @Override
    public void onUIRefresh(String type, int state, Object data) {
            // All four list-related types push the whole mine entity into the recycler, so one
            // code path redraws every list section.
            if ("ACTION_INIT_MINE_LIST".equals(type) || "ACTION_GET_HISTORY_LIST".equals(type) ||
                "ACTION_GET_FAOUR_LIST".equals(type) || "ACTION_SET_LOCAL_VIDEOCOUNT".equals(type)) {
            vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mData.getMineEntity());
        } else if ("ACTION_REFRESH_ACCOUNT".equals(type)) {

            // An account refresh first updates the bar, then records or clears the history owner
            // through action_history_user_change.
            if (vUIAccountBar != null) {
                vUIAccountBar.setUserInfo(mData.getUserInfo());
                vUIRecyclerView.onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
            }
            runAction("action_history_user_change", 0, null);
            runAction("ACTION_GET_USER_GROWTH_INFO", 0, null);
        } else if ("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE".equals(type)) {
            // The status bar mode is only applied while the fragment is attached, visible by hint
            // and not hidden, so a background page does not change it.
            if (isAdded()) {
                if (getUserVisibleHint() && !isHidden()) {
                    MiuiUtils.setStatusBarDarkMode(mContext, isChannelColorModeDark);
                }
            }
        } else if ("ACTION_SET_BG_COLOR".equals(type)) {
            ChannelEntity mineEntity = mData.getMineEntity();

            // A mine entity whose feed color item has a non-empty background color selects the
            // light bar: white background, dark mode off, dark icons, and a non-dark status bar on
            // the next KEY_STATUSBAR_TEXT_MODE.
            if (EntityUtils.isNotNull(mineEntity) && EntityUtils.isNotNull(mineEntity.getFeedColorItem()) && !TxtUtils.isEmpty(mineEntity.getFeedColorItem().getBgColor())) {
                mineEntity.getFeedColorItem().getBgColor();
                vLayout.setBackgroundColor(getResources().getColor(R.color.c_white));

                if (vUIAccountBar != null) {
                    vUIAccountBar.setBackgroundColor(getResources().getColor(R.color.c_white));
                    vUIAccountBar.setDarkMode(false);
                    vUIAccountBar.setIconDark(true);
                }

                isChannelColorModeDark = false;
            } else {
                // getResources needs an attached fragment, so this branch does nothing before the
                // fragment is added.
                if (isAdded()) {

                    vLayout.setBackgroundColor(getResources().getColor(R.color.c_white));
                    if (vUIAccountBar != null) {
                        vUIAccountBar.setBackgroundColor(getResources().getColor(R.color.c_f7f7f8));
                        vUIAccountBar.setDarkMode(true);
                    }
                    // The icon tint comes from the stored isDark preference: only the value "1"
                    // gives true, and a missing value falls back to "0", giving false.
                    Boolean isDark = StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1") ? true : false;
                    if (null != vUIAccountBar) {
                        vUIAccountBar.setIconDark(isDark);
                    }
                    isChannelColorModeDark = true;
                }
            }
        } else if ("ACTION_GET_USER_GROWTH_INFO".equals(type)) {
            // Redraws the account bar and list the same way as an account refresh, without
            // touching the history owner.
            if (vUIAccountBar != null) {
                vUIAccountBar.setUserInfo(mData.getUserInfo());
                vUIRecyclerView.onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
            }
        }
    }

    /**
     * Attached to the account bar each time the card is requested; success and failure both rerun
     * the account check so the bar shows the resulting login state.
     */
    AccountFactory.IAccountResultCallback callback = new AccountFactory.IAccountResultCallback() {
        @Override
        public void onLoginSuccess(int loginSource, UserInfo userInfo) {
            runAction("ACTION_REFRESH_ACCOUNT", 0, null);
        }

        @Override
        public void onFailed(int loginSource, int failedReason, String errorMsg) {
            runAction("ACTION_REFRESH_ACCOUNT", 0, null);
        }
    };

    @Override
    public String getAlias() {
        return "me";
    }

    @Override
    public String getPageName() {
        return "我的页面V2";
    }

    /**
     * Handed to RefreshUIReceiver in onCreate: an offline list change reloads that list and
     * redraws the recycler, while refreshUIChoiceItemStatus does nothing on this page.
     */
    UIGridChoice.IVRefreshListener refreshListener = new UIGridChoice.IVRefreshListener() {
        @Override
        public void refreshOfflineRecyclerView() {
            runAction("ACTION_GET_OFFLINE_LIST", 0, null);
            if (vUIRecyclerView != null) {
                vUIRecyclerView.onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
            }
        }

        @Override
        public void refreshUIChoiceItemStatus(String UID, String type, boolean isEdit) {
        }
    };

    private UIGridChoice.IVRefreshListener getRefreshListener() {
        return refreshListener;
    }


}
