/*
 * Runs a vertically paged, full-screen list of short videos in which only the item at
 * mCurrentPosition plays. SmallVideoData loads the list and reports back through onUIRefresh,
 * which fills SmallVideoListAdapter and starts playback. The RecyclerView scroll listener and
 * SmallVideoSnapHelper track which page has settled and call doScrollFinish, which moves
 * mCurrentPosition, preloads more data and plays the new item. Playback is also gated by shared
 * flags (mIsShow, mIsViewPaused, audio focus, splash state, window focus) that lifecycle
 * callbacks, the connectivity receiver and the audio focus listener update. A lazily built comment
 * dialog and one-shot guide animations, remembered in SmallVideoSettings, are layered over the
 * list.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.ext.CoreAppCompatActivity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.feature.comment1.ui.CommentDialog;
import com.pritenor.video.core.feature.comment1.ui.CommentListView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.smallvideo.SmallVideoCacheManager;
import com.pritenor.video.feature.smallvideo.data.SmallVideoData;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoSettings;
import com.pritenor.video.feature.smallvideo.network.SmallVideoCommentNetworkModel;
import com.pritenor.video.feature.smallvideo.presenter.SmallVideoCommentPresenter;
import com.pritenor.video.feature.smallvideo.ui.view.FixedSwipeRefreshLayout;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoContainer;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoGuideView;
import com.pritenor.video.feature.smallvideo.ui.view.UICardSmallVideoLoadingBar;
import com.pritenor.video.feature.smallvideo.utils.Constants;
import com.pritenor.video.feature.smallvideo.utils.QuickClickChecker;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.util.MobilePlayController;
import com.pritenor.videoplayer.common.MiAudioManager;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.lang.ref.WeakReference;
import java.util.List;

public class SmallVideoListFragment extends CoreFragment implements UICardSmallVideoItem.ListCallBack {
    private static final String TAG = "SmallVideoListFragment";
    public static final String ACTION_VIDEO_FROM_PUSH = "video_from_push";
    public static final String ACTION_SHOW_COMMENT_LIST_DIALOG = "show_comment_list_dialog";
    /**
     * Static, so every instance of this fragment shares the count. It starts at 1 and
     * checkIfShowFollowGuide adds one per non-ad video that becomes current, so the follow guide
     * fires on the ninth such switch after the class is loaded.
     */
    private static int mPlayCount = 1;
    //外部逻辑标志，当前是否在显示
    private boolean mIsShow = true;
    /**
     * Set when a load-more request is sent and cleared when onUIRefresh gets a list result, so
     * repeated last-item callbacks send only one request.
     */
    private boolean mIsGettingMoreVideo = false;
    /**
     * True from onPause until onResume; while it is set, canPlay refuses and the network receiver
     * and onUIRefresh do not start playback.
     */
    private boolean mIsViewPaused = false;
    /**
     * Adapter position of the page that owns playback. Comments, statistics, follow guides and
     * pausing all act on this index.
     */
    private int mCurrentPosition = 0;
    /**
     * Cleared when a fetch returns an empty batch; after that, reaching the last item shows the
     * no-more footer instead of requesting again.
     */
    private boolean mHasMoreData = true;
    /**
     * Set on each receiver registration, because the connectivity broadcast that arrives right
     * after registering reflects the existing state rather than a change; the receiver clears it
     * after the first delivery.
     */
    private boolean mIsFirstReceive = false;
    /**
     * Updated by the window focus listener; isAutoPlay refuses to advance while the window has
     * lost focus.
     */
    private boolean mHasWindowFocus = true;

    /**
     * Throttles pull-to-refresh, channel refresh and retry taps; a too-quick repeat is dropped.
     */
    private QuickClickChecker mQuickClickChecker = new QuickClickChecker();

    /**
     * Both set in updateLayout; isTabTransparent combines them to decide the bottom padding.
     */
    private boolean isGesture;
    private boolean isFullScreen;

    /**
     * Set by the "action_follow" action when its action code is 1, and consumed the next time this
     * fragment becomes visible, where followSuccess may show the tab follow guide.
     */
    private boolean mFollowSuccessFromAuthor = false;

    /**
     * Both created together by getCommentListDialog; mCommentPresenter is kept so onDestroy can
     * destroy it.
     */
    private CommentDialog mCommentDialog;
    private SmallVideoCommentPresenter mCommentPresenter;

    /**
     * playCurrentVideo registers this while the splash is on screen, so playback starts once it
     * goes away; onDestroyView unregisters it.
     */
    private SplashFetcher.OnSplashDismissListener mSplashDismissListener = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onDismiss() {
            LogUtils.i(TAG, "Splash dismiss");
            // The play call is posted to the UI handler so that it runs on the main thread after
            // the dismiss callback returns.
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    playCurrentVideo();
                }
            });
        }

        @Override
        public void onClick() {

        }
    };
    /**
     * Created lazily by requestAudioFocus and released in onDestroyView.
     */
    private MiAudioManager mAudioManager;
    /**
     * Records the last requested focus state as well as changes from the listener; onPrepared asks
     * for focus again when this is false.
     */
    private boolean mHasAudioFocus = false;
    /**
     * Holds the fragment through a WeakReference so the audio manager's listener does not keep a
     * destroyed fragment alive; each callback returns early when the fragment is gone.
     */
    public static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private WeakReference<SmallVideoListFragment> mFragment;
        AudioFocusListener (WeakReference<SmallVideoListFragment> videoActivity) {
            mFragment = videoActivity;
        }
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.d(TAG, "onAudioFocusChange   focusChange == :" + focusChange);
            if (mFragment.get() == null) {
                return;
            }
            switch (focusChange) {
                // Regaining focus resumes the current page's video.
                case AudioManager.AUDIOFOCUS_GAIN:
                    mFragment.get().mHasAudioFocus = true;
                    mFragment.get().playCurrentVideo();
                    break;
                // Permanent and transient loss both pause; passing loss=true makes
                // pauseCurrentVideo call item.pause(false).
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.d(TAG,
                            "audio loss AUDIOFOCUS_LOSS/TRANSIENT, pause video & release focus");
                    mFragment.get().mHasAudioFocus = false;
                    mFragment.get().pauseCurrentVideo(true, mFragment.get().mCurrentPosition);
                    break;
                // Ducking is allowed, so playback continues at the platform's lowered volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.d(TAG,
                            "audio loss AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, do not pause!");
                    //Nothing to do.
                    break;
                default:
                    break;
            }
        }
    }
    private AudioFocusListener mAudioFocusListener;
    /**
     * Builds the audio manager and weak listener on first use, then requests or abandons focus.
     * mHasAudioFocus takes the requested value before the result is known, and the returned
     * boolean is the manager's answer.
     */
    @Override
    public boolean requestAudioFocus(boolean focus) {
        if (mAudioManager == null) {
            mAudioManager = new MiAudioManager(getActivity());
        }
        mHasAudioFocus = focus;
        LogUtils.d(TAG, "requestAudioFocus " + focus);
        if (mAudioFocusListener == null) {
            mAudioFocusListener = new AudioFocusListener(new WeakReference<>(this));
        }
        return mAudioManager.requestAudioFocus(focus, mAudioFocusListener);
    }

    @Override
    public boolean isTabTransparent() {
        return !isFullScreen || !isGesture;
    }

    @Override
    public boolean isFromAuthorPage() {
        return mData != null && mData.isFromAuthor();
    }


    private SmallVideoGuideView mGuideView;
    private FrameLayout mFollowGuideView;
    private LinearLayout mUseMobileNetworkView;
    private TextView mUseMobileNetworkBtn;

    private View mNoNetworkLay;
    private View mNoNetworkbtn;
    private TextView mRetryTv;
    private ImageView mRetryIv;
    private View mBackImg;
    /**
     * Adapter and data source are built in initViewsValue; mData survives view recreation, so it
     * is built only once per fragment instance.
     */
    private SmallVideoListAdapter mListAdapter;
    private SmallVideoData mData;
    private TextView mCommentFrame;

    private View mMainLayout;
    private View mStatusBarBg;

    protected FixedSwipeRefreshLayout mSwipeRefreshLayout;
    private UIRecyclerView mUIRecyclerView;

    /**
     * Snaps one page per fling; its fling listener prepares the target page early, before
     * scrolling settles.
     */
    private SmallVideoSnapHelper mPagerSnapHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.i(TAG, "SmallVideoListFragment onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!getUserVisibleHint()) return;
        LogUtils.i(TAG, "onStart");
        if (getActivity() instanceof CoreAppCompatActivity) {
            ((CoreAppCompatActivity) getActivity()).getStatusBar().setStatusBarBgColor(R.color.c_white, null, 0);
        }
        if (mIsShow) {
            registerWifiReceiver();
        }
        // Clearing the flag here means only a jump to the author play page made after this start
        // keeps onStop from resetting the mobile toast flag.
        isEnterAuthorPlay = false;
        updateLayout();
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_smallvideo_list;
    }

    public void setShow(boolean show) {
        mIsShow = show;
    }

    /**
     * Returns the parent fragment only when it implements IActionListener; every caller checks for
     * null, so the fragment also works without such a parent.
     */
    public IActionListener getParentActionListener() {
        if (getParentFragment() != null && getParentFragment() instanceof IActionListener) {
            return (IActionListener) getParentFragment();
        }
        return null;
    }

    @Override
    public void initFindViews() {

        mMainLayout = findViewById(R.id.small_video_list_main_layout);
        mUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        mSwipeRefreshLayout = (FixedSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mPagerSnapHelper = new SmallVideoSnapHelper();
        // The snap helper reports the page a fling will land on; preparing it here lets loading
        // start while the scroll is still running. Playback itself waits for doScrollFinish.
        mPagerSnapHelper.setFlingListener(position -> {
            if (position != mCurrentPosition) {
                prepareVideo(position);
            }
        });
        mPagerSnapHelper.attachToRecyclerView(mUIRecyclerView.getRecyclerView());
        mUIRecyclerView.addOnScrollListener(mScrollListener);
        mUIRecyclerView.autoReportStatistics(false);
        mUIRecyclerView.setUILoadingBg(R.drawable.small_video_preview_default);
        // A refresh resets the current page to 0 before the request so that the reloaded list
        // starts playing from the top.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mQuickClickChecker.isTooQuick()) {
                return;
            }
            mCurrentPosition = 0;
            runAction("com.pritenor.videoplayer.KEY_CORE_LIST", SmallVideoData.REQUEST_UPDATE_VIDEO_LIST, null);
        });

        // When position 0 is already laid out, its container starts playing directly; before
        // layout findViewByPosition returns null and this is skipped.
        View view = mUIRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(0);
        if (view != null) {
            ((SmallVideoContainer) view).play();
        }

        mUIRecyclerView.getRecyclerView().addOnItemTouchListener(mItemTouchListener);

        mSwipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        mSwipeRefreshLayout.setProgressViewOffset(true, 50, 200);
        // Pull-to-refresh is only allowed on the first page of the main list; the second page
        // never refreshes.
        mSwipeRefreshLayout.setEnabled(!isFromSecondPage() && mCurrentPosition == 0);

        mGuideView = (SmallVideoGuideView) findViewById(R.id.small_video_guide_view);
        mGuideView.setCallBack(new SmallVideoGuideView.GuideAnimCallBack() {
            @Override
            public void onAnimStart(int type) {

            }

            @Override
            public void onAnimEnd(int type) {

            }
        });

        mFollowGuideView = (FrameLayout) findViewById(R.id.follow_guide_author);
        mUseMobileNetworkView = (LinearLayout) findViewById(R.id.small_video_use_mobile_network_lay);
        mUseMobileNetworkBtn = (TextView) findViewById(R.id.small_video_use_mobile_network_btn);
        mNoNetworkLay = findViewById(R.id.small_video_no_network_lay);
        mNoNetworkbtn = findViewById(R.id.small_video_no_network_btn);
        mRetryTv = (TextView) findViewById(R.id.retry_description);
        mRetryIv = (ImageView) findViewById(R.id.retry_icon);
        mBackImg = findViewById(R.id.small_video_back_img);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Keeps mHasWindowFocus in step with the window so isAutoPlay can hold auto-advance while
        // a dialog or other window has focus.
        vContentView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                LogUtils.i(TAG, "onWindowFocusChanged :" + hasFocus);
                mHasWindowFocus = hasFocus;
            }
        });
        mCommentFrame = (TextView) findViewById(R.id.small_video_comment_frame);
        // The comment entry box appears only on the second page; updateLayout recalculates this on
        // each start.
        mCommentFrame.setVisibility(isFromSecondPage() ? View.VISIBLE : View.GONE);

        mStatusBarBg = findViewById(R.id.small_video_status_bg);
    }

    /**
     * Fades the retry overlay in or out over 400 ms. Any running animation is cancelled first so
     * show and hide calls do not fight, and the hide path restores alpha 1 after setting GONE so
     * the next fade-in starts from a known state.
     */
    private void showRetry(boolean show, int resId, int descId) {
        if (show) {
            mRetryTv.setText(descId);
            mRetryIv.setImageResource(resId);
            mNoNetworkLay.animate().cancel();
            mNoNetworkLay.animate().alpha(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility and alpha 0 are set at animation start so the view does not flash
                    // at full opacity before fading in.
                    mNoNetworkLay.setVisibility(View.VISIBLE);
                    mNoNetworkLay.setAlpha(0f);
                }
            }).start();
        } else {
            mNoNetworkLay.animate().cancel();
            mNoNetworkLay.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mNoNetworkLay.setVisibility(View.GONE);
                    mNoNetworkLay.setAlpha(1f);
                }
            }).start();
        }

    }

    private void hideUseMobileNetWork() {
        // After the fade the view is GONE with alpha reset to 1, ready to be shown again at full
        // opacity.
        mUseMobileNetworkView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mUseMobileNetworkView.setVisibility(View.GONE);
                mUseMobileNetworkView.setAlpha(1f);
            }
        }).setDuration(400).start();

        // Dismissing the mobile network prompt also re-enables swiping into the author page.
        if (getParentActionListener() != null) {
            getParentActionListener().runAction("action_disable_enter_author_page", SmallVideoHomeFragment.ENABLE_ENTER_AUTHOR_PAGE, null);
        }
    }

    //当前视频是广告时，通知父页面禁止滑动进入作者页
    private void disableViewPagerSwipeForAd() {
        if (getParentActionListener() != null && getCurrentVideoEntity() != null && getCurrentVideoEntity().isAdType()) {
            getParentActionListener().runAction("action_disable_enter_author_page", SmallVideoHomeFragment.DISABLE_ENTER_AUTHOR_PAGE, null);
        }
    }

    /**
     * Runs after each settled scroll. For a normal video it bumps the static play count and, when
     * it reaches exactly 10 and the follow guide was never shown, shows the guide on the current
     * item for 5 seconds before hiding it and saving "guide_follow". Ad pages just hide the guide.
     */
    private void checkIfShowFollowGuide() {
        // Looked up before the config check so the item can be captured by the delayed hide task
        // below.
        final UICardSmallVideoItem item = getItemByPos(mCurrentPosition);
        //订阅功能关闭时，不可能显示引导
        if (!SmallVideoConfig.subscribeIsOpen()) {
            return;
        }
        if (getCurrentVideoEntity() != null && item != null) {
            //连续滑走10个小视频出现指导页面引导关注
            if (!getCurrentVideoEntity().isAdType()) {
                mPlayCount++;
                // Because the check is for equality, the guide can only fire once per process even
                // if the saved setting is never written.
                if (mPlayCount == 10 && !SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_follow")) {
                    item.showFollowGuide(true);
                    // Posted on mUIHandler so onStop's removeCallbacksAndMessages cancels it; in
                    // that case the item keeps the guide and "guide_follow" stays unsaved.
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.showFollowGuide(false);
                            SingletonManager.get(SmallVideoSettings.class).saveSetting("guide_follow", true);
                        }
                    }, 5000);
                }
            } else {
                getItemByPos(mCurrentPosition).showFollowGuide(false);
            }
        }
    }

    /**
     * Called when scrolling settles on position, or with -1 when no item is fully visible. It
     * always stops the refresh spinner, re-enables the author page swipe and refreshes item alpha;
     * only a real position updates mCurrentPosition and starts the new video.
     */
    private void doScrollFinish(int position, boolean isScrollUp) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (getParentActionListener() != null) {
            getParentActionListener().runAction("action_disable_enter_author_page", SmallVideoHomeFragment.ENABLE_ENTER_AUTHOR_PAGE, null);
        }
        mUIRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the alpha is read after the RecyclerView finishes its current layout
                // pass.
                setItemAlpha(mCurrentPosition);
            }
        });
        if (position != -1) {
            mCurrentPosition = position;
            checkIfShowFollowGuide();
            mSwipeRefreshLayout.setEnabled(!isFromSecondPage() && mCurrentPosition == 0);
            // Preloads when fewer than 5 items remain past the current one while scrolling
            // forward. With 20 videos, position 16 gives 20 - 16 = 4 and triggers a request;
            // position 15 gives 5 and does not. isRequesting prevents a second request while one
            // is running.
            if (mData != null && isScrollUp && mData.getVideoList().size() - mCurrentPosition < 5 && !mData.isRequesting()) {
                LogUtils.i(TAG, "preload smallvideo list:   currentPosition: " + mCurrentPosition);
                runAction("com.pritenor.videoplayer.KEY_CORE_LIST", SmallVideoData.REQUEST_PRELOAD_VIDEO_LIST, null);
            }
            // Playing and notifying are posted so they run after the new item is laid out;
            // reportSwitch uses 6 for a forward scroll and 5 for a backward one.
            mUIRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyUserInfoChange();
                    SmallVideoEntity entity = playCurrentVideo();
                    if (entity != null) {
                        SmallVideoStatics.reportSwitch(entity, isScrollUp ? 6 : 5);
                    }
                }
            });
        }
        // Runs last so an ad page overrides the enable sent above.
        disableViewPagerSwipeForAd();
    }

    /**
     * Clears any comment draft shown for the previous video, then tells the parent which author
     * owns the current video and records the entity for statistics. The bounds check skips the
     * update when the list is empty or mCurrentPosition is past its end.
     */
    private void notifyUserInfoChange() {
        if (SmallVideoConfig.useComments()) {
            getCommentListDialog().reset();
            mCommentFrame.setText("");
        }
        if (getParentActionListener() != null && mUIRecyclerView != null) {
            UIRecyclerAdapter adapter = (UIRecyclerAdapter) mUIRecyclerView.getRecyclerView().getAdapter();
            if (adapter != null) {
                List<? extends BaseEntity> list = adapter.getData();
                if (list.size() > 0 && mCurrentPosition >= 0 && mCurrentPosition < list.size()) {
                    SmallVideoEntity entity = (SmallVideoEntity) list.get(mCurrentPosition);
                    SmallVideoStatics.setSmallVideoEntity(entity);
                    if (entity != null) {
                        LogUtils.i(TAG, "notifyUserInfoChange position:" + mCurrentPosition);
                        getParentActionListener().runAction("action_user_change", 0, entity.getUserInfo());
                    }
                }
            }
        }
    }

    @Override
    public void initViewsValue() {
        mUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUIRecyclerView.setUIFactory(mFactory);
        mListAdapter = new SmallVideoListAdapter(getContext(), mFactory);
        mUIRecyclerView.getRecyclerView().setAdapter(mListAdapter);
        // Fragment arguments are merged into the activity intent, so SmallVideoData, which reads
        // that intent, sees them.
        if (getArguments() != null) {
            getActivity().getIntent().putExtras(getArguments());
        }
        // On first creation the data source is built and loads its initial list. If the view is
        // recreated with mData kept but empty, a fresh request is sent with the loading view
        // shown.
        if (mData == null && getActivity() != null) {
            mData = new SmallVideoData(mContext, this, getActivity().getIntent());
            mData.initVideoData(getActivity().getIntent());
            // Startup step statistics are kept only for the main list: step 0 ends and step 1
            // starts here, and onUIRefresh ends 1 and starts 2.
            if (!isFromSecondPage()) {
                SmallVideoStatics.endStep(0);
                SmallVideoStatics.startStep(1);
            }
        } else if (EntityUtils.isEmpty(mData.getVideoList())) {
            mUIRecyclerView.showLoading();
            mData.runGetVideoList(SmallVideoData.REQUEST_UPDATE_VIDEO_LIST);
        }
        mBackImg.setVisibility(isFromSecondPage() ? View.VISIBLE : View.GONE);

        mListAdapter.setData(mData.getVideoList());

        notifyUserInfoChange();
        disableViewPagerSwipeForAd();

        mUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUIRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        // The footer bar is remembered in mUICardLoadingBar so the adapter's showNoMoreData and
        // showLoadMore can update it; both do nothing before the footer is created.
        mListAdapter.setOnCreateFooterListener((context, parent) -> {
            mUICardLoadingBar = new UICardSmallVideoLoadingBar(context, parent, 0);
            return mUICardLoadingBar;
        });
    }

    /**
     * Creates a card per adapter view type: 1 builds a normal video card and 2 an ad card. Both
     * get the player listeners, so the ad card must be a subtype of UICardSmallVideoItem. Any
     * other type, or a failure while building, returns null after logging.
     */
    private IUIFactory mFactory = new UICoreFactory() {

        @Override
        public UIBase getUIView(Context context, int viewType, int model, ViewGroup holder) {
            return null;
        }

        @Override
        public UIRecyclerBase getUIRecyclerView(Context context, int viewType, ViewGroup holder) {
            try {
                if (1 == viewType) {
                    UICardSmallVideoItem item = new UICardSmallVideoItem(SmallVideoListFragment.this.getActivity(), holder, R.layout.ui_card_small_video, getStyle(),
                            SmallVideoListFragment.this);
                    addItemListener(item);
                    item.setParentActionListener(SmallVideoListFragment.this);
                    return item;
                } else if (2 == viewType) {
                    UICardSmallVideoAdItem ad = new UICardSmallVideoAdItem(SmallVideoListFragment.this.getActivity(), holder,getStyle(),
                            SmallVideoListFragment.this);
                    addItemListener(ad);
                    return ad;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getUIRecyclerView fail: layoutType " + viewType, e);
            }

            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 0;
        }
    };

    /**
     * Wires completion, error and prepared callbacks; the info listener declared at the end of the
     * class is not attached here.
     */
    private void addItemListener(UICardSmallVideoItem item) {
        item.setOnCompletionListener(mOnCompletionListener);
        item.setOnErrorListener(mOnErrorListener);
        item.setOnPreparedListener(mOnPreparedListener);
    }
    @Override
    public void initViewsEvent() {
        mCommentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmallVideoEntity entity = getCurrentVideoEntity();
                if (entity != null) {
                    // Ads have no comment thread, so a toast is shown instead of opening the
                    // input.
                    if (entity.isAdType()) {
                        ToastUtils.getInstance().showToast(R.string.small_video_not_support_comment);
                    } else {
                        showCommentSendDialog(entity.getGroupID());
                    }
                }
            }
        });
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mCurrentPosition = 0;
            runAction("com.pritenor.videoplayer.KEY_CORE_LIST", SmallVideoData.REQUEST_UPDATE_VIDEO_LIST, null);
        });

        View view = mUIRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(0);
        if (view != null) {
            ((SmallVideoContainer) view).play();
        }


        // Consuming every touch stops taps and swipes from reaching the list behind the mobile
        // network prompt.
        mUseMobileNetworkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mUseMobileNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the user's acceptance of mobile data before hiding the prompt and
                // playing, so the item can play on mobile data.
                MobilePlayController.acceptUseMobileForSmallVideo();
                SmallVideoStatics.reportMobileNetWorkContinue((SmallVideoEntity) mData.getVideoList().get(mCurrentPosition));
                hideUseMobileNetWork();
                playCurrentVideo();
            }
        });
        mNoNetworkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a debounce, hides the retry overlay and requests a fresh list; onUIRefresh
                // shows the overlay again if the list is still empty.
                if (mQuickClickChecker.isTooQuick()) {
                    return;
                }
                showRetry(false, R.drawable.small_video_no_network_img, R.string.v_network_failed);
                mUIRecyclerView.showLoading();
                mData.runGetVideoList(SmallVideoData.REQUEST_UPDATE_VIDEO_LIST);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;
        LogUtils.i(TAG, "onResume");
        // Reopens comment list statistics when resuming with the comment list still up, matching
        // the dismiss report sent in onPause.
        if (SmallVideoConfig.useComments() && getCommentListDialog().commentListViewIsShowing()) {
            SmallVideoStatics.reportCommentListDialogShow();
            SmallVideoStatics.reportCommentListPageStart();
        }
        // A mobile network prompt left over from before the pause is hidden on return.
        if (mUseMobileNetworkView.getVisibility() == View.VISIBLE) {
            hideUseMobileNetWork();
        }

        // Only a pause that went through onPause resumes playback here, and only when the page is
        // currently shown.
        if (mIsViewPaused) {
            mIsViewPaused = false;
            if (mIsShow) {
                playCurrentVideo();
            }
        }
    }

    /**
     * Plays the item at mCurrentPosition and returns its entity. It returns null without playing
     * when the views are not ready, the page is hidden, or the splash is up; in the splash case a
     * dismiss listener is added so playback starts later.
     */
    private SmallVideoEntity playCurrentVideo() {
        LogUtils.i(TAG, "playCurrentVideo position:" + mCurrentPosition);
        if (mUIRecyclerView == null || SplashFetcher.isShowing() || !mIsShow) {
            if (SplashFetcher.isShowing()) {
                LogUtils.i(TAG, "playCurrentVideo Splash isShow");
                SplashFetcher.addOnSplashDismissListener(mSplashDismissListener);
            }
            LogUtils.i(TAG, "playCurrentVideo Splash return null");
            return null;
        }
        return playVideo(mCurrentPosition);
    }

    private void prepareVideo(int position) {
        // Does nothing when the target view is not laid out yet.
        UICardSmallVideoItem item = getItemByPos(position);
        if (item != null) {
            item.prepareVideo();
        }
    }

    /**
     * Takes audio focus before starting and returns the entity, or null when the item is not laid
     * out. The isPlaying check only decides whether to log.
     */
    private SmallVideoEntity playVideo(int position) {
        UICardSmallVideoItem item = getItemByPos(position);
        if (item == null) {
            return null;
        }
        requestAudioFocus(true);
        if (!item.getVideoView().isPlaying()) {
            LogUtils.i(TAG, " playCurrentVideo play");
        }
        item.play(true);
        return item.getSmallVideoEntity();
    }

    /**
     * Finds the card only if its view is attached and is a SmallVideoContainer; off-screen
     * positions, the footer and empty lists all give null, so callers must check.
     */
    private UICardSmallVideoItem getItemByPos(int position) {
        UIRecyclerAdapter adapter = (UIRecyclerAdapter) mUIRecyclerView.getRecyclerView().getAdapter();
        if (adapter != null) {
            View view = mUIRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(position);
            if (view instanceof SmallVideoContainer) {
                return (UICardSmallVideoItem) mUIRecyclerView.getRecyclerView().getChildViewHolder(view);
            }
        }
        return null;
    }

    /**
     * Reads from the adapter's list rather than mData; an out-of-range position logs the size (-1
     * for a null list) and returns null.
     */
    private SmallVideoEntity getCurrentVideoEntity() {
        List dataList = mListAdapter.getData();
        if (dataList != null && mCurrentPosition < dataList.size() && mCurrentPosition >= 0) {
            return (SmallVideoEntity) dataList.get(mCurrentPosition);
        }
        LogUtils.e(TAG, "fail to find current video, currentPosition:" + mCurrentPosition +
            ", list size:" + (dataList != null ? dataList.size() : -1));
        return null;
    }

    /**
     * Pause video
     *
     * @param loss          lose audio focus
     * @param position position of the item to pause
     * @return entity of the video that was playing, or null
     */
    private SmallVideoEntity pauseCurrentVideo(boolean loss, int position) {
        // Returns the entity only when its video was actually playing, so pause statistics are
        // reported just for a real play-to-pause change. The size guard tests mCurrentPosition
        // against the list rather than the position argument.
        LogUtils.i(TAG, "pauseCurrentVideo position:" + position);
        if (mUIRecyclerView == null) {
            return null;
        }
        UIRecyclerAdapter adapter = (UIRecyclerAdapter) mUIRecyclerView.getRecyclerView().getAdapter();
        if (adapter != null) {
            List<? extends BaseEntity> dataList = adapter.getData();
            View view = mUIRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(position);
            if (view instanceof SmallVideoContainer) {
                UICardSmallVideoItem item = (UICardSmallVideoItem) mUIRecyclerView.getRecyclerView().getChildViewHolder(view);
                if (dataList != null && mCurrentPosition < dataList.size()) {
                    requestAudioFocus(false);
                    SmallVideoEntity entity = null;
                    if(item.getVideoView().isPlaying()){
                        entity = item.getSmallVideoEntity();
                    }
                    // The inverted flag means a normal pause passes true and an audio focus loss
                    // passes false.
                    item.pause(!loss);
                    return entity;
                }
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden pages return early, so a page that was never shown does not report or pause.
        if (!getUserVisibleHint()) return;
        // Dismiss reason 4 is the value used for a pause of the page.
        if (getCommentListDialog().commentListViewIsShowing()) {
            SmallVideoStatics.reportCommentListDialogDismiss(4);
            SmallVideoStatics.reportCommentListPageEnd();
        }
        if (getCommentListDialog().inputKeyboardIsShowing()) {
            getCommentListDialog().dismissInputKeyboard();
        }
        LogUtils.i(TAG, "onPause");
        if (mIsShow) {
            SmallVideoEntity entity = pauseCurrentVideo(false, mCurrentPosition);
            // The pause event with code 4 is reported only from the main list, and only when a
            // video was playing.
            if (!isFromSecondPage() && entity != null)
                SmallVideoStatics.reportPlayPause("4", entity);
        }

        mGuideView.endGuideAnim();
        // Marks the view as paused so onResume knows to start playback again and canPlay refuses
        // meanwhile.
        mIsViewPaused = true;

        requestAudioFocus(false);

        // The snapped view is the page filling the screen, which may differ from mCurrentPosition
        // mid-scroll; its card is told the activity stopped.
        View view = mPagerSnapHelper.findSnapView(mUIRecyclerView.getRecyclerView().getLayoutManager());
        if (view instanceof SmallVideoContainer) {
            UICardSmallVideoItem item = (UICardSmallVideoItem) mUIRecyclerView.getRecyclerView().getChildViewHolder(view);
            if (item != null) {
                item.onActivityStop();
            }
        }
    }

    /**
     * Set by "action_enter_author_play_page" and cleared in onStart; while set, onStop leaves the
     * mobile toast flag alone.
     */
    private boolean isEnterAuthorPlay = false;

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.i(TAG, "onDetach");
        // Leaving an author-page list while on mobile data clears the toast flag with false,
        // unlike the main list, which resets it with true in onStop and onDestroyView.
        if(mData != null && mData.isFromAuthor() && MobilePlayController.isUseMobile(getActivity())){
            MobilePlayController.resetsToastFlag(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!getUserVisibleHint()) return;
        LogUtils.d(TAG, "onStop");

        // Removing all callbacks cancels pending guide hides and the delayed no-network check, so
        // none of them runs against a stopped page.
        mUIHandler.removeCallbacksAndMessages(null);
        unRegisterWifiReceiver();
        if (!isEnterAuthorPlay){
            MobilePlayController.resetsToastFlag(true);
        }
        if (!isFromSecondPage()){
            SmallVideoStatics.end(false,true);
        }
        // The cache manager is paused and, in onDestroy, cleared only for the main list; lists
        // opened from an author page leave it untouched.
        if(mData != null && !mData.isFromAuthor()){
            SmallVideoCacheManager.getInstance().pause(getContext().getApplicationContext());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(TAG, "onDestroyView");
        // The audio manager stops listening and both references are dropped, so a later
        // requestAudioFocus builds new ones.
        if (mAudioManager != null) {
            mAudioManager.destroyListen();
            mAudioManager = null;
        }
        mAudioFocusListener = null;
        SplashFetcher.unRegisterOnSplashDismissListener(mSplashDismissListener);
        if (!mData.isFromAuthor()) {
            MobilePlayController.resetsToastFlag(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mData != null && !mData.isFromAuthor()){
            SmallVideoCacheManager.getInstance().clearCache(getContext().getApplicationContext());
        }
        LogUtils.i(TAG, "onDestroy");
        if (mCommentPresenter != null) {
            mCommentPresenter.destroy();
        }
    }

    @Override
    public void runAction(String key, int action, Object object) {
        if ("com.pritenor.videoplayer.KEY_CORE_LIST".equals(key)) {
            mData.runGetVideoList(action);
        } else if (ACTION_VIDEO_FROM_PUSH.equals(key)) {
            // A pushed video id restarts at position 0 and loads that single video's info.
            if (object != null && object instanceof String) {
                mCurrentPosition = 0;
                String vid = (String) object;
                LogUtils.i(TAG, "push vid:" + vid);
                mData.runGetVideoInfo(vid);
            }
        } else if ("action_enter_author_play_page".equals(key)) {
            isEnterAuthorPlay = true;
        } else if (TextUtils.equals(key, "com.pritenor.video.KEY_CHANNEL_REFRESH")) {
            // The refresh is reported even when it is then skipped for an ongoing refresh or a
            // too-quick repeat.
            SmallVideoStatics.reportPullDownRefresh(4);
            if (!mSwipeRefreshLayout.isRefreshing() && !mQuickClickChecker.isTooQuick()) {
                mSwipeRefreshLayout.setRefreshing(true);
                runAction("com.pritenor.videoplayer.KEY_CORE_LIST", SmallVideoData.REQUEST_UPDATE_VIDEO_LIST, null);
            }
        } else if (TextUtils.equals(key, ACTION_SHOW_COMMENT_LIST_DIALOG)) {
            if (object == null || !(object instanceof SmallVideoEntity)) {
                return;
            }
            showCommentListDialog((SmallVideoEntity) object);
            SmallVideoStatics.reportCommentListPageStart();
            SmallVideoStatics.reportCommentListDialogShow();
        } else if (TextUtils.equals(key, "action_follow")) {
            // Only action code 1 counts as a successful follow; any other value clears the flag.
            mFollowSuccessFromAuthor = action == 1;
        }
    }

    @Override
    public void onUIRefresh(String key, int action, Object object) {
        super.onUIRefresh(key, action, object);
        LogUtils.i(TAG, "onUIRefresh " + key + " : " + action);
        if ("com.pritenor.videoplayer.KEY_CORE_LIST".equals(key)) {
            mSwipeRefreshLayout.setRefreshing(false);
            mUIRecyclerView.hideLoadingView();
            mIsGettingMoreVideo = false;
            // An empty list shows either the no-network or the empty-data overlay, depending on
            // connectivity now, and pauses anything still playing.
            if (EntityUtils.isEmpty(mData.getVideoList())) {
                if (!NetworkUtils.isNetworkConnected(FrameworkApplication.getAppContext())) {
                    showRetry(true, R.drawable.small_video_no_network_img, R.string.v_network_failed);
                } else {
                    showRetry(true, R.drawable.small_video_no_data, R.string.v_data_empty);
                }
                pauseCurrentVideo(false, mCurrentPosition);
                return;
            }
            if (Constants.RESULT_SUCCESS == action) {
                if (object != null && object instanceof List) {
                    List list = (List) object;
                    // An empty batch means the server has no more videos; paging stops until
                    // mHasMoreData is reset.
                    if (EntityUtils.isEmpty(list)) {
                        mListAdapter.showNoMoreData();
                        mHasMoreData = false;
                        return;
                    }
                    // If the total is bigger than the batch, the batch was appended and the page
                    // moves one forward. For example, with 10 videos at position 9 and a 5-video
                    // batch, the total is 15 and position 10 is scrolled to. A total equal to the
                    // batch means a full replacement, so playback restarts at 0.
                    if (mData.getVideoList().size() > list.size() && mCurrentPosition + 1 < mData.getVideoList().size()) {
                        mCurrentPosition++;
                        mUIRecyclerView.getRecyclerView().smoothScrollToPosition(mCurrentPosition);
                        LogUtils.i(TAG, "onUIRefresh auto play next mCurrentPosition:" + mCurrentPosition);
                    } else if (mData.getVideoList().size() == list.size()) {
                        mCurrentPosition = 0;
                        mUIRecyclerView.scrollToPosition(0);
                        mSwipeRefreshLayout.setEnabled(!isFromSecondPage() && mCurrentPosition == 0);
                    }
                    LogUtils.i(TAG, "onUIRefresh getVideoList total:" + mData.getVideoList().size() + " data size:" + list.size());
                }
                // An Integer result names the exact position to show, such as the item a pushed
                // video ended up at.
                if (object != null && object instanceof Integer) {
                    LogUtils.i(TAG, "onUIRefresh auto play specific mCurrentPosition:" + mCurrentPosition);
                    mCurrentPosition = (Integer) object;
                    mUIRecyclerView.getRecyclerView().getLayoutManager().scrollToPosition(mCurrentPosition);
                }

                mListAdapter.showFooter();

                LogUtils.i(TAG, "onUIRefresh getVideoList size:" + mData.getVideoList().size() + "--" + mCurrentPosition);
                mListAdapter.setData(mData.getVideoList());
                if(!isFromSecondPage()){
                    SmallVideoStatics.endStep(1);
                    SmallVideoStatics.startStep(2);
                }
                // Playback starts only when the page is shown and not paused by onPause.
                if (!mIsViewPaused && mIsShow) {
                    playCurrentVideo();
                }
                notifyUserInfoChange();
                disableViewPagerSwipeForAd();
                /*如果还没有引导过上下滑动，则开启上下滑动引导*/
                if (!SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_up_down")) {
                    mGuideView.startGuideAnim(SmallVideoGuideView.GUIDE_SLIDE_TOP_BOTTOM);
                }

            } else if (Constants.RESULT_FAIL_NETWORK_ERROR == action) {
                ToastUtils.getInstance().showToast(R.string.small_video_check_network);
            }
        } else if ("com.pritenor.videoplayer.ACTION_SHOW_LOADING".equals(key)) {
            mUIRecyclerView.showLoading();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.i(TAG, "setUserVisibleHint:" + isVisibleToUser);
        mIsShow = isVisibleToUser;
        if (mIsShow) {
            playCurrentVideo();
            registerWifiReceiver();
            if (mFollowSuccessFromAuthor) {
                followSuccess();
                mFollowSuccessFromAuthor = false;
            }
            FReport.reportPageDurationStart(getAlias());
        } else {
            SmallVideoEntity entity = pauseCurrentVideo(false, mCurrentPosition);
            if(entity != null){
                SmallVideoStatics.reportPlayPause("4", entity);
            }
            unRegisterWifiReceiver();
            FReport.reportPageDurationEnd(getAlias());
        }
    }

    @Override
    public void checkAndAutoPlayNext(int itemPosition) {
        if (isAutoPlay()) {
            LogUtils.d(TAG, "checkAndAutoPlayNext itemPosition:" + itemPosition + "currentPosition:" + mCurrentPosition);
            if (itemPosition == mCurrentPosition) {
                int nextPosition = mCurrentPosition + 1;
                if (nextPosition > mData.getVideoList().size() - 1) {
                    SmallVideoUtils.monitorSwipeDown(500, mUIRecyclerView.getRecyclerView());
                } else {
                    mUIRecyclerView.getUIRecyclerListView().getRefreshableView().smoothScrollToPosition(mCurrentPosition + 1);
                }
            } else {
                LogUtils.d(TAG, "checkAndAutoPlayNext abort");
            }
        }
    }

    @Override
    public void followSuccess() {
        if (!isFromSecondPage() && SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_follow") &&
                !SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_tab_follow")) {
            mFollowGuideView.setVisibility(View.VISIBLE);
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFollowGuideView.setVisibility(View.GONE);
                    SingletonManager.get(SmallVideoSettings.class).saveSetting("guide_tab_follow", true);
                }
            }, 5000);
        }
    }

    /**
     * Auto play needs window focus and the config switch; with comments enabled, an open comment
     * list or keyboard also blocks it.
     */
    private boolean isAutoPlay() {
        boolean autoPlay = true;
        if (SmallVideoConfig.useComments()) {
            //评论列表或输入框显示时，也需要屏蔽自动播放
            autoPlay = mHasWindowFocus && !getCommentListDialog().commentListViewIsShowing() && SmallVideoConfig.isAutoPlay()
                    && !getCommentListDialog().inputKeyboardIsShowing();
        } else {
            autoPlay = mHasWindowFocus && SmallVideoConfig.isAutoPlay();
        }
        return autoPlay;
    }

    @Override
    public void onViewShow(int position, SmallVideoContainer view) {

    }

    @Override
    public void onItemRemove(int position) {
        mData.getVideoList().remove(position);
        mListAdapter.notifyDataSetChanged();
        notifyUserInfoChange();
        disableViewPagerSwipeForAd();
        if(!mData.getVideoList().isEmpty() && position < mData.getVideoList().size()){
            SmallVideoStatics.reportSwitch((SmallVideoEntity) mData.getVideoList().get(position), 7);
        }

        // With 10 items, removing position 7 leaves 9 and 7 == 9 - 2, so a preload is sent when
        // removal leaves one item after the position.
        if (position == mData.getVideoList().size() - 2) {
            runAction("com.pritenor.videoplayer.KEY_CORE_LIST", SmallVideoData.REQUEST_PRELOAD_VIDEO_LIST, null);
        }
        //all videos removed, reload the list
        if (EntityUtils.isEmpty(mData.getVideoList())) {
            mUIRecyclerView.showLoading();
            mData.runGetVideoList(SmallVideoData.REQUEST_UPDATE_VIDEO_LIST);
        }
    }

    @Override
    public void onUseMobileNetWork(SmallVideoEntity entity, boolean isAutoPlay) {
        if (MobilePlayController.toastMobile(getContext())) {
            SmallVideoStatics.reportMobileNetWorkToast(entity, isAutoPlay ? 2 : 1);
        }
    }

    @Override
    public void onNoNetWork(int currentPlayer) {
        if (mCurrentPosition == currentPlayer) {
            ToastUtils.getInstance().showToast(R.string.small_video_check_network);
        }
    }

    @Override
    public boolean canPlay(int position) {
        return mIsShow && !mIsViewPaused && position == mCurrentPosition;
    }

    @Override
    public void enterAuthorPage() {
        if (getParentActionListener() != null) {
            getParentActionListener().runAction("action_enter_author_page", 0, null);
        }
    }

    @Override
    public boolean isFromSecondPage() {
        if (getActivity() != null) {
            return SmallVideoHomeActivity.class.equals(getActivity().getClass());
        }
        return false;
    }

    /**
     * Created on the thread that builds the fragment; it runs the guide timers and the delayed
     * no-network check, all cleared in onStop.
     */
    private Handler mUIHandler = new Handler();

    private boolean isConnectNetwork(NetworkInfo info) {
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    /**
     * Reacts to connectivity broadcasts. Wi-Fi hides the mobile prompt, plays unless this is the
     * first delivery after registration, and restarts caching on that first delivery. Mobile data
     * plays and may toast, and always restarts caching. With neither connected, it waits 1000 ms
     * before rechecking.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                NetworkInfo gprsNetwork = connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
                NetworkInfo wifiNetwork = connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
                if (isConnectNetwork(wifiNetwork)) {
                    LogUtils.d(TAG, "connect wifi");
                    if (mUseMobileNetworkView.getVisibility() == View.VISIBLE) {
                        hideUseMobileNetWork();
                    }
                    if (mIsShow && !mIsViewPaused && !mIsFirstReceive) {
                        playCurrentVideo();
                    }
                    if (mIsFirstReceive) {
                        SmallVideoCacheManager.getInstance().restart(getContext().getApplicationContext());
                    }
                    // On Wi-Fi the mobile warning is re-armed, so switching back to mobile data
                    // can warn again.
                    MobilePlayController.resetsToastFlag(true);
                } else if (isConnectNetwork(gprsNetwork)) {
                    LogUtils.d(TAG, "connect gprsNetwork");
                    if(mIsShow && !mIsViewPaused){
                        SmallVideoEntity entity = playCurrentVideo();
                        if(entity != null){
                            onUseMobileNetWork(entity, true);
                        }
                    }
                    SmallVideoCacheManager.getInstance().restart(getContext().getApplicationContext());
                } else {
                    // Delaying the check means a short gap while switching between Wi-Fi and
                    // mobile data does not toast.
                    mUIHandler.postDelayed(mShowNoNetWork, 1000);
                }
                mIsFirstReceive = false;
            }
        }
    };

    /**
     * Runs 1000 ms after a disconnect and toasts only if neither Wi-Fi nor mobile data has come
     * back; it exits if the fragment has no context left.
     */
    private Runnable mShowNoNetWork = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo gprsNetwork = connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
            NetworkInfo wifiNetwork = connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
            if (!isConnectNetwork(wifiNetwork) && !isConnectNetwork(gprsNetwork)) {
                LogUtils.d(TAG, "no network .");
                ToastUtils.getInstance().showToast(getResources().getString(R.string.small_video_check_network));
            }
        }
    };

    /**
     * mIsFirstReceive is set before registering so the broadcast delivered on registration is
     * handled as the first one. Failures, such as a missing context, are only printed.
     */
    private void registerWifiReceiver() {
        try {
            mIsFirstReceive = true;
            getContext().registerReceiver(mWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are caught because unregistering a receiver that is not registered throws, which
     * can happen when stop and hide both unregister.
     */
    private void unRegisterWifiReceiver() {
        try {
            getContext().unregisterReceiver(mWifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the status bar strip and bottom padding. A screen taller than 16:9 gets a strip as
     * tall as the status bar; at or below 16:9 the strip is collapsed. For example, 1080 x 2340
     * gives a ratio of about 2.17, above 16/9, which is about 1.78.
     */
    private void updateLayout() {
        float screenRatio = DeviceUtils.getInstance().getRealScreenHeightPixels() * 1.0f / DeviceUtils.getInstance().getRealScreenWidthPixels();
        LogUtils.d(TAG, "screenRatio : " + screenRatio);
        isFullScreen = screenRatio > (16f / 9f);
        isGesture = DeviceUtils.isFullScreenGesture(mContext);
        boolean shouldHideStatus = screenRatio <= (16f / 9f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStatusBarBg.getLayoutParams();
        if (shouldHideStatus) {
            layoutParams.height = 0;
        } else {
            layoutParams.height = DeviceUtils.getInstance().getStatusBarHeight(mContext);
        }
        mStatusBarBg.setLayoutParams(layoutParams);

        if (isFromSecondPage()) {
            mMainLayout.setPadding(0, 0, 0, 0);
            if (SmallVideoConfig.useComments()) {
                mCommentFrame.setVisibility(View.VISIBLE);
                // When the tab bar is not transparent, 50 dp at the bottom leaves room for the
                // comment box.
                mSwipeRefreshLayout.setPadding(0, 0, 0, isTabTransparent() ? 0 :
                        getResources().getDimensionPixelSize(R.dimen.dp_50));
            } else {
                mCommentFrame.setVisibility(View.GONE);
                mSwipeRefreshLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            mCommentFrame.setVisibility(View.GONE);
            // On the main list a solid tab bar needs 48 dp plus 20 pixels of bottom padding.
            mMainLayout.setPadding(0, 0, 0, isTabTransparent() ? 0 :
                    getResources().getDimensionPixelSize(R.dimen.dp_48) + 20);
        }
    }

    /**
     * Mirrors the draft text of the comment input into the comment box, so an unsent draft stays
     * visible after the keyboard closes.
     */
    private SmallVideoCommentPresenter.OnTextChangeListener mOnTextChangeListener = new SmallVideoCommentPresenter.OnTextChangeListener() {
        @Override
        public void onTextChange(String delta) {
            if (mCommentFrame != null) {
                mCommentFrame.setText(delta);
            }
        }
    };

    private CommentListView.OnDismissListener mOnCommentListDismissListener = new CommentListView.OnDismissListener() {
        @Override
        public void onDismiss(int why) {
            SmallVideoStatics.reportCommentListDialogDismiss(why);
            SmallVideoStatics.reportCommentListPageEnd();
            // The current card is told the comment list closed, if it is laid out.
            if (getItemByPos(mCurrentPosition) != null) {
                getItemByPos(mCurrentPosition).onCommentDialogDismiss();
            }
        }
    };

    /**
     * 评论发送或删除时，更新对应条目的评论数显示
     */
    private SmallVideoCommentNetworkModel.OnCommentChangeListener mOnCommentChangeListener = new SmallVideoCommentNetworkModel.OnCommentChangeListener() {
        @Override
        public void send(long groupID) {
            commentChange(true, groupID);
        }

        @Override
        public void delete(long groupID) {
            commentChange(false, groupID);
        }
    };

    /**
     * Builds the comment dialog once and then reuses it. It attaches to the window's R.id.v_layout
     * view when present, otherwise to this fragment's main layout, and gets page level 2 on the
     * second page and 1 otherwise. Because many lifecycle methods call this, the dialog is often
     * first built in onPause or onResume.
     */
    private CommentDialog getCommentListDialog() {
        if (mCommentDialog != null) {
            return mCommentDialog;
        }
        SmallVideoCommentNetworkModel networkModel = new SmallVideoCommentNetworkModel();
        networkModel.setOnCommentChangeListener(mOnCommentChangeListener);

        ViewGroup baseView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(R.id.v_layout);
        if (baseView == null) {
            baseView = (ViewGroup) mMainLayout;
        }
        mCommentPresenter = new SmallVideoCommentPresenter();
        mCommentPresenter.setPageLevel(isFromSecondPage() ? 2 : 1);
        mCommentPresenter.setOnTextChangeListener(mOnTextChangeListener);
        mCommentDialog = new CommentDialog(getContext(), baseView, networkModel, mCommentPresenter);
        mCommentDialog.setCommentListDismissListener(mOnCommentListDismissListener);

        return mCommentDialog;
    }

    /**
     * Points the shared network model at this video's group before showing the list with the
     * entity's comment count.
     */
    private void showCommentListDialog(SmallVideoEntity entity) {
        ((SmallVideoCommentNetworkModel) getCommentListDialog().getNetworkModel()).setGroupId
                (entity.getGroupID());
        getCommentListDialog().setCommentNum(Integer.valueOf(entity.getCommentCount())).showCommentListView();
    }

    private void showCommentSendDialog(long groupId) {
        ((SmallVideoCommentNetworkModel) getCommentListDialog().getNetworkModel()).setGroupId
                (groupId);
        getCommentListDialog().showInputKeyboard();
    }

    /**
     * Applies a sent or deleted comment to the count of the video with the matching group id,
     * checking the current position first and then searching the whole list. For example, a send
     * for a video showing 12 comments stores 13 and updates the view if it is laid out.
     */
    private void commentChange(boolean commentAdd, long groupId) {
        UIRecyclerAdapter adapter = (UIRecyclerAdapter) mUIRecyclerView.getRecyclerView().getAdapter();
        if (adapter == null) {
            return;
        }
        int targetPosition = -1;
        List<? extends BaseEntity> dataList = adapter.getData();
        // A current position past the list, for example after an item was removed, skips the
        // update.
        if (mCurrentPosition >= dataList.size()) {
            return;
        }
        //优先判断mCurrentPosition位置的groupID
        SmallVideoEntity entity = (SmallVideoEntity) dataList.get(mCurrentPosition);
        if (entity.getGroupID() == groupId) {
            targetPosition = mCurrentPosition;
        }
        if (targetPosition == -1) {
            //当前位置不匹配，遍历查找
            for (int i = 0; i < dataList.size(); i++) {
                entity = (SmallVideoEntity) dataList.get(i);
                if (entity.getGroupID() == groupId) {
                    targetPosition = i;
                    break;
                }
            }
        }
        if (targetPosition == -1) {
            return;
        }
        int commentNum = Integer.valueOf(entity.getCommentCount());
        if (commentAdd) {
            commentNum++;
        } else {
            commentNum--;
        }
        entity.setCommentCount(commentNum);
        View view = mUIRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(targetPosition);
        if (view != null) {
            ((SmallVideoContainer) view).setCommentNum(entity.getCommentCount());
        }
    }

    /**
     * Returns true when the back press closed the comment list, so the host should not handle it
     * again.
     */
    public boolean onBackPressed() {
        if (SmallVideoConfig.useComments()) {
            boolean showing = getCommentListDialog().commentListViewIsShowing();
            if (showing) {
                getCommentListDialog().dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Takes over horizontal left swipes on ad pages: on ACTION_MOVE it intercepts once the finger
     * has moved more than 50 pixels left and further sideways than up or down. Moving from x=300
     * to x=220 with 20 pixels of vertical travel gives disX=-80 and intercepts.
     */
    private RecyclerView.OnItemTouchListener mItemTouchListener = new RecyclerView
            .OnItemTouchListener() {
        private float mPrevY;
        private float mPrevX;
        private SmallVideoEntity mSmallVideoEntity;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPrevY = MotionEvent.obtain(e).getY();
                    mPrevX = MotionEvent.obtain(e).getX();
                    // The entity is captured on finger down so the later market launch uses the
                    // video touched, even if the page changes during the gesture.
                    mSmallVideoEntity = getCurrentVideoEntity();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = e.getY();
                    float currentX = e.getX();
                    float disY = currentY - mPrevY;
                    float disX = currentX - mPrevX;
                    //广告左滑
                    if (mSmallVideoEntity != null && mSmallVideoEntity.isAdType() && disX < 0 && Math.abs(disX) > 50
                            && Math.abs(disY) < Math.abs(disX)) {
                        return true;
                    }
                    break;
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // Only reached after onInterceptTouchEvent returned true; on finger up the market is
            // opened for the captured ad.
            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    SmallVideoUtils.launchMarket(mSmallVideoEntity, getContext());
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Settles paging. Dragging disables the comment box and the author page swipe; idle re-enables
     * them and, if the fully visible item changed, calls doScrollFinish with the last scroll
     * direction. Settling back at the top restores pull-to-refresh.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        private boolean mIsUpScroll = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtils.d(TAG, "onScrollStateChanged state:" + newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LogUtils.i("SmallVideoListFragment scroll idle");
                    mSwipeRefreshLayout.setRefreshing(false);
                    if(getParentActionListener() != null){
                        getParentActionListener().runAction("action_disable_enter_author_page", SmallVideoHomeFragment.ENABLE_ENTER_AUTHOR_PAGE, null);
                    }
                    mCommentFrame.setEnabled(true);
                    // The last completely visible item is the page that fills the screen; it is -1
                    // when no item is fully visible.
                    int position = ((LinearLayoutManager) mUIRecyclerView.getRecyclerView().getLayoutManager())
                            .findLastCompletelyVisibleItemPosition();
                    LogUtils.i(TAG, "doScrollFinish"+" position:"+position+"mCurrentPosition:"+mCurrentPosition);
                    // Settling back on the same page keeps the current video and only re-checks
                    // the ad swipe block.
                    if (position == mCurrentPosition) {
                        disableViewPagerSwipeForAd();
                        return;
                    }
                    doScrollFinish(position, mIsUpScroll);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    mCommentFrame.setEnabled(false);
                    // The author page swipe stays enabled only when dragging down on the first
                    // item, so that gesture can still reach the parent.
                    if(getParentActionListener() != null && (mCurrentPosition != 0 || mIsUpScroll)){
                        getParentActionListener().runAction("action_disable_enter_author_page", SmallVideoHomeFragment.DISABLE_ENTER_AUTHOR_PAGE, null);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mUIRecyclerView
                            .getRecyclerView().getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    LogUtils.i(TAG, "SCROLL_STATE_SETTLING FirstVisibleItemPosition:" + firstVisibleItemPosition);

                    if (firstVisibleItemPosition == 0 && !mIsUpScroll) {
                        // 回到第一项时恢复下拉刷新
                        mSwipeRefreshLayout.setEnabled(!isFromSecondPage());
                    }
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy means content is moving toward later items; doScrollFinish uses the
            // last value to pick the preload and switch direction.
            mIsUpScroll = dy > 0;
            // Scales the current page and its neighbours as they move; bounds checks keep the
            // neighbours inside the adapter.
            setItemAlpha(mCurrentPosition);
            if(mCurrentPosition > 0){
                setItemAlpha(mCurrentPosition -1);
            }
            if(mCurrentPosition < mListAdapter.getItemCount() - 1){
                setItemAlpha(mCurrentPosition +1);
            }
        }
    };

    /**
     * Scale is the visible share of the item's height, never below 0.5. In a 1920-pixel list, 1440
     * visible pixels give 0.75, and 600 give 0.3125, which is raised to 0.5.
     */
    private void setItemAlpha(int position) {
        View view = mUIRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(position);
        if (view instanceof SmallVideoContainer) {
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            float scale = Math.max(0.5f, ((float) (rect.bottom - rect.top)) / (float) mUIRecyclerView
                    .getHeight());
            ((SmallVideoContainer) view).scrollAnim(scale);
        }
    }

    /**
     * Shows the load-more footer and sends at most one REQUEST_MORE_VIDEO_LIST at a time; once
     * mHasMoreData is false it only shows the no-more state.
     */
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = () -> {
        LogUtils.i(TAG, " mOnLastItemVisibleListener");
        if (mHasMoreData) {
            mListAdapter.showLoadMore();
            if (!mIsGettingMoreVideo) {
                mIsGettingMoreVideo = true;
                runAction("com.pritenor.videoplayer.KEY_CORE_LIST", SmallVideoData.REQUEST_MORE_VIDEO_LIST, null);
            }
        } else {
            mListAdapter.showNoMoreData();
            LogUtils.i(TAG, " mOnLastItemVisibleListener no more data ");
        }
    };

    private UICardSmallVideoLoadingBar mUICardLoadingBar;

    /**
     * IOnCompletionListener
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "MediaPlayer onCompletion ");

            // Counts completed plays in persistent settings. The like guide always comes first;
            // after it has been shown, the left-right slide guide starts once the count passes
            // GUIDE_SLIDE_LEFT_RIGHT_COUNTS, except on author pages.
            int count = SingletonManager.get(SmallVideoSettings.class).getIntSetting("play_complete_size");
            count++;
            boolean isGuideTouch = SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_left_slide");

            //如果没有引导过点赞，则开启引导点赞
            if (!SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_like")) {
                mGuideView.startGuideAnim(SmallVideoGuideView.GUIDE_CLICK_HEART);
            } else if (!isFromAuthorPage() && !isGuideTouch && count > SmallVideoGuideView.GUIDE_SLIDE_LEFT_RIGHT_COUNTS) {
                mGuideView.startGuideAnim(SmallVideoGuideView.GUIDE_SLIDE_LEFT_RIGHT);
            }
            // Once the slide guide has been done the count is no longer saved, so it stops
            // growing.
            if (!isGuideTouch) {
                SingletonManager.get(SmallVideoSettings.class).saveSetting("play_complete_size", count);
            }
        }
    };
    /**
     * IOnErrorListener
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtils.d(TAG, "onError :" + what);
            String playFrom = String.valueOf(0);
            String duration = String.valueOf(0);
            // Every player error is reported with the module type of the main or second page and
            // the raw what and extra codes.
            PlayReport.reportPlayErrorPageShow(playFrom,duration,String.valueOf(5), isFromSecondPage() ? PlayReport.ModuleType.XVIDEO_SECOND_FULLSCREEN.name() : PlayReport.ModuleType.XVIDEO_FULLSCREEN.name(),null,null,null, null, String.valueOf(what), String.valueOf(extra));

            // Only this exact what/extra pair shows the error toast; returning false leaves other
            // handling to the player.
            if (what == 1 && extra == -10104) {
                ToastUtils.getInstance().showToast(R.string.vp_VideoView_error_title);
            }
            return false;
        }
    };
    /**
     * IOnPreparedListener
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Focus may have been lost or never requested by the time the player is ready, so it
            // is asked for again here.
            if (!mHasAudioFocus) {
                requestAudioFocus(true);
            }
        }
    };
    /**
     * IOnInfoListener
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    @Override
    public String getPageName() {
        return "小视频列表";
    }

    @Override
    public String getAlias() {
        if (isFromSecondPage()) {
            return "small_second_detail";
        } else {
            return "small_detail";
        }
    }

    /**
     * Maps entities to card types and owns the footer state; mUICardLoadingBar comes from the
     * enclosing fragment.
     */
    private class SmallVideoListAdapter extends UIRecyclerAdapter {

        public SmallVideoListAdapter(Context context, IUIFactory factory) {
            super(context, factory);
        }

        @Override
        public boolean setData(List<? extends BaseEntity> data) {
            return super.setData(data);
        }

        @Override
        public int getItemViewType(int position) {
            return position < mList.size() ? (((SmallVideoEntity) mList.get(position)).isSmallVideoType() ? 1 : 2) : -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //隐藏第一个空条目
            if (position == 0 && getItemViewType(position) == -1) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                super.onBindViewHolder(holder, position);
            }
        }

        public void showNoMoreData() {
            if (mUICardLoadingBar != null) {
                mUICardLoadingBar.showNoMore();
            }
        }

        public void showLoadMore() {
            if (mUICardLoadingBar != null) {
                mUICardLoadingBar.showProgress();
            }
        }
    }


}
