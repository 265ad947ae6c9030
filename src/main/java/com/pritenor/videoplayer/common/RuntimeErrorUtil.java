/*
 * Formats player, plugin and server failures into one-line messages under a shared tag and writes
 * them at error level through LogUtils. Each method appends a section label, then whatever
 * identifiers it has, then the codes or message in brackets. Every method catches Throwable, so
 * logging never throws into the caller. A null description makes the StringBuilder constructor
 * throw, and then nothing is logged.
 */
package com.pritenor.videoplayer.common;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.videoview.IVideoView;

public class RuntimeErrorUtil {
    private static final String TAG = "MiuiVideo-Err";

    public static void printPlayError(String description, BaseUri baseUri, int what, int extra, IVideoView videoView) {
        try {
            StringBuilder sb = new StringBuilder(description);
            sb.append(" PLAY [ ");
            // Media ids are added only for an OnlineUri, and the instanceof test is also false for
            // null. For example, a non-online uri with what 1 and extra -1004 and no view logs
            // "err PLAY [ what:1, extra:-1004]".
            if (baseUri != null && baseUri instanceof OnlineUri) {
                OnlineUri online = (OnlineUri) baseUri;
                sb.append("mid:").append(online.getGroupMediaId()).append(", ");
                sb.append("vid:").append(online.getMediaId()).append(", ");
                sb.append("source:").append(online.getSource()).append(", ");
                sb.append("offline: ").append(online.getOfflineFlag()).append(", ");
            }
            if (videoView != null) {
                // Records whether an ad was playing when the error arrived; the field is omitted
                // when there is no view.
                sb.append("playing_ad:").append(videoView.isAdsPlaying()).append(", ");
            }
            sb.append("what:").append(what).append(", ");
            sb.append("extra:").append(extra).append("]");
            LogUtils.e(TAG, sb.toString());
        } catch (Throwable e) {
            // ignored
        }
    }

    public static void printPluginError(String description, BaseUri baseUri, int code) {
        try {
            StringBuilder sb = new StringBuilder(description);
            sb.append(" PLUGIN [ ");
            if (baseUri != null && baseUri instanceof OnlineUri) {
                OnlineUri online = (OnlineUri) baseUri;
                sb.append("mid:").append(online.getGroupMediaId()).append(", ");
                sb.append("vid:").append(online.getMediaId()).append(", ");
                sb.append("source:").append(online.getSource()).append(", ");
                sb.append("offline: ").append(online.getOfflineFlag()).append(", ");
            }
            // The plugin code is logged under the what: label, matching the play format.
            sb.append("what:").append(code).append("]");
            LogUtils.e(TAG, sb.toString());
        } catch (Throwable e) {
            // ignored
        }
    }

    public static void printServerError(String description, String mediaId, String videoId, String source, String message) {
        try {
            StringBuilder sb = new StringBuilder(description);
            sb.append(" SERVER-VOD [ ");
            // Null arguments are appended as the text null rather than skipped.
            sb.append("mid:").append(mediaId).append(", ");
            sb.append("vid:").append(videoId).append(", ");
            sb.append("source:").append(source).append(", ");
            sb.append("msg:").append(message).append("]");
            LogUtils.e(TAG, sb.toString());
        } catch (Throwable e) {
            // ignored
        }
    }

    public static void printServerTVError(String description, String videoId, long begin, long end, String message) {
        try {
            StringBuilder sb = new StringBuilder(description);
            sb.append(" SERVER-TV [ ");
            sb.append("vid:").append(videoId).append(", ");
            // begin and end are logged exactly as given; no unit conversion happens here.
            sb.append("begin:").append(begin).append(", ");
            sb.append("end:").append(end).append(", ");
            sb.append("msg:").append(message).append("]");
            LogUtils.e(TAG, sb.toString());
        } catch (Throwable e) {
            // ignored
        }
    }
}
