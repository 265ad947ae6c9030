/*
 * Shows one feed page as a pull-to-refresh recycler list and plays videos inline inside its cards.
 * The page entity and an action listener come in through setFragment; runAction either asks the
 * listener to load data or binds it, and the KEY_FEED_LIST branch of onUIRefresh binds the list
 * and builds the single play container. When scrolling goes idle, checkResetAndPlay posts
 * mDelayShowTask. That task runs checkInlinePlay, then findViewAndPlay, then setViewAndStartPlay,
 * which moves the shared container and loading view into the chosen card and asks the presenter
 * for a play URI. The presenter answers through initPlay or getUriFailed. Player callbacks then
 * update the shared flags (isPlayingInline, isCheckInlinePlay, isClickInlinePlay), the position
 * manager's current play position, the play-end report and the recommended next video.
 */
package com.pritenor.video.core.feature.feed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.interfaces.IVideoPlayListener;
import com.pritenor.video.core.feature.inlineplay.interfaces.UIFastClickEventListener;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayPositionManager;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayPresenter;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayView;
import com.pritenor.video.core.feature.inlineplay.ui.view.BaseContainer;
import com.pritenor.video.core.feature.inlineplay.ui.view.InlinePlayContainer;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlinePlayLoadingView;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlineSmoothScroller;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UIAutoScrollBannerV3;
import com.pritenor.video.core.ui.card.UICardEmcVideo;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.core.ui.card.UIMidaViaV2;
import com.pritenor.video.core.ui.card.UIFastWaterMelon;
import com.pritenor.video.core.ui.card.UIShortNestLong;
import com.pritenor.video.core.ui.card.UISlideLongText;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.videoplus.utils.UriPathUtils;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.ui.dialog.playError.RecommendData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the presenter's InlinePlayView, so the presenter calls initPlay, getUriFailed,
 * startVideo and pauseVideo on it.
 */
public class FeedListFragment extends CoreFragment implements InlinePlayView {

    private static final String TAG = "FeedListFragment";

    /**
     * Inline play type value that still builds a player but turns off auto play, so videos start
     * only when tapped; checkResetAndPlay compares it with mPlayInlineType.
     */
    private static final int STOP_AUTO_TYPE = 1;

    private static final int PRE_PLAY_TYPE = 1;

    /**
     * Stored in mCurrentPlayType when the page allows playing, so initVideoContainer can tell
     * whether the existing container already matches and skip rebuilding it.
     */
    private static final int FULL_PLAY_TYPE = 2;

    /**
     * Delay in milliseconds for mResetViewTask and for the first auto-play check posted by
     * checkStartFirstPlay.
     */
    private static final int RESET_VIEW_DELAY = 100;

    /**
     * Appended to a target that already has a query string; TIME_TYPE_2 is used for targets
     * without one.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TIME_TYPE_1 = "&time=";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String TIME_TYPE_2 = "?time=";

    /**
     * When this many or fewer list items remain below the visible ones, the next page is requested
     * early.
     */
    public static final int PRE_NEXT_PAGE_COUNT = 3;

    /**
     * 列表最后可见位置超过该数量时才显示频道引导
     */
    public static final int COUNT_SHOW_GUIDE_LIMIT = 8;

    /**
     * Sentinel for the value argument of KEY_DELETE_ITEM: when value equals it, the removed row is
     * not added to the dislike list.
     */
    private static final int DELETE_ITEM_NOMAL = -1001;

    /**
     * How long, in milliseconds, the list must rest after a scroll before auto play starts; read
     * from Settings in initViewsValue.
     */
    protected int mContentStopTime;
    /**
     * Set when a play URI is requested, so the prepare or ad-start callback can report the start
     * latency as now minus this value.
     */
    protected long mPlayStartTime;
    protected String mChannelId;
    protected String mInlineId;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected ShortVideoScrollListener mScrollListener;
    protected InlinePlayLoadingView mLoadingView;
    protected BaseContainer mPlayContainer;
    protected RecyclerView.RecycledViewPool mRecycledViewPool;
    protected InlinePlayPresenter mPlayPresenter;
    protected InlinePlayPositionManager mPositionManager;
    /**
     * Stands in for the card's video layout while that layout is moved to the window's decor view
     * in full screen, so it keeps the layout's child index for the way back.
     */
    protected FrameLayout mPlaceHolderView;

    private PageEntity<? extends BaseEntity> mPageEntity;
    private Statistics mStatistics;

    /**
     * Card widget that currently hosts the play container and loading view; replaced on every new
     * play and set to null when the target card has no video view.
     */
    protected UIInlinePlayVideo mInlinePlayView;
    /**
     * Holder of the card at mCurrentPosition, captured in initPlay; KEY_CHANGE_ITEM rebinds this
     * holder with a new entity.
     */
    protected UIRecyclerBase mCurrentHolder;
    protected UIRecyclerView vUIRecyclerView;
    protected UIRecyclerListView vUiRecyclerListView;
    protected UIFastClickEventListener mOutUIFastClickEventListener;
    private UIAutoScrollBannerV3 vUIAutoScrollBannerV3;
    protected TinyCardEntity currentPlayingData;
    private RecommendData mErrRecommendData;
    private IActionListener mListener;
    private BaseEntity mRecommendEntity;
    protected WeakHandler mHandler;
    private boolean isFullPlay = false;
    /**
     * Copied from isFullPlay in initVideoContainer; every auto-play and click-play path returns
     * early while it is false.
     */
    private boolean isCanPlay = false;
    private boolean isViewVisibleToUser = false;
    /**
     * True from prepare, or from the ad-start info event, until completion, error, reset or info
     * 1002; checkReportEnd only sends the end report while it is true.
     */
    private boolean isPlayingInline = false;
    /**
     * Set when a check or tap has started a play attempt, so further onUIShow callbacks do not
     * start another; cleared by dragging, errors and refresh.
     */
    private boolean isCheckInlinePlay = false;
    /**
     * Set while a tap or recommendation is driving the play, so the scroll-idle callback caused by
     * its own smooth scroll does not reset it.
     */
    private boolean isClickInlinePlay = false;
    private boolean isOnConfigChanged = false;
    private boolean mIsInMultiWindowMode = false;
    private boolean isRetryPlay = false;
    private boolean isStartWithControll = false;
    /**
     * True after playRecommOnFullScreen started a recommended video; resetPlayContainer reads it
     * when rotating back to portrait and then clears it.
     */
    private boolean isRecommOnFullScreen = false;
    /**
     * True after handleRecommSuccess inserted a recommended card into the list in portrait;
     * rotating to full screen removes that card again.
     */
    private boolean isRecommOnPortrait = false;
    private int mIndex = -1;
    private int mCurrentPlayType = -1;
    private int mPlayInlineType = -1;
    /**
     * Adapter position of the card last started. Unlike the position manager's value, it is not
     * reset to -1 on stop, so the next card can be found after completion.
     */
    private int mCurrentPosition = -1;
    /**
     * Maps the adapter position of a played card to the recommendation inserted after it, so
     * replaying that card does not insert a second copy.
     */
    private LinkedHashMap<Integer, BaseEntity> mRecommendMap = new LinkedHashMap<>();

    public FeedListFragment() {
        // The handler is bound to the main looper, so every postDelayed task below runs on the UI
        // thread; onDestroy removes all of them.
        mHandler = new WeakHandler(Looper.getMainLooper());
    }

    @Override
    public int setLayoutResId() {
        return R.layout.fragment_feedlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and kept up to date by onMultiWindowModeChanged; while it is true, auto
        // play is blocked and taps always open the detail page.
        mIsInMultiWindowMode = AppUtils.isInMultiWindowMode(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the splash screen is up, resuming is deferred to mSplashDismissListener and the
        // container is not resumed here.
        if (SplashFetcher.isShowing()) {
            LogUtils.d(TAG, "playCurrentVideo Splash isShow");
            SplashFetcher.addOnSplashDismissListener(mSplashDismissListener);
            return;
        }

        if (isViewVisibleToUser && mPlayContainer != null) {
            // Audio focus is asked for only when a video has actually reached the playing state,
            // not while a URI is still loading.
            if (isPlayingInline) {
                mPlayContainer.requestAudioFocus(true);
            }
            mPlayContainer.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Focus is given up and the container paused only for the visible page; a hidden page
        // already paused its player in setUserVisibleHint.
        if (isViewVisibleToUser && mPlayContainer != null) {
            mPlayContainer.requestAudioFocus(false);
            mPlayContainer.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The end report must be sent before resetPlayView, because resetPlayView clears
        // isPlayingInline and checkReportEnd would then skip the report.
        checkReportEnd();
        resetPlayView();

        if (mPageEntity != null) {
            UICardEmcVideo.destoryChameleon(mPageEntity.getList());
        }
        // Drops every pending delayed task, such as the auto-play check, the reset and the delayed
        // recommendation play, so none runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mPlayPresenter.detachView();
        mPositionManager.onDestory();
        if (mPlayContainer != null) {
            mPlayContainer.onActivityDestory();
            mPlayContainer = null;
        }
        if (mRecommendMap != null) {
            mRecommendMap.clear();
        }
        // Nulled so that later callbacks, which check these fields for null, do nothing on a
        // destroyed page.
        mPlayPresenter = null;
        mPositionManager = null;
        mRecyclerView = null;
        mLayoutManager = null;
        isCheckInlinePlay = false;
        isViewVisibleToUser = false;
    }

    /**
     * Index of this page among its siblings; KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER only acts when
     * the Integer it carries equals this value.
     */
    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    @Override
    public String getPageName() {
        return "FeedChannelFragmentV2-" + getTitle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The inline ad time interval is cleared on every visibility change, in both directions.
        AdUtils.clearInlineTimeInterval();

        LogUtils.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        isViewVisibleToUser = isVisibleToUser;
        if (mPlayContainer != null) {
            mPlayContainer.setUserVisibleHint(isVisibleToUser);
        }
        // Becoming visible resumes the container through startVideo. Becoming hidden cancels a
        // pending auto-play check before pausing, so no video starts on a page the user left.
        if (isVisibleToUser) {
            startVideo();
        } else {
            mHandler.removeCallbacks(mDelayShowTask);
            pauseVideo();
        }
    }

    /**
     * Must be called before initViewsValue. The runAction call made there reads mPageEntity and
     * does nothing when it is null.
     */
    public void setFragment(PageEntity<? extends BaseEntity> pageEntity, IActionListener l) {
        this.mPageEntity = pageEntity;
        mListener = l;
    }

    /**
     * Returns true, consuming the back press, only when this page is visible and its video is in
     * full screen; finishPlayer then leaves full screen.
     */
    public boolean onBackPressed() {
        if (isViewVisibleToUser) {
            if (isPlayFullScreen()) {
                ((InlinePlayContainer) mPlayContainer).finishPlayer();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isViewVisibleToUser) {
            return;
        }

        // Marks the rotation so the next info event 1003 is ignored once, instead of ending the
        // report and resetting the play view.
        isOnConfigChanged = true;
        resetPlayContainer();
        if (mPlayContainer != null) {
            mPlayContainer.onOutConfigurationChanged(newConfig);
        }
    }

    /**
     * Runs before the container sees the new configuration, so isPlayFullScreen still gives the
     * old state: true means the page is returning to portrait.
     */
    private void resetPlayContainer() {
        if (isViewVisibleToUser && mPlayContainer instanceof InlinePlayContainer) {
            if (isPlayFullScreen()) {
                // A recommendation played in full screen is put into the held card through
                // KEY_CHANGE_ITEM, and the map entry keyed one before mCurrentPosition is dropped;
                // for example, with mCurrentPosition 6, key 5 is removed.
                if (isRecommOnFullScreen) {
                    onUIRefresh("com.pritenor.video.KEY_CHANGE_ITEM", -1, mRecommendEntity);
                    if (mRecommendMap != null) {
                        mRecommendMap.remove((mCurrentPosition - 1));
                    }
                }
                setPortraitMode();
            } else {
                setFullScreenMode();
                // A recommendation card inserted in portrait is removed again, with
                // DELETE_ITEM_NOMAL so it is not counted as disliked, and its map entry at
                // mCurrentPosition is dropped.
                if (isRecommOnPortrait) {
                    onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", DELETE_ITEM_NOMAL, mRecommendEntity);
                    if (mRecommendMap != null) {
                        mRecommendMap.remove(mCurrentPosition);
                    }
                }
            }
            // Both flags are cleared after either direction, so a recommendation is undone at most
            // once per rotation.
            isRecommOnFullScreen = false;
            isRecommOnPortrait = false;
        }
    }

    /**
     * Moves the card's video layout into the activity's decor view at full size and puts
     * mPlaceHolderView at the layout's old child index in the card.
     */
    private void setFullScreenMode() {
        if (mInlinePlayView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout videoLayout = mInlinePlayView.getVideoLayout();
        if (videoLayout == null) {
            return;
        }
        try {
            int parentIndex = mInlinePlayView.indexOfChild(videoLayout);
            mInlinePlayView.removeView(videoLayout);
            // A View can have only one parent; detaching the placeholder first keeps addView from
            // throwing IllegalStateException.
            removeParentView(mPlaceHolderView);
            mInlinePlayView.addView(mPlaceHolderView, parentIndex, lp);

            removeParentView(videoLayout);
            // getActivity may be null once the fragment is detached. requireNonNull then throws,
            // and the catch below only logs it, which can leave the layout half moved.
            ViewGroup rootView = (ViewGroup) Objects.requireNonNull(getActivity()).getWindow().getDecorView();
            rootView.addView(videoLayout, lp);
        } catch (Throwable tr) {
            LogUtils.catchException(TAG, tr);
        }
    }

    /**
     * Reverses setFullScreenMode: the video layout leaves the decor view and takes the
     * placeholder's index in the card again.
     */
    private void setPortraitMode() {
        if (mInlinePlayView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout videoLayout = mInlinePlayView.getVideoLayout();
        if (videoLayout == null) {
            return;
        }
        try {
            ViewGroup rootView = (ViewGroup) Objects.requireNonNull(getActivity()).getWindow().getDecorView();
            rootView.removeView(videoLayout);

            // The index is read before the placeholder is removed; after removal indexOfChild
            // would return -1.
            int parentIndex = mInlinePlayView.indexOfChild(mPlaceHolderView);
            mInlinePlayView.removeView(mPlaceHolderView);

            removeParentView(videoLayout);
            mInlinePlayView.addView(videoLayout, parentIndex, lp);
        } catch (Throwable tr) {
            LogUtils.catchException(TAG, tr);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        mIsInMultiWindowMode = isInMultiWindowMode;
        // Entering multi-window stops showing the inline video and clears the play position.
        // Leaving multi-window does not restart playing; the next scroll or show check does.
        if (isInMultiWindowMode) {
            resetPlayView();
            setPosition(-1);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void initFindViews() {
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        // An injected pool, set by setRecycledViewPool before the views are found, replaces the
        // list's own pool.
        if (mRecycledViewPool != null) {
            vUIRecyclerView.getRecyclerView().setRecycledViewPool(mRecycledViewPool);
        }
        mRecyclerView = vUIRecyclerView.getRecyclerView();
        vUiRecyclerListView = vUIRecyclerView.getUIRecyclerListView();
        // The loading view and the placeholder are made once and moved between cards, so the card
        // that last hosted them must give them up first; removeParentView does that.
        mLoadingView = new InlinePlayLoadingView(getActivity());
        mPlaceHolderView = new FrameLayout(getActivity());
    }

    @Override
    public void initViewsValue() {
        // Builds the custom cards for the listed view types; for any other type this callback
        // returns null.
        vUIRecyclerView.setUIFactory(new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context mContext, int viewType, ViewGroup container, int position) {
                // Type 0 is the loading bar at the end of the list. Tapping it shows progress and
                // asks the listener for the next page with the same action the last-visible
                // callback uses.
                if (viewType == 0) {
                    final UICardLoadingBar ui = new UICardLoadingBar(mContext, container, position);
                    ui.setUIClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ui.showProgress();
                            if (mListener != null) {
                                mListener.runAction("com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE", 0, mPageEntity);
                            }
                        }
                    });
                    return ui;
                }

                if (147 == viewType) {
                    vUIAutoScrollBannerV3 = new UIAutoScrollBannerV3(mContext, container, position);
                    return vUIAutoScrollBannerV3;
                }

                // Types 38, 138 and 150 send their clicks to this fragment's own listener, which
                // runs checkClickEvent. Type 169 gets the outer listener injected by
                // setOutUIFastClickEventListener.
                if (38 == viewType || 138 == viewType) {
                    UIMidaViaV2 ui = new UIMidaViaV2(mContext, container, position);
                    ui.setOutClickEventListener(mUIFastClickEventListener);
                    return ui;
                }

                if (169 == viewType) {
                    UIFastWaterMelon ui = new UIFastWaterMelon(mContext, container, position);
                    ui.setOutClickEventListener(mOutUIFastClickEventListener);
                    return ui;
                }

                if (150 == viewType) {
                    UIShortNestLong ui = new UIShortNestLong(mContext, container, position);
                    ui.setOutClickEventListener(mUIFastClickEventListener);
                    return ui;
                }
                return null;
            }
        }));

        // The channel id is set only for ChannelEntity pages; otherwise it stays null and the
        // recommend.r checks below never match.
        if (mPageEntity instanceof ChannelEntity) {
            mChannelId = ((ChannelEntity) mPageEntity).getId();
        }
        // The presenter must exist before runAction, because binding the list calls
        // initVideoContainer, which hands the presenter to the new container.
        mPlayPresenter = new InlinePlayPresenter(getActivity());
        mPlayPresenter.attachView(this);
        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
        vUIRecyclerView.unbindAdapterWhenDetach(false);

        // The recycler's layout manager is expected to be a LinearLayoutManager; the position
        // manager and findViewByPosition depend on it.
        mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mPositionManager = new InlinePlayPositionManager(vUiRecyclerListView, mLayoutManager);
        mScrollListener = new ShortVideoScrollListener();
        mRecyclerView.addOnScrollListener(mScrollListener);
        vUiRecyclerListView.setOnUIShowListener(new UIRecyclerListView.OnUISHowListener() {
            @Override
            public void onUIShow(BaseEntity entity) {
                // Shown cards trigger a play check only while nothing is playing or pending. The
                // flag set here blocks later calls until dragging or a stop clears it.
                if (isPlayingInline || isCheckInlinePlay || isClickInlinePlay) {
                    return;
                }
                isCheckInlinePlay = true;
                checkResetAndPlay();
            }
        });
        mContentStopTime = Settings.getInlineFeedStopTime(FrameworkApplication.getAppContext());
    }

    @Override
    public void initViewsEvent() {
        vUIRecyclerView.getUIRecyclerListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<RecyclerView> refreshView) {
                // Reports code 1 when the list is already in the REFRESHING state and 4 otherwise.
                if (vUIRecyclerView.getUIRecyclerListView().getState()
                        .equals(com.handmark.pulltorefresh.library.PullToRefreshBase.State.REFRESHING)) {
                    CReport.reportPullDownRefresh(1, mChannelId);
                } else {
                    CReport.reportPullDownRefresh(4, mChannelId);
                }
                if (mListener != null) {
                    mListener.runAction("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH", 0, mPageEntity);
                }
                if ("recommend.r".equals(mChannelId)) {
                    mListener.runAction("com.pritenor.video.ACTION_SHOW_CHANNEL_GUIDE", 0, mChannelId);
                }
                // Clears the local play state and recommendation map through onUIRefresh after the
                // listener has been asked to reload.
                onUIRefresh("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH", 0, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (mListener != null) {
                    mListener.runAction("com.pritenor.video.LISTVIEW_PULL_UP_TO_REFRESH", 0, mPageEntity);
                }
            }
        });
        vUIRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (mPageEntity != null && !TextUtils.isEmpty(mPageEntity.getNext())) {
                    // Reports the page number getPage() plus 2, for example 2 when getPage()
                    // returns 0. It is reported only when a next link exists, but the listener is
                    // asked either way.
                    CReport.reportPullUpRefresh(1, mPageEntity.getPage() + 2);
                }
                if (mListener != null) {
                    mListener.runAction("com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE", 0, mPageEntity);
                }
            }
        });

        vUIRecyclerView.getUIRecyclerListView().setOnInvisibleItemCountListener(new PullToRefreshBase.OnInvisibleItemCountListener() {
            @Override
            public void onInvisibleItemCount(int invisibleItemCount) {
                // 不大于 PRE_NEXT_PAGE_COUNT 加载下一页
                if (invisibleItemCount > PRE_NEXT_PAGE_COUNT) {
                    return;
                }
                if (mPageEntity != null && !TextUtils.isEmpty(mPageEntity.getNext())) {
                    CReport.reportPullUpRefresh(1, mPageEntity.getPage() + 2);
                }
                if (mListener != null) {
                    mListener.runAction("com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE", 0, mPageEntity);
                }
            }
        });
        // Registered only if mChannelId was already set by initViewsValue, so the order of the two
        // init calls matters.
        if ("recommend.r".equals(mChannelId)) {
            vUIRecyclerView.getUIRecyclerListView().getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // For example, a last visible position of 8 returns here and 9 asks for the
                    // guide. The request repeats on every scroll event past that point.
                    if (vUIRecyclerView.getUIRecyclerListView().getLastVisiblePosition() <= COUNT_SHOW_GUIDE_LIMIT) {
                        // 未滑过该位置时不显示频道引导
                        return;
                    }
                    if (mListener == null) {
                        return;
                    }

                    mListener.runAction("com.pritenor.video.ACTION_SHOW_CHANNEL_GUIDE", 0, mChannelId);
                }
            });
        }
    }

    @Override
    public void runAction(String action, int value, Object data) {
        // Only KEY_FEED_LIST is handled. With an empty list the loading view is shown and the
        // listener is asked to fetch; otherwise the data is bound at once and the listener gets
        // KEY_AFTER_FEED_LIST.
        if ("com.pritenor.video.KEY_FEED_LIST".equals(action) && EntityUtils.isNotNull(mPageEntity)) {
            if (EntityUtils.isEmpty(mPageEntity.getList()) && mListener != null) {
                vUIRecyclerView.showLoading();
                mListener.runAction("com.pritenor.video.KEY_FEED_LIST", 0, mPageEntity);
            } else {
                vUIRecyclerView.hideLoadingView();
                onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, mPageEntity);
                if (mListener != null) {
                    mListener.runAction("KEY_AFTER_FEED_LIST", 0, null);
                }
            }
        }
    }

    @Override
    public void onUIRefresh(String action, int value, Object data) {

        // Late callbacks after detach or destroy are ignored.
        if (isDetached() || isDestroy()) {
            return;
        }

        if ("com.pritenor.video.KEY_FEED_LIST".equals(action) && vUIRecyclerView != null) {
            if (EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())) {
                // Binding resets any alert on an existing container, sets the list background,
                // binds the list and its loading bar, then prepares the player and the error
                // recommendation in that order.
                if (mPlayContainer instanceof InlinePlayContainer) {
                    ((InlinePlayContainer) mPlayContainer).resetAlertView();
                }
                setRecyclerViewBgColor();
                vUIRecyclerView.hideLoadingView();
                vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mPageEntity);
                vUIRecyclerView.setListLoadingBarState(mPageEntity, eReloadMore);
                // Any inline play type above 0 allows playing. For example, type 1 builds the
                // container but disables auto play, while 0 or below leaves no container.
                mPlayInlineType = ((ChannelEntity) data).getInlinePlayType();
                isFullPlay = mPlayInlineType > 0;
                initVideoContainer();
                fillRecommendData();
            } else {
                // With no data, the retry view is chosen by connectivity: a data retry when
                // online, a network retry when offline; both reload through eReload.
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    vUIRecyclerView.showDataRetry(eReload);
                } else {
                    vUIRecyclerView.showNetWrokRetry(eReload);
                }
            }
        } else if ("com.pritenor.video.KEY_SCROLL_TO_TOP".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_SCROLL_TO_TOP", 0, null);
        } else if ("com.pritenor.video.KEY_UI_SHOW".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        } else if ("com.pritenor.video.KEY_UI_HIDE".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
        } else if ("com.pritenor.video.KEY_UI_RESUME".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_RESUME", 0, null);
        } else if ("com.pritenor.video.ACTION_REFRESH".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
        } else if ("com.pritenor.video.ACTION_REFRESH_SCROLL".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.ACTION_REFRESH_SCROLL", 0, null);
        } else if ("com.pritenor.video.ACTION_REFRESH_RESET_ADAPTER".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.resetAdapter();
        } else if ("DATA_KEY_UI_CARD_EMC_VIDEO_CLOSE".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("DATA_KEY_UI_CARD_EMC_VIDEO_CLOSE", value, data);
        } else if ("com.pritenor.video.KEY_BANNER_ACTION".equals(action) && vUIRecyclerView != null) {
            // While a video is playing inline the banner action does not rebind the list, so the
            // card holding the player is not rebound under it.
            if (isCanPlay && isPlayingInline) {
                return;
            }
            if (EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())) {
                vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mPageEntity);
            }
        } else if ("com.pritenor.video.KEY_DELETE_ITEM".equals(action) && vUIRecyclerView != null && data != null) {
            if (EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())) {
                // Found by indexOf, so equals decides the match; when the item is not in the list
                // no row is removed, but the dislike step below still runs.
                int index = mPageEntity.getList().indexOf(data);
                if (index >= 0) {
                    vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", index, null);
                }
                // Every card target in a deleted row is added to the dislike list, unless the
                // caller passed DELETE_ITEM_NOMAL.
                if (data instanceof FeedRowEntity && value != DELETE_ITEM_NOMAL) {
                    for (TinyCardEntity entity : ((FeedRowEntity) data).getList()) {
                        if (EntityUtils.isNotNull(entity)) {
                            RecommendUtils.getInstance().addDislikeRecommend(new LinkEntity(entity.getTarget()));
                        }
                    }
                }
                // Positions after the deleted row shift, so the stored play position is cleared.
                setPosition(-1);
            }
        } else if ("com.pritenor.video.KEY_ADD_ITEM".equals(action) && vUIRecyclerView != null && data != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_ADD_ITEM", value, data);
        } else if ("com.pritenor.video.KEY_CHANGE_ITEM".equals(action) && data != null && mCurrentHolder != null) {
            // Rebinds only the holder captured in initPlay, with the value -1000.
            mCurrentHolder.onUIRefresh("ACTION_SET_VALUE", -1000, data);
        } else if ("com.pritenor.video.KEY_CHANGE_LOADING_BG".equals(action) && vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_CHANGE_LOADING_BG", value, data);
        } else if ("com.pritenor.video.KEY_UPDATE_SLIDE_DATA".equals(action) && mRecyclerView != null) {
            // Only the attached child views are updated; holders bound later are not told about
            // the new tab id.
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder instanceof UISlideLongText.IUSlideTabIdChangedListener) {
                    ((UISlideLongText.IUSlideTabIdChangedListener) holder).onChanged((String) data);
                }
            }
        } else if ("com.pritenor.video.KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER".equals(action)) {
            if (vUIAutoScrollBannerV3 != null && data instanceof Integer && mIndex == ((Integer) data)) {
                vUIAutoScrollBannerV3.notifyUpdateNavigation(mListener);
            }
        } else if ("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH".equals(action)) {
            // The end report goes first while isPlayingInline is still set; then the flags and
            // recommendation map are cleared, since positions in the refreshed list no longer
            // match.
            checkReportEnd();
            setPosition(-1);
            isPlayingInline = false;
            isCheckInlinePlay = false;
            isClickInlinePlay = false;
            if (mRecommendMap != null) {
                mRecommendMap.clear();
            }
        }
    }

    @Override
    public void initPlay(InlineDataSource dataSource) {
        // The URI may arrive after the page was hidden. In that case the attempt is dropped and
        // the end is reported with the error pair {1003, 1999}.
        if (!isViewVisibleToUser) {
            hideLoading();
            setPosition(-1);
            reportInlinePlayEnd(false, new int[]{1003, 1999});
            return;
        }
        OnlineUri onlineUri = dataSource.getOnlineUri();
        // A new Statistics object is made for each play; reportInlinePlayEnd sends it and sets the
        // field to null.
        mStatistics = new Statistics(mContext.getApplicationContext(), onlineUri,
                Statistics.getPlayFrom((Activity) mContext, onlineUri));
        mStatistics.setTargetAdditions(onlineUri.getTargetAdditions());
        if (mPlayContainer != null) {
            mPlayContainer.initPlay(dataSource);
            // Captures the holder of the played card for later KEY_CHANGE_ITEM refreshes.
            getCurrentHolder();
        }
    }

    @Override
    public void getUriFailed() {
        LogUtils.d(TAG, "getUriFailed");
        hideLoading();
        setPosition(-1);
        isClickInlinePlay = false;
        isStartWithControll = false;
        isRecommOnFullScreen = false;
        if (mPlayContainer instanceof InlinePlayContainer) {
            hideCoverView();
            mPlayContainer.showErrorDialog(1003);
        }
        reportInlinePlayEnd(false, new int[]{1003, 1999});
    }

    @Override
    public void startVideo() {
        // isFragmentPause comes from CoreFragment; starting is skipped while the fragment is
        // paused or hidden.
        if (mPlayContainer != null && !isFragmentPause && isViewVisibleToUser) {
            mPlayContainer.start();
            if (isPlayingInline) {
                mPlayContainer.requestAudioFocus(true);
            }
        }
    }

    @Override
    public void pauseVideo() {
        if (mPlayContainer != null) {
            mPlayContainer.pause();
            mPlayContainer.requestAudioFocus(false);
        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        mRecycledViewPool = recycledViewPool;
    }

    public void setOutUIFastClickEventListener(UIFastClickEventListener listener) {
        mOutUIFastClickEventListener = listener;
    }

    /**
     * Lets the host pass clicks from cards it owns into the same routing as the fragment's own
     * cards.
     */
    public void onOutClickEvent(View v, String data, Object object, int position) {
        checkClickEvent(v, data, object, position);
    }

    /**
     * Makes the next prepared video show the portrait controller once; dragging, click play,
     * errors and URI failure clear it.
     */
    public void setStartWithControll(boolean startWithControll) {
        isStartWithControll = startWithControll;
    }

    /**
     * Schedules the first auto-play check 100 ms later; removing the task first keeps only one
     * pending check.
     */
    public void checkStartFirstPlay() {
        mHandler.removeCallbacks(mDelayShowTask);
        mHandler.postDelayed(mDelayShowTask, RESET_VIEW_DELAY);
    }

    private void initVideoContainer() {
        // playType becomes FULL_PLAY_TYPE when playing is allowed and stays -1 otherwise; an
        // existing container with the same type is kept.
        int playType = -1;
        isCanPlay = isFullPlay;

        if (isCanPlay) {
            playType = FULL_PLAY_TYPE;
        }
        if (mPlayContainer != null && mCurrentPlayType == playType) {
            LogUtils.d(TAG, "VideoContainer is initial");
            return;
        }
        // A container of another type is closed. A new one is made only when playing is allowed,
        // so a page that does not play ends with no container.
        if (mPlayContainer != null) {
            mPlayContainer.close();
            mPlayContainer = null;
        }
        mCurrentPlayType = playType;
        if (isFullPlay) {
            mPlayContainer = new InlinePlayContainer(getActivity());
            mPlayContainer.setPlayPresenter(mPlayPresenter);
            mPlayContainer.setUserVisibleHint(isViewVisibleToUser);
            mPlayContainer.isInMultiWindowMode(mIsInMultiWindowMode);
            setPlayContainerListener();
        }
    }

    private void checkResetAndPlay() {
        // Runs on scroll idle and on onUIShow. It returns early when playing is off, there is no
        // network, or multi-window is on.
        if (mPositionManager == null || !isCanPlay) {
            return;
        }

        if (!verifyNetwork() || mIsInMultiWindowMode) {
            return;
        }

        if (isFullPlay && mPlayInlineType == STOP_AUTO_TYPE) {
            return; // 如果是内嵌停留点击播放，不自动播放
        }

        // A true result from the position manager keeps the current play running and skips the
        // reset.
        if (mPositionManager.checkPlayPosition()) {
            return;
        }
        // Otherwise the old play is reported and reset, and a check is scheduled after
        // mContentStopTime, so a list that is still moving never starts a video.
        checkReportEnd();
        resetPlayView();

        mHandler.removeCallbacks(mDelayShowTask);
        mHandler.postDelayed(mDelayShowTask, mContentStopTime);
    }

    /**
     * Runs from mDelayShowTask and asks the position manager which position should play; nothing
     * happens when that position is already playing.
     */
    private void checkInlinePlay() {
        if (!isCanPlay || mPositionManager == null || mLayoutManager == null) {
            return;
        }

        if (!verifyNetwork() || mIsInMultiWindowMode) {
            return;
        }

        int checkIndex = mPositionManager.getPlayPosition();
        if (mPositionManager.getCurrentPlayPosition() == checkIndex) {
            return;
        }

        findViewAndPlay(checkIndex, false);
    }

    /**
     * Handles a tap on a card's play view; a tap on the card that is already playing is ignored.
     */
    private void checkClickInlinePlay(final UIInlinePlayVideo view, final int position) {
        if (!isCanPlay || mPositionManager == null) {
            return;
        }

        if (!verifyNetwork()) {
            return;
        }
        if (getPosition() == position) {
            return;
        }
        isClickInlinePlay = true;
        isStartWithControll = false;
        checkReportEnd();
        resetPlayView();
        // Cancels every pending task, including a scheduled auto-play check and reset, so none
        // overrides the tapped card.
        mHandler.removeCallbacksAndMessages(null);
        // Scrolls only when the position manager asks for it; the play starts at once without
        // waiting for the scroll to finish.
        if (mPositionManager.checkSmoothMoveToPosition(position) && mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(position);
        }
        mInlinePlayView = view;
        setViewAndStartPlay();
        setPosition(position);
        mCurrentPosition = position;
    }

    private void checkRecommendPlay() {
        if (isPlayFullScreen()) {
            playRecommOnFullScreen();
        } else {
            if (mPositionManager != null) {
                // The next card after the finished one is tried, and one card that cannot play
                // inline is skipped. For example, after card 4 ends card 5 is tried, and if 5
                // cannot play inline, card 6.
                int checkPosition = mCurrentPosition + 1;
                if (mPositionManager.isCannotPlayInline(checkPosition)) {
                    checkPosition++;
                }

                // When that position is past the end of the list, the replay prompt is shown
                // instead of scrolling.
                if (checkShowRetry(checkPosition)) {
                    ((InlinePlayContainer) mPlayContainer).showRePlayDeclaration(mContext);
                } else {
                    LogUtils.d(TAG, "RecommendPlay OnPortraitSrceen: " + checkPosition);
                    ScrollToPositionAndPlay(checkPosition);
                }
            }
            isRecommOnPortrait = false;
        }
        if (mPlayPresenter != null) {
            mPlayPresenter.setAutoResume(true);
        }
    }

    /**
     * Plays the recommendation in the full screen player. The card position stays mCurrentPosition
     * because the same container is reused.
     */
    private void playRecommOnFullScreen() {
        if (mPlayPresenter != null) {
            mInlineId = FReport.generateInlineId();
            mPlayPresenter.setInlineId(mInlineId);
            TinyCardEntity tinyCardEntity = mPlayPresenter.paraseTinyEntity(mRecommendEntity);
            // When the recommendation cannot be parsed the replay prompt is shown, but
            // isRecommOnFullScreen is still set below.
            if (tinyCardEntity != null) {
                LogUtils.d(TAG, "RecommendPlay OnFullSrceen: " + tinyCardEntity.getTitle());
                currentPlayingData = tinyCardEntity;
                mPlayPresenter.setCurrentPlayingData(tinyCardEntity);
                mPlayPresenter.requestPlayUri();
                setPosition(mCurrentPosition);
                mPlayStartTime = System.currentTimeMillis();
                isRetryPlay = false;
                ((InlinePlayContainer) mPlayContainer).showLoading();
                reportInlineAutoPlay(tinyCardEntity, true);
            } else {
                ((InlinePlayContainer) mPlayContainer).showRePlayDeclaration(mContext);
            }
            isRecommOnFullScreen = true;
        }
    }

    private boolean checkShowRetry(int position) {
        return !isContainPosition(position);
    }

    /**
     * True when the list is not empty and the position is at most size-1; for example, with 10
     * items, 9 is true and 10 is false.
     */
    private boolean isContainPosition(int position) {
        return (EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())
                && position <= mPageEntity.getList().size() - 1);
    }

    private void ScrollToPositionAndPlay(final int position) {
        if (!isCanPlay || mPositionManager == null || mLayoutManager == null) {
            return;
        }
        if (!verifyNetwork()) {
            return;
        }
        isClickInlinePlay = true;
        // Read now because checkRecommendPlay clears isRecommOnPortrait right after this returns,
        // before the delayed play runs.
        final boolean isRelate = isRecommOnPortrait;
        mHandler.removeCallbacksAndMessages(null);
        int direction = 1;
        if (mLayoutManager != null) {
            // Scrolls toward one item past the target when that item exists, else to the target.
            // For example, position 5 in a list of 10 scrolls toward 6.
            if (isContainPosition(position + direction)) {
                mLayoutManager.startSmoothScroll(new InlineSmoothScroller(getContext(), position + direction));
            } else {
                mLayoutManager.startSmoothScroll(new InlineSmoothScroller(getContext(), position));
            }
        }

        // The play is bound 150 ms later, after the scroll has moved the target card in;
        // findViewAndPlay does nothing if the card is still not laid out.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPlayView();
                findViewAndPlay(position, isRelate);
            }
        }, 150);
    }

    private void findViewAndPlay(int position, boolean isRelate) {
        // Only a card that is laid out can host the player; for a missing view nothing changes,
        // not even the play position.
        View view = mLayoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }
        // A card without a UIInlinePlayVideo under R.id.ui_video clears the play view and
        // position.
        View videoView = view.findViewById(R.id.ui_video);
        if (videoView instanceof UIInlinePlayVideo) {
            mInlinePlayView = (UIInlinePlayVideo) videoView;
            setViewAndStartPlay();
            setPosition(position);
            mCurrentPosition = position;
            reportInlineAutoPlay(mInlinePlayView.getEntity(), isRelate);
        } else {
            mInlinePlayView = null;
            setPosition(-1);
        }
    }

    private void setPosition(int index) {
        if (mPositionManager != null) {
            mPositionManager.setCurrentPlayPosition(index);
        }
    }

    /**
     * Returns -1 when there is no position manager, the same value used for nothing playing.
     */
    private int getPosition() {
        if (mPositionManager != null) {
            return mPositionManager.getCurrentPlayPosition();
        }
        return -1;
    }

    private void checkClickEvent(View v, String data, Object object, int position) {
        LogUtils.d(TAG, "checkClickEvent: " + data + ", " + position);
        // 多窗口模式下统一按 inline_view_click 处理
        String strData = data;
        if (mIsInMultiWindowMode) {
            strData = "inline_view_click";
        }

        int caseIndex = -1;
        // Known click strings map to cases 0 to 3; any other string falls through both switches
        // and does nothing.
        switch (strData) {
            case "inline_play_view_click":
                caseIndex = 0;
                break;
            case "inline_view_click":
                caseIndex = 1;
                break;
            case "inline_commen_click":
                caseIndex = 2;
                break;
            case "inline_complete_click":
                caseIndex = 3;
                break;
            default:
                break;
        }
        switch (caseIndex) {
            case 0:
                // Blocks onUIShow checks before the tap play starts, so a shown-card callback
                // cannot start a second video.
                isCheckInlinePlay = true;
                if (v instanceof UIInlinePlayVideo) {
                    checkClickInlinePlay((UIInlinePlayVideo) v, position);
                    if (object instanceof TinyCardEntity) {
                        reportInlineClick((TinyCardEntity) object);
                    }
                }
                break;
            case 1:
                // Opening the detail page ends the current report only when handleGotoDetail
                // accepted the click.
                if (handleGotoDetail("inline_view_click", object, position)) {
                    checkReportEnd();
                }
                break;
            case 2:
                if (handleGotoDetail("inline_commen_click", object, position)) {
                    checkReportEnd();
                }
                break;
            case 3:
                // A click on the completion overlay resets the play view 100 ms later and ends the
                // current report.
                mHandler.removeCallbacks(mResetViewTask);
                mHandler.postDelayed(mResetViewTask, RESET_VIEW_DELAY);
                checkReportEnd();
                break;
            default:
                break;
        }
    }

    private void reportInlineClick(TinyCardEntity tinyCardEntity) {
        // Builds the target with a time and module_type tag. For example, "a?b=1" becomes
        // "a?b=1&time=<millis>&module_type=inline_play", and "a" becomes
        // "a?time=<millis>&module_type=inline_play".
        String originTarget = tinyCardEntity.getTarget();
        String targetUrl;
        TinyCardEntity relateEntity = null;
        if (mPlayPresenter != null) {
            relateEntity = mPlayPresenter.paraseTinyEntity(mRecommendEntity);
        }
        if (originTarget.contains("?")) {
            targetUrl = originTarget + TIME_TYPE_1 + System.currentTimeMillis();
            // Reference equality is used: only the same instance that parsing mRecommendEntity
            // returned counts as the related recommendation.
            if (tinyCardEntity == relateEntity) {
                targetUrl += "&module_type=inline_play_relate";
            } else {
                targetUrl += "&module_type=inline_play";
            }
        } else {
            targetUrl = originTarget + TIME_TYPE_2 + System.currentTimeMillis();
            if (tinyCardEntity == relateEntity) {
                targetUrl += "&module_type=inline_play_relate";
            } else {
                targetUrl += "&module_type=inline_play";
            }
        }
        LinkEntity entity = CEntitys.getLinkEntity(targetUrl);
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, entity,
                tinyCardEntity.getTargetAddition());
    }

    /**
     * Same URL building as reportInlineClick, but with the auto_inline tags; isRelate picks the
     * _relate variant.
     */
    private void reportInlineAutoPlay(TinyCardEntity tinyCardEntity, boolean isRelate) {
        String originTarget = tinyCardEntity.getTarget();
        String targetUrl;
        if (originTarget.contains("?")) {
            targetUrl = originTarget + TIME_TYPE_1 + System.currentTimeMillis();
            if (isRelate) {
                targetUrl += "&module_type=auto_inline_relate";
            } else {
                targetUrl += "&module_type=auto_inline";
            }
        } else {
            targetUrl = originTarget + TIME_TYPE_2 + System.currentTimeMillis();
            if (isRelate) {
                targetUrl += "&module_type=auto_inline_relate";
            } else {
                targetUrl += "&module_type=auto_inline";
            }
        }
        LinkEntity entity = CEntitys.getLinkEntity(targetUrl);
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, entity,
                tinyCardEntity.getTargetAddition());
    }

    /**
     * Sends the end report only while a video is actually playing, so stopping a play that never
     * prepared sends nothing here.
     */
    private void checkReportEnd() {
        if (isPlayingInline) {
            reportInlinePlayEnd(false, null);
        }
    }

    private void setViewAndStartPlay() {
        // A new inline id is made and stored globally for each attempt, even when the early return
        // below skips the play.
        mInlineId = FReport.generateInlineId();
        GlobalValueUtil.setValue("inline_id", mInlineId);

        if (mInlinePlayView == null || mPlayPresenter == null || mPlayContainer == null) {
            return;
        }
        currentPlayingData = mInlinePlayView.getEntity();
        mPlayPresenter.setCurrentPlayingData(currentPlayingData);
        mPlayPresenter.setInlineId(mInlineId);
        mPlayPresenter.setCurrentPlayType(mCurrentPlayType);
        View playView = mPlayContainer.asView();
        // The container and loading view are detached from the previous card before being added to
        // the new one, since a View has only one parent.
        removeParentView(playView);
        removeParentView(mLoadingView);
        mInlinePlayView.getVideoLayout().addView(mPlayContainer);
        mInlinePlayView.getVideoStatLayout().addView(mLoadingView);
        mInlinePlayView.getVideoStatLayout().setPlayViewVisibility(false);
        mLoadingView.onLoadingShow();
        mInlinePlayView.getVideoStatLayout().bringToFront();
        mPlayContainer.setTopTitle(currentPlayingData.getTitle());
        // The start time is set before the URI request; the presenter then calls back initPlay or
        // getUriFailed.
        mPlayStartTime = System.currentTimeMillis();
        mPlayPresenter.requestPlayUri();
        isRetryPlay = false;
        isRecommOnPortrait = false;
    }

    private boolean verifyNetwork() {
        // A null context counts as connected, so only a known disconnected state stops playing.
        if (getContext() != null && !AndroidUtils.isNetworkConncected(getContext())) {
            return false;
        }
        return true;
    }

    private void getCurrentHolder() {
        if (mLayoutManager == null) {
            return;
        }
        // When the card at mCurrentPosition is not laid out, the previous holder is kept.
        View view = mLayoutManager.findViewByPosition(mCurrentPosition);
        if (view != null && mRecyclerView != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
            if (holder instanceof UIRecyclerBase) {
                mCurrentHolder = (UIRecyclerBase) holder;
            }
        }
    }

    /**
     * Puts the cover back over the card and resets the container's child views; the play position
     * is left for the caller to clear.
     */
    private void resetPlayView() {
        hideLoading();
        if (mInlinePlayView != null) {
            mInlinePlayView.changeCoverVisibility(true);
            mInlinePlayView.getVideoStatLayout().bringToFront();
        }
        if (mPlayContainer != null) {
            mPlayContainer.resetChildView();
        }
        isPlayingInline = false;
    }

    private void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.onLoadingHide();
        }
        if (mInlinePlayView != null) {
            mInlinePlayView.getVideoStatLayout().setPlayViewVisibility(true);
        }
        if (mPlayContainer instanceof InlinePlayContainer) {
            ((InlinePlayContainer) mPlayContainer).hideLoading();
        }
    }

    private void removeParentView(View view) {
        // Shared by every view move here; a view without a ViewGroup parent is left as it is.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void setPlayContainerListener() {
        mPlayContainer.setOnPlayClickListener(mOnClickListener);
        mPlayContainer.setOnPreparedListener(mInnerPreparedListener);
        mPlayContainer.setOnErrorListener(mInnerErrorListener);
        mPlayContainer.setOnInfoListener(mInnerInfoListener);
        mPlayContainer.setOnCompletionListener(mInnerCompletionListener);
        mPlayContainer.setOnVideoPlayListener(mInnerVideoPlayListener);
    }

    private void reportInlinePlayEnd(boolean playComplete, int[] errorInfo) {
        LogUtils.d(TAG, "reportInlinePlayEnd ");
        // isAlreadyReported keeps the presenter report to one per play, however many end paths
        // run.
        if (mPlayPresenter != null && mPlayContainer != null && !mPlayPresenter.getPlayEndBuilder().isAlreadyReported()) {

            mPlayPresenter.getPlayEndBuilder()
                    .setChannelTab(mChannelId)
                    .setMainTab(PageInfoUtils.getTab())
                    .setResolution(String.valueOf(mPlayContainer.getCurrentResolution()))
                    .setResolutionList(String.valueOf(mPlayContainer.getSupportedResolutions()))
                    .setVideoDuration(mPlayContainer.getDuration())
                    .setVideoEndPosition(mPlayContainer.getCurrentPosition())
                    .setPlayComplete(playComplete)
                    .setError(errorInfo);
            mPlayPresenter.reportInlinePlayEnd();
        }
        // Statistics are sent with the current orientation and then dropped, so a second end call
        // for the same play sends nothing more.
        if (mStatistics != null) {
            mStatistics.setScreenOrientation(AppUtils.isFullScreen(getActivity(), null) ? "full" : "portrait");
            mStatistics.sendStatistics();
            mStatistics = null;
        }
    }

    private void hideCoverView() {
        UIInlinePlayVideo playVideo = mInlinePlayView;
        if (playVideo != null) {
            playVideo.changeCoverVisibility(false);
        }
        if (mLoadingView != null) {
            mLoadingView.onLoadingHide();
        }
        if (mPlayContainer != null) {
            mPlayContainer.changeTopVisibility(false);
        }
    }

    private boolean handleGotoDetail(String action, Object object, int position) {
        if (mPlayContainer == null || mPlayPresenter == null) {
            return false;
        }
        // A tap on the playing card while an ad runs is refused, and the caller then skips the end
        // report.
        if (position == mPositionManager.getCurrentPlayPosition() && mPlayContainer.isPlayingAd()) {
            return false;
        }
        AdUtils.clearInlineTimeInterval();
        // The presenter receives the play position and ad times so the detail page can continue;
        // the inline view is reset 100 ms later.
        mPlayPresenter.gotoPlayDetail(mContext, action, object, mPlayContainer.getCurrentPosition(),
                mPlayContainer.getMidAdTime(), mPlayContainer.getAfterAdTime(), isPlayingInline);

        mHandler.removeCallbacks(mResetViewTask);
        mHandler.postDelayed(mResetViewTask, RESET_VIEW_DELAY);
        return true;
    }

    private void requestRecommend() {
        mRecommendEntity = null;
        // In portrait, a card that already has a recommendation reuses it and only shows the tip,
        // so the card is not inserted twice.
        if (!isPlayFullScreen() && mRecommendMap != null && mRecommendMap.containsKey(getPosition())) {
            LogUtils.d(TAG, "the item has recommended");
            mRecommendEntity = mRecommendMap.get(getPosition());
            showRecommendTip();
            return;
        }
        if (mPlayPresenter != null) {
            InlineDataSource dataSource = mPlayPresenter.getDataSource();
            // Otherwise the first entry of the data source's recommendation list is used; an empty
            // list falls back to handleRecommFailed.
            if (!dataSource.isRecommListEmpty()) {
                mRecommendEntity = (BaseEntity) dataSource.getRecommEntityList().get(0);
                handleRecommSuccess();
            } else {
                handleRecommFailed();
            }
        }
    }

    private void handleRecommSuccess() {
        showRecommendTip();
        // In full screen only the tip is shown. In portrait the recommendation is saved, tagged
        // and inserted right after the current card; for example, playing at 3 inserts at 4.
        if (!isPlayFullScreen() && mRecommendEntity != null) {
            if (mRecommendMap != null) {
                mRecommendMap.put(getPosition(), mRecommendEntity);
            }
            if (mPlayPresenter != null) {
                addShowTypeOnShow();
                mRecommendEntity.setRecommOnPlayEnd(true);
            }
            onUIRefresh("com.pritenor.video.KEY_ADD_ITEM", getPosition() + 1, mRecommendEntity);
            // Tells checkRecommendPlay and resetPlayContainer that a card was inserted.
            isRecommOnPortrait = true;
        }
    }

    private void addShowTypeOnShow() {
        TinyCardEntity tinyCardEntity = mPlayPresenter.paraseTinyEntity(mRecommendEntity);
        if (tinyCardEntity != null) {
            List<String> targets = tinyCardEntity.getTargetAddition();
            List<String> newTargets = new ArrayList<>();
            // Tags each extra target. For example, "x" becomes "x?show_type=inline_relate" and
            // "x?a=1" becomes "x?a=1&show_type=inline_relate"; the new list then replaces the old
            // one.
            for (String target : targets) {
                if (target.contains("?")) {
                    target += "&show_type=inline_relate";
                } else {
                    target += "?show_type=inline_relate";
                }
                newTargets.add(target);
            }
            tinyCardEntity.setTargetAddition(newTargets);
        }
    }

    private void handleRecommFailed() {
        if (EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())) {
            List<? extends BaseEntity> data = mPageEntity.getList();

            // Without a recommendation, full screen shows no tip. Portrait uses the next list
            // item, which is shown as a tip but not inserted; for example, position 3 in a list of
            // 5 uses item 4, and position 4 leaves it null.
            if (isPlayFullScreen()) {
                mRecommendEntity = null;
            } else if (getPosition() + 1 <= data.size() - 1) {
                mRecommendEntity = data.get(getPosition() + 1);
            }
        }
        showRecommendTip();
    }

    private void showRecommendTip() {
        if (mPlayPresenter != null) {
            TinyCardEntity tinyCardEntity = mPlayPresenter.paraseTinyEntity(mRecommendEntity);
            if (tinyCardEntity != null && mPlayContainer instanceof InlinePlayContainer) {
                ((InlinePlayContainer) mPlayContainer).showNextVideoMessage(tinyCardEntity.getTitle());
            }
        }
    }

    private void fillRecommendData() {
        if (EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())) {
            List<? extends BaseEntity> data = mPageEntity.getList();
            // The last item of the list feeds the recommendation shown by the container's error
            // view; the state 12 callback opens its target.
            FeedRowEntity feedRowEntity = (FeedRowEntity) data.get(data.size() - 1);
            if (mPlayPresenter != null) {
                TinyCardEntity tinyCardEntity = mPlayPresenter.paraseTinyEntity(feedRowEntity);
                if (tinyCardEntity != null) {
                    mErrRecommendData = new RecommendData();
                    mErrRecommendData.setPosterUrl(tinyCardEntity.getImageUrl());
                    mErrRecommendData.setVideoName(tinyCardEntity.getTitle());
                    mErrRecommendData.setVideoDescription(tinyCardEntity.getSubTitle());
                    mErrRecommendData.setTargetAddition(tinyCardEntity.getTargetAddition());
                    mErrRecommendData.setTarget(UriPathUtils.modifyTargetUri(tinyCardEntity.getTarget(), "fail_play_recommend", "ext", "caID"));

                    if (mPlayContainer != null) {
                        mPlayContainer.setRecommendData(mErrRecommendData);
                    }
                }
            }
        }
    }

    private boolean isPlayFullScreen() {
        if (mPlayContainer instanceof InlinePlayContainer) {
            return ((InlinePlayContainer) mPlayContainer).isFullScreen();
        }
        return false;
    }

    private void toTargetPage(String target, List<String> targetAddition) {
        CUtils.getInstance().openLink(mContext, target, targetAddition, null, null, 0);
    }

    /**
     * Values 4, 5 and 6 select the setAdDuration, setMidAdDuration and setAfterAdDuration builder
     * fields; any other value is ignored.
     */
    private void setAdDuration(int duration, int adPosition) {
        switch (adPosition) {
            case 4:
                mPlayPresenter.getPlayEndBuilder().setAdDuration(duration).setPlayAd(true);
                break;
            case 5:
                mPlayPresenter.getPlayEndBuilder().setMidAdDuration(duration).setPlayMidAd(true);
                break;
            case 6:
                mPlayPresenter.getPlayEndBuilder().setAfterAdDuration(duration).setPlayAfterAd(true);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same 4, 5 and 6 mapping as setAdDuration, but for the played-time fields.
     */
    private void updateAdProgress(int progress, int adPosition) {
        switch (adPosition) {
            case 4:
                mPlayPresenter.getPlayEndBuilder().setAdPlayedTime(progress);
                break;
            case 5:
                mPlayPresenter.getPlayEndBuilder().setMidAdPlayDuration(progress);
                break;
            case 6:
                mPlayPresenter.getPlayEndBuilder().setAfterAdPlayDuration(progress);
                break;
            default:
                break;
        }
    }

    private void setRecyclerViewBgColor() {
        if (mPageEntity instanceof ChannelEntity) {
            BaseStyleEntity styleEntity = ((ChannelEntity) mPageEntity).getBaseStyleEntity();
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            if (styleEntity != null && !TextUtils.isEmpty(styleEntity.getPageBackgroundColor()))
                vUIRecyclerView.onUIRefresh("KEY_CHANGE_RECYCLER_VIEW_BG", 0, Color.parseColor(styleEntity.getPageBackgroundColor()));
        }
    }

    private Runnable mDelayShowTask = new Runnable() {
        @Override
        public void run() {
            // The delayed check does nothing if a video has started meanwhile.
            if (!isPlayingInline) {
                checkInlinePlay();
            }
        }
    };

    private Runnable mResetViewTask = new Runnable() {
        @Override
        public void run() {
            resetPlayView();
            // The play position is cleared only when the container is an InlinePlayContainer.
            if (mPlayContainer instanceof InlinePlayContainer) {
                setPosition(-1);
            }
        }
    };

    private class ShortVideoScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // An idle state caused by a tap play's own smooth scroll is ignored while
                    // isClickInlinePlay is set.
                    if (!isClickInlinePlay) {
                        checkResetAndPlay();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // A drag by the user cancels tap and check state and the pending auto-play
                    // check, so play is decided again when scrolling stops.
                    isClickInlinePlay = false;
                    isStartWithControll = false;
                    isCheckInlinePlay = false;
                    mHandler.removeCallbacks(mDelayShowTask);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                default:
                    break;
            }
        }
    }

    private View.OnClickListener eReload = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            vUIRecyclerView.showLoading();
            if (mListener != null) {
                mListener.runAction("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH", 0, mPageEntity);
            }
        }
    };

    private View.OnClickListener eReloadMore = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPageEntity != null && !TextUtils.isEmpty(mPageEntity.getNext())) {
                // Reports code 2 for a tap on the loading bar, using the same page-plus-2 number
                // as the other load-more paths.
                CReport.reportPullUpRefresh(2, mPageEntity == null ? 0 : mPageEntity.getPage() + 2);
            }
            vUIRecyclerView.showListLoadingBar();
            if (mListener != null) {
                mListener.runAction("com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE", 0, mPageEntity);
            }
        }
    };

    private IMediaPlayer.OnPreparedListener mInnerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            // A video prepared after the page was hidden is reset instead of shown.
            if (!isViewVisibleToUser) {
                resetPlayView();
                setPosition(-1);
                return;
            }
            if (mPlayContainer instanceof InlinePlayContainer && isStartWithControll) {
                ((InlinePlayContainer) mPlayContainer).showPortraitController();
                isStartWithControll = false;
            }

            isPlayingInline = true;
            // The video counts as playing but is paused at once when the fragment is paused or
            // hidden.
            if (isFragmentPause || !isViewVisibleToUser) {
                pauseVideo();
            }
            if (mPlayPresenter != null) {
                mPlayPresenter.reportByteDanceVideoStart();
                // Reports the start with the latency since the URI request, for example 350 when
                // prepare came 350 ms after mPlayStartTime.
                mPlayPresenter.reportInlinePlayStart(mChannelId, System.currentTimeMillis() - mPlayStartTime, false);
                mPlayPresenter.getPlayEndBuilder().beginPlayRealVideo().setRealPlayVideo(true);
            }
            if (mStatistics != null) {
                mStatistics.onPrepared(false);
            }
        }
    };

    private IMediaPlayer.OnInfoListener mInnerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer player, int what, int extra) {
            switch (what) {
                case 100001:
                    // After a retry the cover was already hidden by state 2002, so only the retry
                    // flag is cleared.
                    if (!isRetryPlay) {
                        hideCoverView();
                    }
                    isRetryPlay = false;
                    break;
                case 1001:
                    break;
                case 2003:
                    hideCoverView();
                    // An extra value of 4 marks the ad start as the play start and reports it.
                    if (mPlayContainer instanceof InlinePlayContainer && extra == 4) {
                        isPlayingInline = true;
                        mPlayPresenter.reportInlinePlayStart(mChannelId, System.currentTimeMillis() - mPlayStartTime, true);
                        mPlayPresenter.getPlayEndBuilder().setPlayAd(true);
                    }
                    break;
                case 2004:
                    requestRecommend();
                    break;
                case 2005:
                    if (mPlayContainer instanceof InlinePlayContainer) {
                        setAdDuration(extra, ((InlinePlayContainer) mPlayContainer).getCurrentAdType());
                    }
                    break;
                case 2006:
                    if (mPlayContainer instanceof InlinePlayContainer) {
                        updateAdProgress(extra, ((InlinePlayContainer) mPlayContainer).getCurrentAdType());
                    }
                    break;
                case 2007:
                    if (extra > 0 && mPlayPresenter != null) {
                        // A ratio of 1.0 is used when no player is given.
                        mPlayPresenter.getPlayEndBuilder().setProgress(extra, player != null ? player.getCurrentRatio() : 1.0F);
                    }
                    break;
                case 1003:
                    // The first 1003 after a rotation is ignored and only clears the flag.
                    if (isOnConfigChanged) {
                        isOnConfigChanged = false;
                        return false;
                    }
                    checkReportEnd();
                    // The view is reset only when the fragment is running. A hidden page also
                    // clears all play flags so the next visit starts fresh.
                    if (!isFragmentPause) {
                        resetPlayView();
                    }
                    if (!isViewVisibleToUser) {
                        isPlayingInline = false;
                        isCheckInlinePlay = false;
                        isClickInlinePlay = false;
                    }
                    setPosition(-1);
                    break;
                case 1002:
                    isPlayingInline = false;
                    reportInlinePlayEnd(false, null);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private IVideoPlayListener mInnerVideoPlayListener = new IVideoPlayListener() {
        @Override
        public void onStateChanged(int state, int errorCode) {
            switch (state) {
                case 12:
                    // Opens the error-view recommendation set by fillRecommendData and resets the
                    // inline view 100 ms later.
                    toTargetPage(mErrRecommendData.getTarget(), mErrRecommendData.getTargetAddition());
                    mHandler.removeCallbacks(mResetViewTask);
                    mHandler.postDelayed(mResetViewTask, RESET_VIEW_DELAY);
                    break;
                case 2008:
                    if (mPlayPresenter != null) {
                        mPlayPresenter.requestPlayUri();
                    }
                    break;
                case 2002:
                    hideCoverView();
                    isRetryPlay = true;
                    break;
                case 2001:
                    // Marks a retry and makes a new play id, so the next 100001 event keeps the
                    // cover as it is.
                    isRetryPlay = true;
                    if (mPlayPresenter != null) {
                        mPlayPresenter.createPlayId();
                    }
                    break;
                case 2012:
                    if (mPlayPresenter != null) {
                        mPlayPresenter.reportPlayNext();
                        InlineDataSource dataSource = mPlayPresenter.getDataSource();
                        if (dataSource != null && dataSource.canPlayNext()) {
                            mRecommendEntity = (BaseEntity) dataSource.getRecommEntityList().get(0);
                            playRecommOnFullScreen();
                        }
                    }
                    checkReportEnd();
                    break;
                case 2013:
                    if (mPlayPresenter != null) {
                        InlineDataSource dataSource = mPlayPresenter.getDataSource();
                        if (dataSource != null && dataSource.canSelectCi()) {
                            // errorCode is used as the index into the recommendation list.
                            mRecommendEntity = (BaseEntity) dataSource.getRecommEntityList().get(errorCode);
                            playRecommOnFullScreen();
                        }
                    }
                    checkReportEnd();
                    break;
                case 2009:
                    if (mPlayPresenter != null) {
                        mPlayPresenter.reportBeforeInlinePlay(mChannelId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mInnerCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {
            // The playing flag is cleared before the end report is sent, and the next video is
            // chosen only for an InlinePlayContainer.
            isPlayingInline = false;
            reportInlinePlayEnd(true, null);
            if (mPlayContainer instanceof InlinePlayContainer) {
                checkRecommendPlay();
            }
        }
    };

    private IMediaPlayer.OnErrorListener mInnerErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer player, int what, int extra) {
            LogUtils.e(TAG, "onError: " + what + ", " + extra);
            // The end is reported with the what and extra pair, and all flags and the position are
            // cleared so the next check can start another card.
            int[] errorInfo = {what, extra};
            reportInlinePlayEnd(false, errorInfo);
            hideLoading();
            hideCoverView();
            isClickInlinePlay = false;
            isPlayingInline = false;
            isCheckInlinePlay = false;
            isStartWithControll = false;
            setPosition(-1);
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the player opens the detail page for the video now playing.
            if (handleGotoDetail("inline_view_click", currentPlayingData, mPositionManager.getCurrentPlayPosition())) {
                checkReportEnd();
            }

        }
    };

    protected UIFastClickEventListener mUIFastClickEventListener = new UIFastClickEventListener() {
        @Override
        public void onClickEvent(View view, String action, Object data, int position) {
            checkClickEvent(view, action, data, position);
        }
    };

    private SplashFetcher.OnSplashDismissListener mSplashDismissListener = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onClick() {
        }

        @Override
        public void onDismiss() {

            LogUtils.d(TAG, "Splash dismiss");
            // Posted to the UI handler; audio focus and resume happen only if the page is visible
            // and a video is playing.
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    if (isViewVisibleToUser && isPlayingInline) {
                        if (mPlayContainer != null) {
                            mPlayContainer.requestAudioFocus(true);
                            mPlayContainer.onActivityResume();
                        }
                    }
                }
            });
        }
    };
}
