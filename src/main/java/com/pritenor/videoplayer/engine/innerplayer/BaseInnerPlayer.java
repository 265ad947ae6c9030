/*
 * Embeds an inline video player in a caller-supplied FrameLayout by hosting a video fragment
 * inside a child FrameLayout. That child gets a generated id and is added to the container.
 * Playback starts from play or playEpisode. play hands a URI straight to the base context and the
 * fragment. playEpisode checks that the episode is in the loader's list and asks the loader to
 * fetch it, and the result returns through onUriLoaded or onUriLoadError. Every play path first
 * calls initVideoView, which creates the fragment lazily and fails while the activity is gone or
 * the container is hidden or detached. Most other public methods forward to the fragment and do
 * nothing while it is null.
 */
package com.pritenor.videoplayer.engine.innerplayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.framework.impl.IUpdatePlayPop;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.engine.OnlinePlayContext;
import com.pritenor.videoplayer.engine.PlayerUIFeature;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.AccountAuthInfo;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.BaseVideoFragment;
import com.pritenor.videoplayer.main.IAutoSwitchSourceListener;
import com.pritenor.videoplayer.main.IVideoPlayListener;
import com.pritenor.videoplayer.main.VideoFragment;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.recyclervideo.VideoHelper;
import com.pritenor.videoplayer.ui.dialog.playError.RecommendData;
import com.pritenor.videoplayer.ui.menu.MenuIds;
import com.pritenor.videoplayer.ui.menu.MenuItem;
import com.pritenor.videoplayer.ui.menu.popup.SeriesEpListPopupNew;
import com.pritenor.videoplayer.videoview.MiAdsVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Player context that owns one fragment at a time and receives loader results for episode
 * switches.
 */
public abstract class BaseInnerPlayer extends OnlinePlayContext
        implements UriLoader.OnUriLoadedListener
{
    private static final String TAG = "BaseInnerPlayer";
    /**
     * getFragmentActivity returns null once the activity has been collected, which makes
     * initVideoView and releaseFragment return early.
     */
    private final WeakReference<Activity> mOwnerActvity;//保存Activity弱引用，避免内存泄露
    private FrameLayout mVideoContainer;//视频容器（由外部指定）
    private OnAutoPlayListener mEpisodePlayListener = null;
    protected IAutoSwitchSourceListener mAutoSwitchCpListener;
    private int mCurrentCi = 0;
    private BaseVideoFragment mVideoFragment;//视频播放的Fragment
    /**
     * Child layout that actually holds the fragment; setVideoContainer moves it between parents,
     * so the fragment follows without a new transaction.
     */
    private FrameLayout mFragmentContainer;
    /**
     * Static counter shared by all instances: each new child container takes the current value and
     * increments it, so two players in one activity target distinct view ids in their fragment
     * transactions.
     */
    private static int containerId = 62635789;
    private IVideoPlayListener mVideoPlayListener;
    private SeriesEpListPopupNew mSeriesEpListPopup;
    /**
     * Stays null until setVipInfo first receives three non-empty strings.
     */
    private AccountAuthInfo mVipInfo;

    public interface UISyncInterface{
        void handleCollection(boolean isDetailSucc);
        boolean getCollectState();
    }

    public interface OnAutoPlayListener
    {
        void onPlayNext(int ci);
    }

    /**
     * The child container is built and attached before initVideoView because the fragment
     * transaction targets its id; if the container is not yet visible or parented, initVideoView
     * fails here and the fragment stays null until a later play call retries.
     */
    public BaseInnerPlayer(Activity activity, FrameLayout videoContainer)
    {
        super(activity, videoContainer);
        mVideoContainer = videoContainer;
        mOwnerActvity = new WeakReference<>(activity);
        mFragmentContainer = new FrameLayout(activity);
        mFragmentContainer.setId(containerId++);
        mVideoContainer.addView(mFragmentContainer);
        initVideoView();
    }

    public void setAutoSwitchCpListener(IAutoSwitchSourceListener listener) {
        mAutoSwitchCpListener = listener;
    }

    /**
     * Calls with any empty argument are silently ignored; valid calls add further entries to the
     * same info object.
     */
    public void setVipInfo(String vipType, String firstId, String SecondId){
        if(!TextUtils.isEmpty(firstId) && !TextUtils.isEmpty(SecondId) && !TextUtils.isEmpty(vipType)){
            if(mVipInfo == null){
                mVipInfo = new AccountAuthInfo();

            }
            mVipInfo.add(vipType, firstId, SecondId);
        }


    }

    public AccountAuthInfo getVipInfo() {
        return mVipInfo;
    }

    public void setTvPop(IUpdatePlayPop tvPop) {
        if(mVideoFragment != null) {
            mVideoFragment.setTvPop(tvPop);
        }
    }


    public int getCurrentCi() {
        return mCurrentCi;
    }

    /**
     * A container not yet added to a layout has no parent, so this returns false and initVideoView
     * refuses to attach the fragment.
     */
    private boolean isContainerReady() {
        if (mVideoContainer == null) {
            return false;
        }

        return mVideoContainer.getVisibility() == View.VISIBLE
                && mVideoContainer.getParent() != null;
    }

    /**
     * 初始化视频播放容器
     */
    protected boolean initVideoView()
    {
        // Once the fragment exists this returns true at once, so play and playEpisode can call it
        // on every request.
        if (mVideoFragment != null) {
            return true;
        }
        LogUtils.d(TAG, "initVideoView: " + this);
        Activity fmtActivity = getFragmentActivity();
        if (fmtActivity == null || fmtActivity.isFinishing() || !isContainerReady()) {
            LogUtils.e(TAG, "initVideoView failure,Activity.is not ready!");
            return false;
        }

        // isDestroyed exists only from API 17, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= 17) {
            if (fmtActivity.isDestroyed()) {
                LogUtils.e(TAG, "initVideoView failure,Activity.isDestroyed!");
                return false;
            }
        }

        FragmentManager fragmentManager = fmtActivity.getFragmentManager();
        mVideoFragment = createVideoFragment();
        mVideoFragment.setWindowStyle(true);//以小屏模式播放，不使用全屏

        // Recreates a cleared child container and gives it the next id from the shared counter.
        if (mFragmentContainer == null) {
            mFragmentContainer = new FrameLayout(fmtActivity);
            mFragmentContainer.setId(containerId++);
            mVideoContainer.addView(mFragmentContainer);
        }

        // A listener set while no fragment existed was only stored, so it is applied to the new
        // fragment here.
        setVideoPlayListener(mVideoPlayListener);

        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // and executePendingTransactions runs it immediately so the fragment is attached before
        // play calls into it.
        fragmentManager.beginTransaction()
                .add(mFragmentContainer.getId(), mVideoFragment)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        return true;
    }

    protected BaseVideoFragment createVideoFragment()
    {
        return new VideoFragment();
    }

    public Activity getFragmentActivity()
    {
        return (mOwnerActvity != null) ? mOwnerActvity.get() : null;
    }

    /**
     * A null argument is ignored; otherwise the child container is removed from the old parent and
     * added to the new one.
     */
    public void setVideoContainer(FrameLayout videoContainer)
    {
        if(videoContainer == null){
            return;
        }
        if (mVideoContainer != null) {
            mVideoContainer.removeView(mFragmentContainer);
        }
        mVideoContainer = videoContainer;
        mVideoContainer.addView(mFragmentContainer);
    }


    /**
     * The removal is committed but not executed at once. Clearing the field makes the next
     * initVideoView build a fresh fragment. mVideoPlayListener is kept for that fragment, and the
     * old fragment's listener is detached. If the activity is finishing or destroyed, nothing
     * happens and the field keeps the old fragment.
     */
    public void releaseFragment() {
        Activity fmtActivity = getFragmentActivity();
        if (mVideoFragment == null || fmtActivity == null || fmtActivity.isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 17) {
            if (fmtActivity.isDestroyed()) {
                LogUtils.e(TAG, "initVideoView failure,Activity.isDestroyed!");
                return;
            }
        }

        fmtActivity.getFragmentManager().beginTransaction()
                .remove(mVideoFragment).commitAllowingStateLoss();

        mVideoFragment.setVideoPlayListener(null);
        mVideoFragment = null;

        LogUtils.d(TAG, "releaseFragment");
    }

    /**
     * Each flag switches one named UI feature on the shared feature set.
     */
    public void setRotationFlag(boolean canRotation, boolean showFullScreenIcon, boolean showLoadingPoster, boolean showLoadingText){
        PlayerUIFeature uiFeature = getUiFeature();
        uiFeature.enable("auto_rotation", canRotation);//开关自动旋屏
        uiFeature.enable("full_screen_icon",showFullScreenIcon);
        uiFeature.enable("loading_poster",showLoadingPoster);//开关加载封面
        uiFeature.enable("loading_text",showLoadingText);//开关加载文字
    }

    public void setAutoPlayListener(OnAutoPlayListener listener)
    {
        mEpisodePlayListener = listener;
    }

    protected void onPlayEpisode(int ci)
    {
        if (mEpisodePlayListener != null) {

        }
    }

    /**
     * 设置视频播放监听器
     */
    public void setVideoPlayListener(IVideoPlayListener listener)
    {
        // Stored even without a fragment so initVideoView can apply it later.
        mVideoPlayListener = listener;
        if(mVideoFragment != null) {
            mVideoFragment.setVideoPlayListener(mVideoPlayListener);
        }
    }

    public void setAdBullyScreenListener(MiAdsVideoView.AdBullyScreenListener adBullyScreenListener) {
        if(mVideoFragment != null) {
            mVideoFragment.setAdBullyScreenListener(adBullyScreenListener);
        }
    }
    /**
     * 视频播放器是否已添加到窗口中
     */
    public boolean isAttached2Window()
    {
        // Needs both a visible container and a visible fragment; unlike isContainerReady, it does
        // not check the container's parent.
        if (mVideoContainer == null) {
            return false;
        }

        return mVideoContainer.getVisibility() == View.VISIBLE
                && mVideoFragment != null && mVideoFragment.isVisible();
    }

    public boolean isVideoPlaying()
    {
        // Reports false whenever the player is not attached, even if a video view exists.
        if(!isAttached2Window() || mVideoFragment == null || mVideoFragment.getVideoView() == null) {
            return false;
        }

        return mVideoFragment.getVideoView().isPlaying();
    }

    public boolean isInPlaybackState()
    {
        if (!isAttached2Window() || mVideoFragment == null || mVideoFragment.getVideoView() == null) {
            return false;
        }

        return mVideoFragment.getVideoView().isInPlaybackState();
    }

    public int getCurrentPosition()
    {
        // Unlike isVideoPlaying, this does not check attachment; it returns 0 only when there is
        // no fragment or video view.
        if (mVideoFragment == null || mVideoFragment.getVideoView() == null) {
            return 0;
        }

        return mVideoFragment.getVideoView().getCurrentPosition();
    }


    public abstract Object getVideoObjectAt(int position);

    /**
     * 获取集序号
     */
    public int getEpisodeCi(int position)
    {
        // Default of -1 for players without episode numbering; subclasses may override.
        return -1;
    }

    /**
     * 获取当前播放集的偏移位置
     */
    public int getEpisodePosition()
    {
        return 0;
    }

    public FrameLayout getFragmentContainer() {
        return mFragmentContainer;
    }

    public void hideLoading() {
        if(mVideoFragment != null){
            mVideoFragment.hideLoading();
        }

    }

    public void showLoading() {
        if(mVideoFragment != null){
            mVideoFragment.showLoading();
        }
    }

    public void setDetailDataFail() {
        if(mVideoFragment != null){
            mVideoFragment.handleDetailDataFail();
        }
    }

    public void hideFullScreenButton() {
        // Disables the same feature key that setRotationFlag controls, through the field directly.
        mUiFeature.enable("full_screen_icon",false);
    }

    public void pausePlayer() {
        if(mVideoFragment != null && mVideoFragment.getVideoView() != null) {
            // Exceptions from the video view are caught and logged so the caller is not
            // interrupted.
            try {
                mVideoFragment.getVideoView().pause();
            }catch (Exception e){
                LogUtils.e(TAG, "pause failure! " + e.getMessage());
            }
        }
    }

    public void resumePlayer() {
        if(mVideoFragment != null && mVideoFragment.getVideoView() != null) {
            try {
                mVideoFragment.getVideoView().start();
            }catch (Exception e){
                LogUtils.e(TAG, "pause failure! " + e.getMessage());
            }
        }
    }

    public void releaseVideoView(){
        if(mVideoFragment != null) {
            try {
                mVideoFragment.clearVideoView();
            }catch (Exception e){
                LogUtils.e(TAG, "pause failure! " + e.getMessage());
            }
        }
    }

    public void endVideoPlay() {
        if(mVideoFragment != null) {
            mVideoFragment.endVideoPlay();
        }
    }


    /**
     * initVideoView runs before onNewUri, so a failed setup leaves the context's URI untouched. A
     * fragment with no play context yet gets its first playback through playInnerVideo; later
     * calls switch with playSwitch.
     */
    public void play(BaseUri uri)
    {
        if (uri == null) {
            return;
        }
        if (!initVideoView()) {
            LogUtils.e(TAG, "initVideoView failure!");
            return;
        }
        super.onNewUri(uri);

        if(mVideoFragment.getPlayContext() == null) {

            mVideoFragment.playInnerVideo(this);
        }else {

            mVideoFragment.playSwitch(this);
        }

    }

    /**
     * Linear search by episode number. Example: with episodes 1 to 3 and ci 5, the request is
     * logged and dropped, and mCurrentCi stays unchanged. On success mCurrentCi is updated before
     * loading, and the result arrives through onUriLoaded because this player is passed as the
     * listener.
     */
    public void playEpisode(int ci)
    {
        UriLoader loader = getVideoInfoLoader();
        if (loader == null) {
            return;
        }

        List<Episode> episodeList = loader.getEpisodeList();
        if (episodeList == null) {
            return;
        }

        boolean found = false;
        for (Episode episode : episodeList) {
            if (episode.getCi() == ci) {
                found = true;
                break;
            }
        }

        if (!found) {
            Log.d(TAG, "playEpisode\u3000failure! found\u3000Episode from list failure");
            return;
        }

        if (!initVideoView()) {
            LogUtils.e(TAG, "initVideoView failure!");
            return;
        }

        mCurrentCi = ci;
        loader.loadEpisode(ci, this);
    }

    /**
     * VideoProxy回调
     * @param proxy
     * @param targetCi
     */
    @Override
    public void onVideoSwitchEpisode(VideoProxy proxy, int targetCi)
    {
        // Episode switches requested from the fragment go through the same validation as direct
        // calls.
        playEpisode(targetCi);
    }

    public void onVideoSizeChanged(boolean fullScreen) {
    }

    /* 数据加载回调 */

    @Override
    public void onUriLoaded(int loaderId, BaseUri baseUri) {
        // Online URIs get play mode 1 when this load is an auto-resume and 0 otherwise; the last
        // play time is updated only for mode 0.
        if(baseUri instanceof OnlineUri) {
            OnlineUri uri = (OnlineUri)baseUri;
            uri.setPlayMode(mIsAutoResume ? 1 : 0);
            // 非自动续播时记录播放时间
            if(uri.getPlayMode() != 1) {
                AdUtils.updateLastPlayTime();
            }
        }

        super.onNewUri(baseUri);
        // If the fragment was released while loading, the URI is still recorded in the context,
        // but nothing plays and no session is recorded.
        if(mVideoFragment != null) {
            Statistics.recordOnlinePlaySession(mContext, baseUri);

            // With no video view yet, playInnerVideo sets playback up; otherwise the existing view
            // plays the new URI.
            if(mVideoFragment.getVideoView() == null) {
                mVideoFragment.playInnerVideo(this);
            }else {
                mVideoFragment.play(baseUri);
            }
        }

        // Reset after every load, success or error, so an auto-resume flag applies to one load
        // only.
        mIsAutoResume = false;
    }

    /**
     * 视频加载错误
     */
    @Override
    public void onUriLoadError(int errcode)
    {
        if (mVideoFragment != null) {
            mVideoFragment.showErrorDialog(errcode);
        }
        mIsAutoResume = false;
    }

    /**
     * 获取当前播放视频标题
     */
    @Override
    public CharSequence getVideoTitle()
    {
        // The title comes from the context's current URI.
        return getUri().getTitle();
    }
    @Override
    public CharSequence getVideoSubtitle() {
        return "";
    }
    @Override
    public List<MenuItem> getMenu() {
        // The episode item goes first, ahead of the base items, and only when the loader allows
        // choosing episodes.
        List<MenuItem> menus = new ArrayList<MenuItem>();
        UriLoader loader = getVideoInfoLoader();
        if (loader != null && loader.canSelectCi()) {
            menus.add(new MenuItem(MenuIds.MENU_ID_ONLINE_EP));
        }
        menus.addAll(super.getMenu());
        return menus;
    }


    @Override
    public void onMenuClick(MenuItem menuItem) {
        Log.d(TAG, "onMenuClick " + menuItem.getId());
        if (menuItem.getId() == MenuIds.MENU_ID_ONLINE_EP) {
            // The statistic is recorded even when no episode popup has been set.
            Statistics.recordOnlineControllerAction(mContext.getClass().getSimpleName(), "Episode", null);
            if(mSeriesEpListPopup != null) {
                mSeriesEpListPopup.openSideView();
            }
        } else {
            super.onMenuClick(menuItem);
        }
    }

    public boolean isEpListPopup() {
        return (mSeriesEpListPopup != null) && mSeriesEpListPopup.isShowing();
    }

    @Override
    public void hideMenuAndDevicePopupWindow() {
        super.hideMenuAndDevicePopupWindow();
        // After the base popups close, an open episode popup is also dismissed.
        if(mSeriesEpListPopup != null && mSeriesEpListPopup.isShowing()){
            mSeriesEpListPopup.dismiss();
        }
    }

    /**
     * Only key-down events reach the fragment; other actions, or no fragment, report the event as
     * unhandled.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event != null && mVideoFragment != null) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                return mVideoFragment.onKeyDown(event);
            }
        }
        return false;
    }

    @Override
    public void onActivityDestroy(){
        // Stops the loader and clears its listener field, then drops every held reference. With
        // the container null afterwards, isContainerReady fails, so initVideoView cannot attach a
        // fragment to this player again. The fragment itself is not removed by a transaction here.
        super.onActivityDestroy();
        if(mVideoFragment != null) {
            mVideoFragment.setAdBullyScreenListener(null);
        }

        UriLoader loader = getVideoInfoLoader();
        if (loader != null) {
            loader.cancel();
            loader.mUriLoadListener = null;
        }
        mContext = null;
        mVideoView = null;
        mVideoFragment = null;
        mVideoContainer = null;
        mFragmentContainer = null;
        mEpisodePlayListener = null;
        mVideoPlayListener = null;
        mAutoSwitchCpListener = null;
        mSeriesEpListPopup = null;
        AdUtils.clearTimeInterval();
    }

    public boolean backDetailScreen() {
        return mVideoFragment != null && mVideoFragment.backDetailScreen();
    }

    public View getMediaController() {
        return mVideoFragment == null ? null : mVideoFragment.getMediaController();
    }

    public void setSeriesEpListPopup(SeriesEpListPopupNew popup) {
        mSeriesEpListPopup = popup;
    }

    /**
     * Returns null without a loader, and an empty list unchanged; only non-empty lists are
     * narrowed by the helper.
     */
    public List<Episode> getClipEpsodeList() {
        UriLoader loader = getVideoInfoLoader();
        List<Episode> list = loader != null ? loader.getEpisodeList() : null;
        if(list != null && list.size() > 0) {
            return VideoHelper.selectCurrentClip(list);
        }
        return list;
    }

    /**
     * Same null and empty handling as getClipEpsodeList, narrowed by the focus selector instead.
     */
    public List<Episode> getFoucsEpsodeList() {
        UriLoader loader = getVideoInfoLoader();
        List<Episode> list = loader != null ? loader.getEpisodeList() : null;
        if(list != null && list.size() > 0) {
            return VideoHelper.selectCurrentFocus(list);
        }
        return list;
    }

    public void setPosterImg(String imageUrl){
        if(mVideoFragment != null){
            mVideoFragment.showLoadPosterImage(imageUrl);
        }
    }

    public void setLoadingType(int type) {
        if(mVideoFragment != null){
            mVideoFragment.setLoadingType(type);
        }
    }

    public void updateVideoData() {
        if(mVideoFragment != null){
            mVideoFragment.updateVideoData();
        }
    }

    public void setUiSyncInterface(UISyncInterface uisi) {
        if(mVideoFragment != null){
            mVideoFragment.setUiSyncInterface(uisi);
        }
    }

    public void setRecommendData(RecommendData data) {
        if(mVideoFragment != null){
            mVideoFragment.setRecommendData(data);
        }
    }

    public void showErrorDialog(int error) {
        if(mVideoFragment != null){
            mVideoFragment.showErrorDialog(error);
        }
    }

    /**
     * False when no fragment exists.
     */
    public boolean isShowAlertDlgView() {
        if(mVideoFragment != null) {
            return mVideoFragment.isShowAlertDlgView();
        }
        return false;
    }

}
