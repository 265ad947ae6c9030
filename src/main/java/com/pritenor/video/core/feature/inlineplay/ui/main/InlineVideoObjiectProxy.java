/*
 * Adapts the player's VideoProxy calls onto an inline play container held by a SafeHandler bound
 * to the main looper. Each method except playUri first fetches the container with getReference and
 * does nothing, or returns a fallback, when it is null. Some calls go straight to the container on
 * the caller's thread; exitPlayer, hideController and changeResolution are posted to the main
 * looper instead. The fallbacks are an empty resolution list, -1 for the current resolution, and
 * true for isShowAlertDlgView.
 */
package com.pritenor.video.core.feature.inlineplay.ui.main;

import android.os.Looper;

import com.pritenor.video.core.feature.inlineplay.ui.view.IInlinePlayContainerView;
import com.pritenor.video.core.feature.inlineplay.ui.view.IInlinePlayVideoView;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.SafeHandler;
import com.pritenor.videoplayer.main.VideoProxy;

import java.util.Collections;
import java.util.List;

public class InlineVideoObjiectProxy extends SafeHandler<IInlinePlayContainerView> implements VideoProxy {

    private static final String TAG = "InlineVideoObjiectProxy";

    /**
     * A single shared runnable, so hideController can post the same instance each time. It
     * re-reads the container when it runs, in case it was gone by then.
     */
    private Runnable mHideControllerRunner = new Runnable() {
        @Override
        public void run() {
            IInlinePlayContainerView containerView = getReference();
            if (containerView != null) {
                containerView.hideController();
            }
        }
    };

    public InlineVideoObjiectProxy(IInlinePlayContainerView host) {
        // The main looper makes every posted runnable run on the UI thread.
        super(host, Looper.getMainLooper());
    }

    @Override
    public void playNext() {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            return;
        }
        containerView.playNext();
    }

    @Override
    public void playCi(int ci, String vid) {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            return;
        }
        containerView.playCi(ci, vid);
    }

    @Override
    public void exitPlayer() {
        final IInlinePlayContainerView containerView = getReference();
        if (containerView != null) {
            // The container captured before posting is the one that finishes, even though the work
            // runs later.
            post(new Runnable() {
                @Override
                public void run() {
                    containerView.finishPlayer();
                }
            });
        }
    }

    @Override
    public void hideController() {
        if (getReference() != null) {
            removeCallbacksAndMessages(mHideControllerRunner);
            post(mHideControllerRunner);
        }
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null || containerView.getVideoView() == null) {
            // With no container or video view, callers get an empty list instead of null.
            return Collections.emptyList();
        }
        return containerView.getVideoView().getSupportedResolutions();
    }

    @Override
    public void changeResolution(final int resolution) {
        final IInlinePlayContainerView containerView = getReference();
        if (containerView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    containerView.changeResolution(resolution);
                }
            });
        }
    }

    @Override
    public void setPlayRatio(float ratio, int position) {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            return;
        }
        containerView.setPlayRatio(ratio, position);
    }

    @Override
    public int getCurrentResolution() {
        IInlinePlayContainerView containerView = getReference();
        if (containerView != null) {
            return containerView.getCurrentResolution();
        }
        // Returns -1 when there is no container.
        return -1;
    }

    @Override
    public void requestAudioFocus(boolean partial) {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            return;
        }
        containerView.requestAudioFocus(partial);
    }

    @Override
    public void setForceFullScreen(boolean isFullscreen) {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            return;
        }
        IInlinePlayVideoView videoView = containerView.getVideoView();
        if (videoView != null) {
            videoView.setForceFullScreen(isFullscreen);
        }
    }

    @Override
    public void playUri(BaseUri uri) {
        // Only logs; the URI is not played through this proxy.
        LogUtils.d(TAG, "playUri");
    }

    @Override
    public void showPlayError(int message) {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            return;
        }
        containerView.showErrorDialog(message);
    }

    @Override
    public boolean isShowAlertDlgView() {
        IInlinePlayContainerView containerView = getReference();
        if (containerView == null) {
            // Reports an alert dialog when the container is gone. The portrait controller then
            // ignores taps and double taps, and refreshViews hides the overlay.
            return true;
        }
        return containerView.isShowAlertDlgView();
    }
}
