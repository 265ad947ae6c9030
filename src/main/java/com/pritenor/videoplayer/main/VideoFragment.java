/*
 * Hosts playback in one fragment. Requests that arrive before the view exists are parked as a
 * pending intent or uri and replayed from onViewCreated. Each play builds a fresh video view from
 * the play context's factory, wires the four player listeners to this class, and hands the view to
 * the context before starting it. The listeners report to the cycle manager, resume from the saved
 * history offset, and chain to the next episode on completion. play and endVideoPlay save the play
 * status through the context before dropping the current view.
 */
package com.pritenor.videoplayer.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.MiAudioManager;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.innerplayer.BaseInnerPlayer;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.FullScreenVideoController;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.pritenor.videoplayer.ui.controller.PlayerLoadingView;
import com.pritenor.videoplayer.ui.controller.VideoCycleManager;
import com.pritenor.videoplayer.ui.dialog.OnErrorAlertDialog;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.videoview.IVideoView;
import com.pritenor.videoplayer.videoview.RawUrlDefaultVideoView;
import com.pritenor.videoplayer.videoview.VideoViewContainer;

/**
 * The player page: it makes the video view for its play context, plays the context's uri from the
 * saved position, keeps the position when it stops, moves on to the next episode when one ends,
 * and shows the full-screen controller and the loading view over the video. Its bar's full-screen
 * button turns the screen to landscape; in a page's player (window style) landscape is the full
 * screen, which the page hears of from its player, and back turns the screen to portrait again.
 */
public class VideoFragment extends BaseVideoFragment implements IVideoFragment {
    private FrameLayout mRoot;
    private FrameLayout mVideoContainer;
    private ControllerView mControllerView;
    private FullScreenVideoController mFullScreenController;
    private PlayerLoadingView mLoadingView;
    /**
     * Kept so that a type set before onCreateView is applied once the loading view exists.
     */
    private int mLoadingType = PlayerLoadingView.LOADING_TYPE_DEFAULT;
    /**
     * onCreateView adds the loading view and then the full-screen controller to it. The listeners
     * below report loading, prepared, buffering and completion to it.
     */
    private final VideoCycleManager mVideoCycleMgr = new VideoCycleManager();
    private OrientationUpdater mOrientationUpdater;
    /**
     * The same proxy object is attached to every play context this fragment plays and to the
     * full-screen controller.
     */
    private final VideoProxy mVideoProxy = new OnlineVideoObjectProxy(this);
    private MiAudioManager mAudioManager;
    /**
     * In window style, finish leaves the activity open, error dialogs get false for their last
     * flag, and back in landscape turns to portrait instead of returning false.
     */
    private boolean mWindowStyle = false;
    /**
     * Together with mPendingUri, holds a request made before onCreateView. onViewCreated replays
     * the intent if there is one, otherwise the uri, and then clears both.
     */
    private Intent mPendingIntent;
    private BaseUri mPendingUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (FrameLayout) inflater.inflate(R.layout.vp_fragment_video, container, false);
        mVideoContainer = mRoot.findViewById(R.id.vp_video_container);
        mControllerView = mRoot.findViewById(R.id.controller);
        mFullScreenController = mRoot.findViewById(R.id.vp_full_screen_controller);
        mFullScreenController.attachActivity(getActivity());
        mOrientationUpdater = new OrientationUpdater(getActivity());
        ((MediaController) mRoot.findViewById(R.id.media_controller)).attachOrientationUpdater(mOrientationUpdater);
        mControllerView.setGestureListener(mFullScreenController);
        mLoadingView = PlayerLoadingView.fromXml(mRoot, getActivity());
        // Added after the inflated children, it is the root's last child and is drawn over them.
        mRoot.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Applies a type that setLoadingType stored before this view existed.
        mLoadingView.setLoadingType(mLoadingType);
        mVideoCycleMgr.add(mLoadingView);
        mVideoCycleMgr.add(mFullScreenController);
        mAudioManager = new MiAudioManager(getActivity());
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If both were parked, the intent wins and the uri is dropped.
        if (mPendingIntent != null) {
            playByIntent(mPendingIntent);
        } else if (mPendingUri != null) {
            play(mPendingUri);
        }
        mPendingIntent = null;
        mPendingUri = null;
    }

    /** Plays what the intent names: an online or downloaded episode, or else the intent's file. */
    public void playByIntent(Intent intent) {
        // Before onCreateView there is no root to host a view, so the intent waits for
        // onViewCreated; a later intent replaces an earlier one.
        if (mRoot == null) {
            mPendingIntent = intent;
            return;
        }
        // mPlayContext is replaced even when null. A null context means the intent's data uri, if
        // any, plays in a plain view with no history resume, and the completion listener then
        // finishes the page.
        mPlayContext = VideoPlayContext.createPlayContext(getActivity(), mRoot, intent);
        if (mPlayContext != null) {
            mPlayContext.attachVideoProxy(mVideoProxy);
            play(mPlayContext.getUri());
        } else if (intent.getData() != null) {
            initVideoView(null);
            mVideoView.setDataSource(intent.getData().toString());
            mVideoView.start();
        }
    }

    @Override
    public void playInnerVideo(VideoPlayContext playContext) {
        mPlayContext = playContext;
        mPlayContext.attachVideoProxy(mVideoProxy);
        play(playContext.getUri());
    }

    @Override
    public void playSwitch(VideoPlayContext playContext) {
        playInnerVideo(playContext);
    }

    @Override
    public void play(BaseUri uri) {
        // Does nothing without a context, so playInnerVideo or playByIntent must set one first.
        if (uri == null || mPlayContext == null) {
            return;
        }
        if (mRoot == null) {
            // Only the latest uri is kept while the root is missing.
            mPendingUri = uri;
            return;
        }
        if (mVideoView != null) {
            // Saves the outgoing video's status before its view is replaced. It passes false, as
            // every save here does except the one on completion.
            mPlayContext.savePlayStatus(false);
        }
        mPlayContext.setUri(uri);
        mLoadingView.setUri(uri);
        initVideoView(uri);
        // Loading start is reported on the new view before the context sets it up and start runs.
        mVideoCycleMgr.onVideoLoadingStart(mVideoView);
        mPlayContext.playOnVideoView(mVideoView);
        mVideoView.start();
    }

    private void initVideoView(BaseUri uri) {
        // Any earlier view is closed and removed first, so the container holds at most one video
        // view.
        clearVideoView();
        // A null uri reaches here only from playByIntent's no-context path, because play rejects
        // null.
        mVideoView = mPlayContext != null ? mPlayContext.getVideoViewFactory(uri).create(getActivity())
                : new RawUrlDefaultVideoView(getActivity());
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        // The cast requires that a factory returning a VideoViewContainer is asked only with an
        // OnlineUri or null.
        if (mVideoView instanceof VideoViewContainer) {
            ((VideoViewContainer) mVideoView).setPlayUri((OnlineUri) uri);
        }
        mVideoContainer.addView(mVideoView.asView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The controller is pointed at each new view because the previous one has just been
        // closed.
        mFullScreenController.attachPlayer(mVideoView);
        mFullScreenController.attachVideoProxy(mVideoProxy);
    }

    private final IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The saved offset is skipped while ads play, and an offset of 0 or less starts from
            // the beginning. For example, a saved 90000 continues at 01:30.
            if (mPlayContext != null && !mVideoView.isAdsPlaying()) {
                int position = mPlayContext.loadPlayHistoryOffset();
                if (position > 0) {
                    mVideoView.continuePlay(position);
                }
            }
            mVideoCycleMgr.onPrepared(mVideoView);
            // The flag is true when the video is paused, as onScreenOff and onKeyDown pass it;
            // after prepare the video is shown as playing.
            mFullScreenController.updatePlayButtonState(false);
        }
    };

    private final IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mVideoCycleMgr.onCompletion(mVideoView);
            // With no context, as for an intent's plain file, the page ends after one video.
            if (mPlayContext == null) {
                finish();
                return;
            }
            // true marks this save as a completion, unlike every other save here.
            mPlayContext.savePlayStatus(true);
            UriLoader loader = mPlayContext.getVideoInfoLoader();
            // A following episode plays if the loader has one. Otherwise the context's
            // exit4Completion decides whether to finish, and finish does nothing in window style.
            if (loader != null && loader.hasNext()) {
                playNext(true);
            } else if (mPlayContext.exit4Completion()) {
                finish();
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // showErrorDialog skips the dialog if the activity is gone or finishing.
            showErrorDialog(what);
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Only 701 and 702 are acted on, as buffering start and end for the cycle manager.
            // Every code, these two included, returns false.
            if (what == 701) {
                mVideoCycleMgr.onBufferingStart(mVideoView);
            } else if (what == 702) {
                mVideoCycleMgr.onBufferingEnd(mVideoView);
            }
            return false;
        }
    };

    @Override
    public void playNext(boolean showTips) {
        if (mPlayContext == null || mPlayContext.getVideoInfoLoader() == null) {
            return;
        }
        int next = mPlayContext.getVideoInfoLoader().getNextEpisode();
        // A negative index means there is no next episode, so nothing happens.
        if (next >= 0) {
            playEpisode(next, null);
        }
    }

    @Override
    public void playEpisode(int ci, String sourceNum) {
        if (mPlayContext != null) {
            // Saves the current status and reports episode loading, then leaves fetching and
            // playing the episode at ci to the context through the proxy.
            mPlayContext.savePlayStatus(false);
            mVideoCycleMgr.onEpLoadingStart();
            mPlayContext.onVideoSwitchEpisode(mVideoProxy, ci);
        }
    }

    @Override
    public void changeResolution(int resolution) {
        if (mVideoView != null) {
            if (mPlayContext != null) {
                // The status is saved and the preference stored on the context before the view
                // switches, and only when a view exists.
                mPlayContext.savePlayStatus(false);
                mPlayContext.setPreferResolution(resolution);
            }
            mVideoView.setResolution(resolution);
        }
    }

    @Override
    public int getCurrentResolution() {
        // -1 stands for no view yet.
        return mVideoView == null ? -1 : mVideoView.getCurrentResolution();
    }

    @Override
    public boolean requestAudioFocus(boolean gain) {
        // False before onCreateView has made the audio manager.
        return mAudioManager != null && mAudioManager.requestAudioFocus(gain, null);
    }

    @Override
    public void finish() {
        if (getActivity() != null && !mWindowStyle) {
            getActivity().finish();
        }
    }

    @Override
    public void showErrorDialog(int errorType) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            OnErrorAlertDialog.build(getActivity(), mVideoView == null ? null : mVideoView.getUri(),
                    errorType, !mWindowStyle).show();
        }
    }

    @Override
    public boolean isShowAlertDlgView() {
        // Reads the dialog class's static field, so it reports any dialog shown from that class,
        // not only this fragment's.
        return OnErrorAlertDialog.dialog != null && OnErrorAlertDialog.dialog.isShowing();
    }

    @Override
    public void hideController() {
        if (mFullScreenController != null) {
            mFullScreenController.hideController();
        }
    }

    @Override
    public void setPlayRatio(float ratio, int left) {
        if (mVideoView != null) {
            mVideoView.setPlayRatio(ratio);
        }
    }

    public FullScreenVideoController getFullScreenController() {
        return mFullScreenController;
    }

    @Override
    public View getMediaController() {
        return mFullScreenController;
    }

    public void setIsVerticalVideo(boolean isVerticalVideo) {
        if (mVideoView != null) {
            // A vertical video turns forced full screen off. The call is ignored until a view
            // exists.
            mVideoView.setForceFullScreen(!isVerticalVideo);
        }
    }

    @Override
    public void setWindowStyle(boolean windowStyle) {
        mWindowStyle = windowStyle;
    }

    @Override
    public void setLoadingType(int type) {
        mLoadingType = type;
        if (mLoadingView != null) {
            mLoadingView.setLoadingType(type);
        }
    }

    @Override
    public void showLoadPosterImage(String url) {
        if (mLoadingView != null) {
            mLoadingView.loadPosterImg(url);
        }
    }

    @Override
    public void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.hideLoading();
        }
    }

    /** The screen went off: the video pauses and its position is kept. */
    public void onScreenOff() {
        // Only a playing video is saved and paused; a paused one is left untouched.
        if (mVideoView != null && mVideoView.isPlaying()) {
            if (mPlayContext != null) {
                mPlayContext.savePlayStatus(false);
            }
            mVideoView.pause();
            mFullScreenController.updatePlayButtonState(true);
        }
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Space and the media play/pause key toggle playback. Other keys return false so the
        // caller can handle them.
        if (mVideoView != null && (event.getKeyCode() == KeyEvent.KEYCODE_SPACE
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
            mFullScreenController.updatePlayButtonState(!mVideoView.isPlaying());
            return true;
        }
        return false;
    }

    @Override
    public void endVideoPlay() {
        if (mPlayContext != null && mVideoView != null) {
            mPlayContext.savePlayStatus(false);
        }
        clearVideoView();
    }

    @Override
    public void clearVideoView() {
        if (mVideoView != null) {
            // Listeners are detached before close, because every handler acts on whatever
            // mVideoView currently holds rather than on the player passed in.
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnInfoListener(null);
            mVideoView.close();
            mVideoContainer.removeView(mVideoView.asView());
            mVideoView = null;
        }
    }

    /** The turned screen is the page player's full screen: the player tells its page, as a vertical video's does. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a BaseInnerPlayer context is told, with true for landscape.
        if (mPlayContext instanceof BaseInnerPlayer) {
            ((BaseInnerPlayer) mPlayContext).onVideoSizeChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /** Back in the page player's full screen turns the screen to portrait; the page stays. */
    @Override
    public boolean backDetailScreen() {
        // Returns false, leaving back to the caller, outside window style or when not in
        // landscape.
        if (!mWindowStyle || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        mOrientationUpdater.requestPortrait();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mVideoView != null) {
            mVideoView.onActivityResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // No status is saved while an ad plays, matching the prepare listener, which skips the
            // offset during ads.
            if (mPlayContext != null && !mVideoView.isAdsPlaying()) {
                mPlayContext.savePlayStatus(false);
            }
            mVideoView.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // The view hears onActivityDestroy before clearVideoView closes and drops it.
            mVideoView.onActivityDestroy();
        }
        clearVideoView();
        if (mPlayContext != null) {
            if (mPlayContext.getVideoInfoLoader() != null) {
                // The loader's work is cancelled before the context itself is told of the
                // destruction.
                mPlayContext.getVideoInfoLoader().cancel();
            }
            mPlayContext.onActivityDestroy();
        }
        if (mFullScreenController != null) {
            mFullScreenController.onDestroy();
        }
        // The cycle manager's queue is cleared last, after the views have been torn down.
        mVideoCycleMgr.clearQueue();
    }
}
