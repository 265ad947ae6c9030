/*
 * Callbacks for a cast service's lifecycle, the outcome of a remote connection (with an error code
 * on failure), remote volume changes, and playback states from loading to stopped.
 */
package com.pritenor.videoplayer.media;

public interface ICastControlListener {
    public void onOpenService();

    public void onCloseService();

    public void onRemoteConnected();

    public void onRemoteConnectedFailed(int errcode);

    public void onRemoteDisconnected();

    public void onRemoteVolumeChanged(int precent);

    public void onRemoteLoading();

    public void onRemotePlaying();

    public void onRemotePaused();

    public void onRemoteStopped();

}
