/*
 * Constants and static filters for sorting episode lists by type. Each filter builds a new list
 * holding the matching episodes in their original order and leaves the input unchanged. Clip
 * episodes are those whose type equals "type_clip". Focus episodes are main or trailer ones. A
 * null list or null element throws.
 */
package com.pritenor.videoplayer.recyclervideo;

import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineUri;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表帮助类
 */

public class VideoHelper {

    public static final int VIDEO_ORIENTATION_HORIZONTAL = 0;
    public static final int VIDEO_ORIENTATION_VERTICAL = 1;
    /**
     * 视频分集内容集合的名称
     */
    public static final String VIDEO_COLLECTION_NAME = "COLLECTION_NAME";
    /**
     * String values stored under the VIDEO_STATUS key.
     */
    public static final String VIDEO_STATUS = "videoStatus";
    public static final String VIDEO_STATUS_DEFAULT = "0";
    public static final String VIDEO_STATUS_COLLECTION_LIST = "1";
    public static final String VIDEO_STATUS_RELATED_LIST = "2";
    public static final String VIDEO_STATUS_VARIETY = "3";
    public static final String VIDEO_STATUS_EPISODE = "4";

    public static List<Episode> removeCurrentClip(List<Episode> videoDetailInfo) {
        List<Episode> baseUris = new ArrayList<>();
        for (int i = 0; i < videoDetailInfo.size(); i++) {
            Episode episode = videoDetailInfo.get(i);
            // An episode whose type is null is kept here, since it is not equal to "type_clip".
            if (!"type_clip".equals(episode.getEpisodeType())) {
                baseUris.add(episode);
            }
        }
        return baseUris;
    }

    public static List<Episode> selectCurrentClip(List<Episode> videoDetailInfo) {
        List<Episode> baseUris = new ArrayList<>();
        for (int i = 0; i < videoDetailInfo.size(); i++) {
            Episode episode = videoDetailInfo.get(i);
            if ("type_clip".equals(episode.getEpisodeType())) {
                baseUris.add(episode);
            }
        }
        return baseUris;
    }

    public static List<Episode> selectCurrentFocus(List<Episode> videoDetailInfo) {
        List<Episode> baseUris = new ArrayList<>();
        for (int i = 0; i < videoDetailInfo.size(); i++) {
            Episode episode = videoDetailInfo.get(i);
            // Any type other than main or trailer, null included, is left out.
            if ("type_main".equals(episode.getEpisodeType()) || "type_trailer".equals(episode.getEpisodeType())) {
                baseUris.add(episode);
            }
        }
        return baseUris;
    }

    public static boolean isClipVideo(BaseUri baseUri) {
        // Only an OnlineUri carries an episode type; any other BaseUri, and null, gives false.
        if (baseUri instanceof OnlineUri) {
            return "type_clip".equals(((OnlineUri) baseUri).getEpisodeType());
        }
        return false;
    }
}
