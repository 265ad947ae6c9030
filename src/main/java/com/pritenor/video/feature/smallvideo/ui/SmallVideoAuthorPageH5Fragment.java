/*
 * Shows an author's page as a web page and answers calls that the page's script makes through a
 * bridge object. The home-page URL comes either from the "home_page" argument or later as a
 * UserInfo through runAction or onUIRefresh. Each of these paths calls showAuthorPageView, which
 * drops cached list data and queued tracking before loading the URL. A failed load shows a retry
 * view and sets mNeedReload, so the next time the fragment becomes visible it loads again. While
 * visible, the web view is redrawn once a second, and card-show events that arrive while it is
 * hidden are queued until it becomes visible.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.core.feature.h5.UIWebView;
import com.pritenor.video.core.feature.h5.jsinterface.smallvideo.SmallVideoAuthorPageAction;
import com.pritenor.video.core.feature.h5.jsinterface.smallvideo.SmallVideoJsInterface;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.feature.smallvideo.data.AuthorPageData;
import com.pritenor.video.feature.smallvideo.data.SmallVideoAuthorTrackEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用H5的作者页面，通过JS接口与页面交互。
 */
public class SmallVideoAuthorPageH5Fragment extends CoreFragment {
    private static final String TAG = "SmallVideoAuthorPageH5Fragment";
    /**
     * Name under which the bridge object is registered on the web view in initViewsEvent.
     */
    private static final String JS_INTERFACE_OBJECT = "sv_jo";
    /**
     * Event codes from the page's operation events: 2 is reported as a card show and 3 as a card
     * click; any other code is ignored.
     */
    private static final int VIDEO_CARD_SHOW_EVENT = 2;
    private static final int VIDEO_CARD_CLICK_EVENT = 3;
    private UIWebView mWebView;
    private UILoadingView mLoadingView;
    private AuthorPageData mData;
    private SmallVideoEntity.UserInfo mUserInfo;
    /**
     * Load result passed to the enter-author report: 1 after a successful load, otherwise the web
     * view's error code, and 0 before any load has finished.
     */
    private int mCode;
    /**
     * Holds card-show events received while the fragment was not visible; they are flushed when it
     * becomes visible and dropped by showAuthorPageView.
     */
    private List<SmallVideoAuthorTrackEntity> mPendingTrack = new ArrayList<>(12);
    /**
     * Set by a failed load so that the next visible hint reloads the page instead of only
     * redrawing it.
     */
    private boolean mNeedReload = false;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional parent set through setParentIActionListener; when present it is told about back and
     * play actions, and when absent sendBack finishes the activity itself.
     */
    private IActionListener mIActionListener;
    /**
     * Callbacks invoked by the web page through SmallVideoJsInterface.
     */
    private SmallVideoAuthorPageAction mJsAction = new SmallVideoAuthorPageAction() {

        @Override
        public void sendBack() {
            LogUtils.d(TAG, "sendBack");
            if (mIActionListener != null) {
                mIActionListener.runAction("action_author_page_back", 0, null);
            } else {
                getActivity().finish();
            }
        }

        @Override
        public void sendPlay(String tab, int position, String moreHash) {
            // The cache is reset before the null checks, so even a rejected play request drops the
            // list data the page sent.
            clearCacheData();
            LogUtils.d(TAG, "sendPlay : " + position);
            if (mUserInfo == null || mData == null) {
                LogUtils.d(TAG, "sendPlay : mUserInfo or mData is null : ");
                return;
            }
            // moreHash and position select the video in the list data the page delivered through
            // sendVideoList; null means nothing matches.
            SmallVideoEntity entity = mData.getPlayData(moreHash, position);
            if (entity == null) {
                LogUtils.d(TAG, "sendPlay : entity is null; position : " + position);
                return;
            }
            Bundle params = new Bundle();
            // These extras tell the player which list index was opened, that it came from the
            // author page, and whose videos they are.
            params.putInt("small_video_position", position);
            params.putString("small_video_ref", "small_video_ref_author");
            params.putString("user_id",mUserInfo.getUserId());
            VUtils.getInstance().openLink(getActivity(), entity.getTarget(), entity.getTargetAddition(), params, "", 1);
            if (mIActionListener != null) {
                mIActionListener.runAction("action_enter_author_play_page", 0, null);
            }
        }

        @Override
        public void sendVideoList(String data) {
            LogUtils.d(TAG, "sendVideoList: " + Thread.currentThread().getName());
            // Video lists that arrive before initFindViews has created mData are discarded.
            if (mData == null) {
                LogUtils.d(TAG, "sendVideoList : mData is null");
                return;
            }
            mData.updateCacheData(data);
        }

        @Override
        public void sendOperationEvent(String data) {
            if (TxtUtils.isEmpty(data)) {
                return;
            }
            // Gson parses the page's JSON into a tracking entity, and a JSON "null" yields null,
            // which the check below handles.
            SmallVideoAuthorTrackEntity entity = new Gson().fromJson(data, new TypeToken<SmallVideoAuthorTrackEntity>() {
            }.getType());
            if (entity == null) {
                return;
            }
            if (entity.getEvent() == VIDEO_CARD_SHOW_EVENT) {
                // A show event is reported at once only when the fragment is visible; otherwise it
                // waits in mPendingTrack until setUserVisibleHint(true).
                if (getUserVisibleHint()) {
                    SmallVideoStatics.reportCardShow(entity);
                } else {
                    mPendingTrack.add(entity);
                }
            } else if (entity.getEvent() == VIDEO_CARD_CLICK_EVENT) {
                SmallVideoStatics.reportCardClick(entity);
            }
        }

        @Override
        public int getStatusBarHeight() {
            return DeviceUtils.getInstance().getStatusBarHeight(getActivity());
        }
    };

    @Override
    protected int setLayoutResId() {
        return R.layout.small_video_author_page_h5_layout;
    }

    @Override
    public void initFindViews() {
        LogUtils.d(TAG, "initFindViews");
        mWebView = (UIWebView) findViewById(R.id.web_view_author);
        mLoadingView = (UILoadingView) findViewById(R.id.ui_loading);
        Bundle arguments = getArguments();
        // A new AuthorPageData is created on every initFindViews, so list data sent by an earlier
        // view instance is not kept.
        mData = new AuthorPageData(getContext(), this, null);
        // An explicit home page in the arguments wins over any user info. It is used only when no
        // UserInfo has arrived yet, and it is wrapped in a UserInfo that holds just that URL.
        if (mUserInfo == null && arguments != null) {
            String homePage = arguments.getString("home_page");
            LogUtils.d(TAG, "home page : " + homePage);

            // 参数中带有主页地址时，直接加载该地址
            if (!TextUtils.isEmpty(homePage)) {
                mData.reset();
                mUserInfo = new SmallVideoEntity.UserInfo();
                mUserInfo.setHomePage(homePage);
                showAuthorPageView();
                return;
            }
        }
        // If user info arrived through runAction or onUIRefresh before the views existed, its page
        // is loaded now that mWebView is set.
        if (mUserInfo != null) {
            showAuthorPageView();
        }
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
        // The page's script reaches mJsAction through this registered object; it must be
        // registered before showAuthorPageView loads a URL for the calls to reach it.
        mWebView.registerJsInterface_SmallVideo(new SmallVideoJsInterface(mJsAction), JS_INTERFACE_OBJECT);
        mWebView.setCallbackListener((view, error, errorCode) -> {
            LogUtils.d(TAG, "loadFinish");
            // For example, a failed load with error code 404 stores 404, while a successful load
            // stores 1.
            mCode = error ? errorCode : 1;
            if (mLoadingView != null) {
                mLoadingView.hideAll();
            }
            if (error) {
                mNeedReload = true;
                mWebView.setVisibility(View.GONE);
                if (mLoadingView != null) {
                    // When the network is up, retry reloads at once; when it is down, the retry
                    // tap reloads only after a connection is back.
                    if (NetworkUtils.isNetworkConnected(FrameworkApplication.getAppContext())) {
                        mLoadingView.showDataRetry(retryView -> showAuthorPageView());
                    } else {
                        mLoadingView.showNetWrokRetry(retryView -> {
                            if (NetworkUtils.isNetworkConnected(FrameworkApplication.getAppContext())) {
                                showAuthorPageView();
                            }
                        });
                    }
                }
            } else {
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    public boolean isFromSecondPage() {
        if(getActivity() != null){
            // True only when the hosting activity is exactly SmallVideoHomeActivity; a subclass or
            // a detached fragment gives false.
            return SmallVideoHomeActivity.class.equals(getActivity().getClass());
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mWebView != null && isVisibleToUser) {
            // A pending reload takes priority: it shows the loading view and reloads, and returns
            // early, so the redraw, pending-track flush and enter report are skipped for this
            // visibility change.
            if (mNeedReload && mLoadingView != null) {
                LogUtils.d(TAG, "setUserVisibleHint: reLoad");
                mNeedReload = false;
                mLoadingView.showLoading();
                showAuthorPageView();
                return;
            } else {
                LogUtils.d(TAG, "setUserVisibleHint: reDraw");

                // Without a reload, the web view is asked to lay out and redraw again, and the
                // once-a-second redraw loop is started.
                mWebView.requestLayout();
                mWebView.invalidate();

                addReDrawCount();
            }
        }
        // Card-show events queued while hidden are reported now in arrival order, then the queue
        // is emptied so none is sent twice.
        if (isVisibleToUser && mPendingTrack.size() > 0) {
            for (SmallVideoAuthorTrackEntity entity : mPendingTrack) {
                SmallVideoStatics.reportCardShow(entity);
            }
            mPendingTrack.clear();
        }
        if(isVisibleToUser){
            if(mUserInfo != null){
                SmallVideoStatics.reportEnterAuthor(mUserInfo,isFromSecondPage(),mCode);
            }
        }

        // Start and end reports follow every visibility change, alongside the activity's own
        // reports in onStart and onStop.
        if(isVisibleToUser){
            SmallVideoStatics.reportAuthorPageStart();
        }else{
            SmallVideoStatics.reportAuthorPageEnd();
        }
    }

    /**
     * 页面可见时每秒重绘一次WebView，直到页面不可见。
     */
    private void addReDrawCount() {
        // The visible hint is checked on each call, so the loop stops at the first tick after the
        // fragment is hidden; onDestroy also removes any queued tick.
        if (!getUserVisibleHint()) {
            return;
        }
        LogUtils.d(TAG, "addReDrawCount");
        mUIHandler.postDelayed(() -> {
            mWebView.requestLayout();
            mWebView.invalidate();
            addReDrawCount();
        }, 1000);
    }

    @Override
    public String getPageName() {
        return SmallVideoAuthorPageH5Fragment.class.getName();
    }

    @Override
    public void runAction(String action, int code, Object data) {
        LogUtils.i(TAG, "runAction" + action);
        // Changing the author replaces mUserInfo and reloads the web view with the new author's
        // home page.
        if (TextUtils.equals(action, "action_user_change")) {
            if (!(data instanceof SmallVideoEntity.UserInfo)) {
                return;
            }
            mUserInfo = (SmallVideoEntity.UserInfo) data;
            showAuthorPageView();
        }
    }

    @Override
    public void onUIRefresh(String action, int code, Object data) {
        LogUtils.d(TAG, "onUIRefresh: " + action);
        // Same handling as action_user_change, for user info delivered as a UI refresh.
        if ("get_user_info".equals(action)) {
            if (!(data instanceof SmallVideoEntity.UserInfo)) {
                return;
            }
            mUserInfo = (SmallVideoEntity.UserInfo) data;
            showAuthorPageView();
        }
    }

    private void clearCacheData() {
        if (mData != null) {
            mData.reset();
        }
    }

    private void showAuthorPageView() {
        // Queued show events and cached list data belong to the previous page load, so both are
        // cleared before any new URL loads.
        mPendingTrack.clear();
        clearCacheData();
        LogUtils.d(TAG, "showAuthorPageView { " + (mUserInfo != null ? mUserInfo.getHomePage() : " null"));
        // Nothing is loaded while there is no user info, its home page is empty, or the web view
        // has not been found yet.
        if (mUserInfo != null && !TxtUtils.isEmpty(mUserInfo.getHomePage())) {
            if (mWebView != null) {
                mWebView.loadWebUrl(mUserInfo.getHomePage());
            }
        }
        LogUtils.d(TAG, "showAuthorPageView } ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the loading view makes the web view callback skip its loading-view updates, and
        // removing all handler messages ends the redraw loop.
        mLoadingView = null;
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The parent gets action_author_page_back from sendBack and action_enter_author_play_page
     * after a play link is opened.
     */
    public void setParentIActionListener(IActionListener iActionListener) {
        mIActionListener = iActionListener;
    }
}
