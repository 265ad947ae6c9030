/*
 * A process-wide flag that records when the user has agreed to play video on mobile data; nothing
 * shown clears it.
 */
package com.pritenor.videoplayer.recyclervideo;

public class VideoNetworkStatusManager {
    private static final String TAG = "VideoNetworkStatusManager";

    /**
     * Static, so it is shared by every caller and lasts for the life of the process.
     */
    private static boolean mUseMobilePlayVideo;

    public static void acceptUseMobilePlayVideo() {
        mUseMobilePlayVideo = true;
    }

    public static boolean getIsUseMobilePlayVideo(){
        return mUseMobilePlayVideo;
    }
}
