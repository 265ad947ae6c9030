/*
 * Declares control of playback on a remote cast device: opening and closing a service, connecting
 * by device id and player id, then playing, pausing, seeking and setting volume remotely.
 */
package com.pritenor.videoplayer.media;

public interface ICastControl {

    public void openService();

    public void closeService();
    
    public void setDeviceName(String name);
    
    public void connectRemote(String devId, int playerId);
    
    /**
     * Takes the ICastControlListener, whose callbacks mirror these service, connection and
     * playback operations.
     */
    public void setControlListener(ICastControlListener listener);

    public void disconnectRemote();

    public int getRemoteDuration();

    public int getRemoteProgress();

    public int getRemoteVolume();

    public void setRemoteVolume(int volume);

    public void setRemoteProgress(int progress);

    public boolean isRemotePlaying();

    public void startRemotePlay(String title, int quality);

    public void stopRemotePlay();

    public void pauseRemotePlay();

    public void resumeRemotePlay();
}
