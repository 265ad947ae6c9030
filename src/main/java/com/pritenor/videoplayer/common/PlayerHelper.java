/*
 * Static checks that classify a playback source: HTML5 versus app playback, short-video context,
 * live TV, and the xigua source. isCheckClarityOn5G is a process-wide static flag that any caller
 * can read or set.
 */
package com.pritenor.videoplayer.common;

import android.text.TextUtils;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.innerplayer.ShortVideoPlayer;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;

public class PlayerHelper {
    public static boolean isCheckClarityOn5G=false;

    public static boolean isHtml5Source(ServerPlayInfo quickPlayInfo) {
        // quickPlayInfo must not be null. A source with no app_info counts as HTML5 even when
        // h5_preferred is false.
        if (quickPlayInfo.h5_preferred)
            return true;
        return quickPlayInfo.app_info == null;
    }

    /**
     * 是否是短视频流
     */
    public static boolean isShortSource(VideoPlayContext context){
        if (context == null) return false;

        // A long video that the detail page plays in its ShortVideoPlayer is not a short-video source.
        return context instanceof ShortVideoPlayer && (((ShortVideoPlayer) context).mMedia == null
                || ((ShortVideoPlayer) context).mMedia.videoType != MediaData.TYPE_LONGVIDEO);
    }

    /**
     * 是否是直播源
     */
    public static boolean isLiveTv(BaseUri baseUri) {
        // Both flags must be set; any other BaseUri type, or null, gives false.
        return baseUri instanceof OnlineUri && ((OnlineUri) baseUri).getIsTvLive() && ((OnlineUri) baseUri).getIsTvType();
    }

    public static boolean isXiGua(OnlineUri onlineUri) {
        if (onlineUri == null) {
            return false;
        } else {
            // TextUtils.equals treats a null source as unequal, so the result is false.
            return TextUtils.equals(onlineUri.getSource(), "xigua");
        }
    }
}
