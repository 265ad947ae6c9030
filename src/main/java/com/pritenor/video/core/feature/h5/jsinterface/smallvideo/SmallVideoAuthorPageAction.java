/*
 * Actions an author page performs for its web content: going back, playing, listing videos,
 * events, status-bar height.
 */
package com.pritenor.video.core.feature.h5.jsinterface.smallvideo;

public interface SmallVideoAuthorPageAction {

    void sendBack();
    void sendPlay(String videoId, int cid, String url);
    void sendVideoList(String videoListUrl);
    void sendOperationEvent(String msg);

    int getStatusBarHeight();
}
