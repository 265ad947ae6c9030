/*
 * Adapts an IVideoFragment to the VideoProxy interface through a SafeHandler built on the main
 * looper. Every call first fetches the fragment with getReference and does nothing, or returns a
 * fallback, when that is null. Commands that change playback (next, episode, exit, hide
 * controller, resolution) are posted to the handler and run later. The remaining calls and queries
 * run at once on the caller's thread. Queries answer from the fragment or its video view when
 * present and return a fixed default otherwise.
 */
package com.pritenor.videoplayer.main;

import android.os.Looper;

import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.SafeHandler;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.Collections;
import java.util.List;

public class OnlineVideoObjectProxy extends SafeHandler<IVideoFragment> implements VideoProxy {
    /**
     * One shared runnable; each run looks the fragment up again, so a fragment gone by run time is
     * skipped.
     */
    private Runnable mHideControllerRunner = new Runnable() {

        @Override
        public void run() {
            IVideoFragment reference = getReference();
            if (reference != null) {
                reference.hideController();
            }
        }

    };

    public OnlineVideoObjectProxy(IVideoFragment object) {
        // Passes the main looper, so posted runnables run on the main thread's queue, not inline
        // in the caller.
        super(object, Looper.getMainLooper());
    }

    @Override
    public void playNext() {
        final IVideoFragment ref = getReference();
        if (ref != null) {
            // The runnable keeps the fragment fetched at post time and calls it even if
            // getReference returns null by the time it runs.
            post(new Runnable() {
                @Override
                public void run() {
                    // showTips is always false on this path.
                    ref.playNext(false);
                }

            });
        }
    }

    @Override
    public void playCi(final int ci, final String play_from) {
        final IVideoFragment ref = getReference();
        if (ref != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ref.playEpisode(ci, play_from);
                }

            });
        }
    }

    @Override
    public void exitPlayer() {
        final IVideoFragment ref = getReference();
        if (ref != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ref.finish();
                }

            });
        }
    }

    @Override
    public void hideController() {
        IVideoFragment ref = getReference();
        if (ref != null) {
            // Called with the shared runnable as its argument before it is posted again.
            removeCallbacksAndMessages(mHideControllerRunner);
            post(mHideControllerRunner);
        }
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        IVideoFragment ref = getReference();
        // Stays empty when there is no fragment or no video view, so callers get an empty list,
        // never null.
        List<Integer> result = Collections.emptyList();
        if (ref != null && ref.getVideoView() != null) {
            result = ref.getVideoView().getSupportedResolutions();
        }

        return result;
    }

    @Override
    public void changeResolution(final int resolution) {
        final IVideoFragment ref = getReference();
        if (ref != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ref.changeResolution(resolution);
                }

            });
        }
    }

    @Override
    public int getCurrentResolution() {
        IVideoFragment ref = getReference();
        // -1 is the answer when no fragment is held; otherwise the fragment's own value is
        // returned.
        int res = -1;
        if (ref != null) {
            res = ref.getCurrentResolution();
        }
        return res;
    }

    @Override
    public void requestAudioFocus(boolean isGain) {
        IVideoFragment ref = getReference();
        if (ref == null) {
            return;
        }

        // Runs at once on the caller's thread; the fragment's boolean result is not passed on.
        ref.requestAudioFocus(isGain);
    }

    @Override
    public void setForceFullScreen(boolean force) {
        IVideoFragment ref = getReference();
        if (ref == null) {
            return;
        }

        IVideoView videoView = ref.getVideoView();
        if (videoView != null) {
            // Skipped when the fragment has no video view yet, so the request has no effect.
            videoView.setForceFullScreen(force);
        }
    }

    @Override
    public void playUri(BaseUri uri) {
        IVideoFragment ref = getReference();
        if (ref == null) {
            return;
        }

        // Not posted: playback starts on the calling thread, unlike playNext and playCi.
        ref.play(uri);
    }

    @Override
    public void showPlayError(int errorType) {
        IVideoFragment ref = getReference();
        if (ref == null) {
            return;
        }

        ref.showErrorDialog(errorType);
    }

    @Override
    public boolean isShowAlertDlgView() {
        IVideoFragment ref = getReference();
        // With no fragment this returns true, so callers treat a missing fragment as if an alert
        // were showing.
        return (ref == null) || ref.isShowAlertDlgView();
    }

    @Override
    public void setPlayRatio(float ratio, int left) {
        IVideoFragment ref = getReference();
        if (ref == null) {
            return;
        }

        ref.setPlayRatio(ratio, left);
    }
}
