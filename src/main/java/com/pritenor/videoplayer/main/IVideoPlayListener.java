/*
 * Callbacks a playback fragment reports to its host; setVideoPlayListener in BaseVideoFragment
 * accepts one but ignores it.
 */
package com.pritenor.videoplayer.main;

import android.net.Uri;

public interface IVideoPlayListener {
    public void onPlayStateChanged(int state, Uri curUri, long position);

    public void onStateChanged(int playerType, int event, String sourceId);

    public void onControllerViewVisibilityChanged(boolean visible);

    public void onPlayFragmentStateChange(int eventType);

    /**
     * The host answers this query, so the fragment can ask before it starts playback.
     */
    public boolean canPlayVideo();

    public String getCurrentVideoName();

    public boolean isReadComment();
}
