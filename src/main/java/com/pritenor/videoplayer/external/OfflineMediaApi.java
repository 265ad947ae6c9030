/*
 * Builds play uris for downloaded episodes and tells local-file uris from others. The built uri
 * carries the episode's ids, offline file name and download id in its server play info. It is
 * flagged offline and uses the account info given.
 */
package com.pritenor.videoplayer.external;

import android.content.Context;
import android.net.Uri;

import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.videoplayer.engine.model.AccountAuthInfo;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;

/**
 * Play uris of downloaded episodes: the uri plays the episode's local file.
 */
public class OfflineMediaApi {
    public static OnlineUri buildOfflineUri(Context context, OnlineEpisode episode, AccountAuthInfo authInfo, String source) {
        ServerPlayInfo info = new ServerPlayInfo();
        info.cp = source;
        info.id = episode.getId();
        info.vid = episode.getGroupMediaId();
        // The offline file name and download id travel as extra sdk entries under OnlineUri's
        // keys, alongside source, id and group media id.
        info.appendSdkInfo(OnlineUri.KEY_OFFLINE_FLAG, episode.getOfflineFileName());
        info.appendSdkInfo(OnlineUri.OFFLINE_DOWNLOAD_ID, episode.getOfflineDownloadId());
        OnlineUri uri = new OnlineUri(info, episode.getCi(), episode.getName(), 1, episode.getMediaStyle(),
                episode.getPosterImage(), null);
        // Flagging and account info are applied after construction, so they hold for the returned
        // uri.
        uri.setOffLineFlag(true);
        uri.useAccountInfo(authInfo);
        return uri;
    }

    /** True for a local file: a path or a file:// uri. */
    public static boolean isOfflineUri(Uri uri) {
        return uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()));
    }
}
