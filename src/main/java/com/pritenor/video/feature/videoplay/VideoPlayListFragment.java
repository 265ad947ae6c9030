/*
 * Plays one video inline inside a feed list, and can take its root view from an optional pool and
 * hand it back there. Clicks on a card's video frame reach eventClick. Clicking the card already
 * playing toggles pause and resume. Clicking another card builds a one-item Episode list and
 * passes it to a single MiniVideoListPlayer through runVideoPlay, creating that player on first
 * use. mPlayingCardView and currentPlayingData track the card and data now playing, and the
 * release, pause and resume helpers keep that card's play state and the player's fragment
 * container visibility in step.
 */
package com.pritenor.video.feature.videoplay;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.feature.feed.FeedListFragment;
import com.pritenor.video.core.ui.UIVideo;
import com.pritenor.video.core.ui.card.UIBannerVideo;
import com.pritenor.video.core.ui.card.UIMidaViaV2;
import com.pritenor.video.core.ui.card.UIFastWaterMelon;
import com.pritenor.video.core.ui.card.UIShortNestLong;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.videoplayer.engine.innerplayer.MiniVideoListPlayer;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.main.IVideoPlayListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayListFragment extends FeedListFragment {
    private static final String TAG = "VideoPlayListFragment";

    /**
     * The UIVideo card whose frame currently holds the player; its play state is cleared whenever
     * another card takes over or playback is released or paused.
     */
    private UIVideo mPlayingCardView;

    /**
     * Optional pool that supplies the root content view in onCreateView and takes it back in
     * onDestroyView.
     */
    private VideoPlayFeedChannelFragment.ViewPool mRootViewPool;

    /**
     * Created on first play and set to null only by a full release, so one instance is shared by
     * every card played until then.
     */
    private MiniVideoListPlayer mPlayer;

    /**
     * Wall-clock time in ms of the last visibility check that ran; 0 means no check has run yet.
     */
    private long lastProcessTime;

    /**
     * Set once the player was released because the playing card left the screen; checkStopPlayer
     * then does nothing until runVideoPlay or resumePlayer clears it.
     */
    private boolean isAutoPaused = false;

    /**
     * True only while checkStopPlayer is doing its check, so a nested call returns at once.
     */
    private boolean isProcessScrollEvent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // vContentView is filled from the pool before the base onCreateView runs.
        if (this.mRootViewPool != null) {
            vContentView = this.mRootViewPool.getView();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setViewPool(VideoPlayFeedChannelFragment.ViewPool rootViewPool) {
        this.mRootViewPool = rootViewPool;
    }

    @Override
    public void onDestroyView() {
        if (this.mRootViewPool != null) {
            // The content view goes back to the pool before the base class tears the view down, so
            // a later onCreateView can take it again.
            this.mRootViewPool.addView(vContentView);
        }
        super.onDestroyView();
    }

    @Override
    public void initFindViews() {
        super.initFindViews();
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        vUIRecyclerView.setUIFactory(new UIFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int cardType, ViewGroup parent, int viewType) {
                final UIRecyclerBase uiView;
                // Only type 30 wires its clicks to eventClick, so only UIBannerVideo cards can
                // start inline playback here. Types 38 and 138 both build UIMidaViaV2, and any
                // unlisted type yields null.
                if (30 == cardType) {
                    uiView = new UIBannerVideo(context, parent, viewType);
                    uiView.setUIClickListener(eventClick);
                    ((UIBannerVideo) uiView).setBottomClickExListener(eventClick);
                } else if (38 == cardType) {
                    uiView = new UIMidaViaV2(context, parent, viewType, mChannelId);
                    ((UIMidaViaV2) uiView).setOutClickEventListener(mOutUIFastClickEventListener);
                } else if (138 == cardType) {
                    uiView = new UIMidaViaV2(context, parent, viewType, mChannelId);
                    ((UIMidaViaV2) uiView).setOutClickEventListener(mOutUIFastClickEventListener);
                } else if (169 == cardType) {
                    uiView = new UIFastWaterMelon(context, parent, viewType, mChannelId);
                    ((UIFastWaterMelon) uiView).setOutClickEventListener(mOutUIFastClickEventListener);
                } else if (150 == cardType) {
                    uiView = new UIShortNestLong(context, parent, viewType);
                    ((UIShortNestLong) uiView).setOutClickEventListener(mOutUIFastClickEventListener);
                } else {
                    uiView = null;
                }
                return uiView;
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the recycler list view after the base class has resumed.
        this.vUiRecyclerListView.onUIResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Full release, so the player fragment is released and the reference dropped before the
        // fragment is destroyed.
        releasePlayer(true);
        super.onDestroy();
    }

    private void runVideoPlay(FrameLayout videoPlayer, Episode videoData) {

        if (videoPlayer == null || videoData == null) {
            return;
        }
        if (this.mPlayer == null) {
            this.mPlayer = new MiniVideoListPlayer(getActivity(), videoPlayer);
            this.mPlayer.setVideoPlayListener(mPlayerControllerMonitor);
        }

        // The previous card is cleared before the new one is recorded, so only one card shows a
        // playing state at a time.
        if (this.mPlayingCardView != null) {
            this.mPlayingCardView.resetPlayState(false);
        }

        // The frame's parent is taken as the card, so the clicked frame must sit directly inside a
        // UIVideo for this cast to work.
        this.mPlayingCardView = (UIVideo) videoPlayer.getParent();
        this.mPlayer.setVideoContainer(videoPlayer);
        this.mPlayer.setRotationFlag(false, false, true, false);

        // The player always gets a single-entry list and a header map that sets show_ad to 0.
        // playEpisode(1) uses the same number that eventClick sets with setCi(1).
        List<Episode> videoList = new ArrayList<>();
        videoList.add(videoData);
        Map<String, String> customDataHeader = new HashMap<>();
        customDataHeader.put("show_ad", "0");
        this.mPlayer.updateVideoList(videoList, customDataHeader);
        this.mPlayer.playEpisode(1);
        this.mPlayer.hideFullScreenButton();
        this.mPlayingCardView.resetPlayState(true);
        if (this.mPlayer.getFragmentContainer() != null) {
            this.mPlayer.getFragmentContainer().setVisibility(View.VISIBLE);
        }
        // Starting a video clears any earlier auto-pause, so visibility checks apply again.
        this.isAutoPaused = false;
    }

    /**
     * Fully releases the player when the playing card has scrolled out of view. Calls less than 50
     * ms after the last check return early. For example, with lastProcessTime 1000, a call at 1030
     * sees 30 elapsed and skips, while a call at 1060 runs and stores 1060.
     */
    private void checkStopPlayer() {
        if (this.isProcessScrollEvent || this.isAutoPaused) {
            return;
        }

        if (this.lastProcessTime > 0) {
            long elapsed = System.currentTimeMillis() - this.lastProcessTime;
            if (elapsed < 50) {
                return;
            }
        }
        this.lastProcessTime = System.currentTimeMillis();

        if (this.mPlayer != null && this.mPlayingCardView != null) {
            this.isProcessScrollEvent = true;
            if (!isLastPlayingVideoVisiable()) {
                Log.d(TAG, "checkStopPlayer: releaseVideoView(true); ");
                releasePlayer(true);
                this.isAutoPaused = true;
            }
        }
        this.isProcessScrollEvent = false;
    }

    /**
     * With isFinish true, the player fragment is released and mPlayer is nulled. With false, only
     * the video view is released and the player is kept for reuse.
     */
    private void releasePlayer(boolean isFinish) {
        if (this.mPlayer != null) {
            if (isFinish) {
                this.mPlayer.releaseFragment();
                this.mPlayer = null;
            } else {
                this.mPlayer.releaseVideoView();
            }
        }

        if (this.mPlayingCardView != null) {
            this.mPlayingCardView.resetPlayState(false);
        }

        // After a full release mPlayer is already null, so the container is hidden only on the
        // partial path.
        if (this.mPlayer != null && this.mPlayer.getFragmentContainer() != null) {
            this.mPlayer.getFragmentContainer().setVisibility(View.GONE);
        }
    }

    /**
     * The player is paused only when attached to a window, while the card's play state and the
     * container visibility are updated either way.
     */
    private void pausePlayer() {
        if (this.mPlayer != null && this.mPlayer.isAttached2Window()) {
            this.mPlayer.pausePlayer();
        }
        if (this.mPlayingCardView != null) {
            this.mPlayingCardView.resetPlayState(false);
        }
        if (this.mPlayer.getFragmentContainer() != null) {
            this.mPlayer.getFragmentContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors pausePlayer. It also clears the auto-pause flag, so a manual resume re-enables
     * visibility checks.
     */
    private void resumePlayer() {
        if (this.mPlayer != null && this.mPlayer.isAttached2Window()) {
            this.mPlayer.resumePlayer();
        }
        if (this.mPlayingCardView != null) {
            this.mPlayingCardView.resetPlayState(true);
        }
        if (this.mPlayer.getFragmentContainer() != null) {
            this.mPlayer.getFragmentContainer().setVisibility(View.VISIBLE);
        }
        this.isAutoPaused = false;
    }

    /**
     * 判定当前播放的视频是否可见
     *
     * @return 是否可见
     */
    private boolean isLastPlayingVideoVisiable() {

        // Visible when any on-screen item holds a ui_video view whose data id matches the playing
        // id, ignoring case.
        if (mLayoutManager != null && this.currentPlayingData != null) {

            int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
            // A negative first position means nothing is laid out, which counts as not visible.
            if (firstPosition < 0) {
                return false;
            }
            int lastPosition = mLayoutManager.findLastVisibleItemPosition();

            // Both ends of the visible range are included in the scan.
            for (int i = firstPosition; i <= lastPosition; i++) {
                View item = mLayoutManager.findViewByPosition(i);
                UIVideo videoView = (UIVideo) item.findViewById(R.id.ui_video);
                if (videoView != null && videoView.data != null && (this.currentPlayingData.getId().equalsIgnoreCase(videoView.data.getId()))) {
                    return true;
                }
            }
        }
        return false;
    }


    private View.OnClickListener eventClick = new View.OnClickListener() {
        @Override
        public void onClick(View param) {

            Object tag = param.getTag();
            if (tag == null) {
                return;
            }

            // Only a FrameLayout tagged with a TinyCardEntity starts or toggles playback.
            if (param instanceof FrameLayout && tag instanceof TinyCardEntity) {
                TinyCardEntity tinyCardEntity = (TinyCardEntity) tag;

                // A click on the card that is already playing toggles between pause and resume,
                // and nothing else runs.
                if (mPlayer != null && currentPlayingData != null && currentPlayingData.getId().equalsIgnoreCase(tinyCardEntity.getId())) {
                    if (mPlayer.isVideoPlaying()) {
                        pausePlayer();
                    } else {
                        resumePlayer();
                    }
                    return;
                }

                // When a different card was in playback, only its video view is released, so
                // runVideoPlay reuses the same player for the new card.
                if (mPlayingCardView != null && mPlayer != null && mPlayer.isInPlaybackState()) {
                    mPlayer.releaseVideoView();
                }

                // currentPlayingData is updated before playback starts, so later toggles and
                // visibility checks match the new card.
                currentPlayingData = tinyCardEntity;
                Episode videoData = new Episode();
                videoData.setId(tinyCardEntity.getId());
                videoData.setName(tinyCardEntity.getTitle());
                videoData.setCi(1);
                runVideoPlay((FrameLayout) param, videoData);
            }

            // A click on the bottom layout fully releases the player. This check runs for every
            // tagged view after the playback branch.
            if (param.getId() == R.id.v_bottom_layout) {
                releasePlayer(true);
            }
        }
    };

    /**
     * Most callbacks do nothing, and canPlayVideo always allows playback. Only play-state changes
     * act here.
     */
    private IVideoPlayListener mPlayerControllerMonitor = new IVideoPlayListener() {
        @Override
        public void onStateChanged(int playState, int width, String isLive) {

        }

        @Override
        public void onPlayFragmentStateChange(int state) {

        }

        @Override
        public String getCurrentVideoName() {
            return "";
        }

        @Override
        public void onControllerViewVisibilityChanged(boolean controllerVisibility) {
        }

        @Override
        public boolean isReadComment() {
            return false;
        }

        @Override
        public boolean canPlayVideo() {
            return true;
        }

        @Override
        public void onPlayStateChanged(int uiState, Uri videoPath, long taskId) {
            // Play states 4 and 3 release just the video view, keeping mPlayer for the next play.
            if (4 == uiState || 3 == uiState) {
                releasePlayer(false);
            }
        }
    };
}
