/*
 * Turns media and episode data into playback requests and into the PlayInfo objects the player
 * screens read back. Episode lists come from MediaData.Media through createOnlineEpisode into
 * OnlineEpisode objects. A chosen offline episode is packed into a JSON app-info string inside an
 * Sdk detail and sent through an intent to OfflineVideoPlayerActivity. PlayInfo travels as a
 * Serializable extra under I_EXTRA_PLAY_INFO, and fromIntent rebuilds one from plain intent extras
 * when that extra is absent. The static mEpisodeList is process-wide state:
 * getPlayOfflineVideoIntent overwrites it and getEpisodeList reads it back.
 */
package com.pritenor.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Player {

    private static final String TAG = "Player";

    public static final String PLAY_ACTION = "duokan.intent.action.VIDEO_PLAY";
    /**
     * Same as the six-argument overload with no category, so no "category" extra is added.
     */
    public static Intent getPlayOfflineVideoIntent(Context context, int ci, List<OnlineEpisode> episodes, String openId, String accessToken) {
        return getPlayOfflineVideoIntent(context, ci, episodes, openId, accessToken, null);
    }
    public static Intent getPlayOfflineVideoIntent(Context context, int ci, List<OnlineEpisode> episodes, String openId, String accessToken, String category) {
        // ci is used as an index into episodes, so an index past the end or an empty list yields
        // no intent at all.
        if (ci >= episodes.size() || episodes.size() == 0) {
            return null;
        }
        OnlineEpisode chosen = episodes.get(ci);
        // Replaces the shared static episode list before the intent is built, so any later
        // getEpisodeList call sees these episodes.
        setEpisodeList(episodes);
        JSONObject appInfo = null;
        // If anything below throws, such as an unparsable vid JSON string, the trace is printed
        // and the partly filled appInfo is still used.
        try {
            appInfo = new JSONObject();
            appInfo.put("offline", chosen.getOfflineFileName());
            appInfo.put("downloadId", chosen.getOfflineDownloadId());
            appInfo.put("openid", openId);
            appInfo.put("access_token", accessToken);
            // Each key of the stored vid JSON is copied into appInfo as a string, overwriting any
            // earlier key of the same name, such as "openid".
            JSONObject vidJson = new JSONObject(chosen.getOfflineTaskVidJson());
            if (vidJson.length() > 0) {
                for (Iterator<?> iter = vidJson.keys(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    appInfo.put(key, vidJson.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            return null;
        }
        Log.d(TAG, "Offline: app_info prepared");
        // These extras ride on the PlayInfo itself and repeat openid and access_token outside the
        // JSON app-info string.
        Map<String, String> extras = new HashMap<>();
        extras.put("offline", "true");
        extras.put("openid", openId);
        extras.put("access_token", accessToken);
        if (!TxtUtils.isEmpty(category)) {
            extras.put("category", category);
        }
        // No data Uri is passed. In setSdkDetail the h5 argument is empty and the plugin id fills
        // both cp and pluginId. The episode list is null, so mEps keeps its empty default.
        return getPlayByOfflinePlayerIntent(context
                , null
                , new PlayInfo.Builder().setTitle(chosen.getName())
                                     .setSdkDetail(chosen.getGroupMediaId(), chosen.getId(), "", appInfo.toString(), chosen.getPluginId(), chosen.getPluginId(), chosen.getCi(), null)
                                     .setVideoType(chosen.getMediaStyle())
                                     .setVideoOrientation(chosen.getVideoOrientation())
                                     .setExtras(extras)
                                     .setPoster(chosen.getPosterImage())
                                     .build());

    }
    /**
     * Builds an explicit intent for OfflineVideoPlayerActivity. FLAG_ACTIVITY_NEW_TASK is always
     * added, so callers can start it from a non-activity context such as the application context.
     */
    public static Intent getPlayByOfflinePlayerIntent(Context ctx, Uri path, PlayInfo info) {
        Intent intent = new Intent(ctx, OfflineVideoPlayerActivity.class);
        intent.setData(path);
        intent.setAction(PLAY_ACTION);
        if (info != null) {
            intent.putExtra(I_EXTRA_PLAY_INFO, info);
            if (info.mExtras != null) {
                // Only the exact string "1" under remove_from_recent keeps the player out of the
                // recents list.
                if ("1".equals(info.mExtras.get("remove_from_recent"))) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static final String PLAY_INFO_EXTRA_KEY_HAS_CP_AD = "has_cp_ad";
    public static final String PLAY_INFO_EXTRA_KEY_OFFSET = "offset";
    public static final String PLAY_INFO_EXTRA_KEY_SHOW_AD = "show_ad";
    public static final String PLAY_INFO_EXTRA_VALUE_NO_AD = "0";
    public static final String PLAY_INFO_EXTRA_VALUE_SHOW_AD = "1";
    /**
     * Flattens every episode source of a media item into one list in a fixed order: episodes, then
     * trailers, then clips, then current-focus items. A null media item, or one whose four lists
     * are all null, gives an immutable empty list.
     */
    public static List<Episode> getEpisodes(Context context, MediaData.Media info) {
        if (info == null) {
            return Collections.emptyList();
        }
        if (info.episodes == null && info.clipList == null && info.trailerList == null && info.currentFocusList == null) {
            return Collections.emptyList();
        }
        // The same list of CP names is handed to every episode created below.
        List<String> cps = new ArrayList<>();
        for (MediaData.CP cp : info.cps) {
            cps.add(cp.cp);
        }
        List<Episode> episodes = new ArrayList<>();
        if (info.episodes != null && info.episodes.size() > 0) {
            for (int i = 0, len = info.episodes.size(); i < len; i++) {
                episodes.add(createOnlineEpisode(context, info.episodes.get(i), cps, info));
            }
        }
        if (info.trailerList != null && info.trailerList.size() > 0) {
            for (int i = 0, len = info.trailerList.size(); i < len; i++) {
                episodes.add(createOnlineEpisode(context, info.trailerList.get(i), cps, info));
            }
        }
        if (info.clipList != null && info.clipList.size() > 0) {
            for (int i = 0, len = info.clipList.size(); i < len; i++) {
                episodes.add(createOnlineEpisode(context, info.clipList.get(i), cps, info));
            }
        }
        if (info.currentFocusList != null && info.currentFocusList.size() > 0) {
            for (int i = 0, len = info.currentFocusList.size(); i < len; i++) {
                episodes.add(createOnlineEpisode(context, info.currentFocusList.get(i), cps, info));
            }
        }
        return episodes;
    }
    /**
     * Copies display fields from one MediaData.Episode into a new OnlineEpisode. The media type
     * comes from the parent media's category through mapVideoType.
     */
    private static OnlineEpisode createOnlineEpisode(Context context, MediaData.Episode episodeInfo, List<String> cps, MediaData.Media info) {
        OnlineEpisode episode = new OnlineEpisode();
        // An empty name is written back into the source episode. Example: title "Foo" and episode
        // 3 give "Foo " followed by the episode_suffix string formatted with 3.
        if (TextUtils.isEmpty(episodeInfo.name)) {
            episodeInfo.name = info.title + " " + context.getString(R.string.episode_suffix, episodeInfo.episode);
        }
        episode.setCi(episodeInfo.episode);
        episode.setName(episodeInfo.name);
        episode.setId(episodeInfo.id);
        // The himage_url image is preferred, with imageUrl as the fallback.
        if (!TextUtils.isEmpty(episodeInfo.himage_url)) {
            episode.setImageUrl(episodeInfo.himage_url);
        } else {
            episode.setImageUrl(episodeInfo.imageUrl);
        }
        // The description field is filled with the play count text.
        episode.setDesc(episodeInfo.play_count);
        episode.setDate(episodeInfo.date);
        episode.setDuration(episodeInfo.durationText);
        episode.setMediaStyle(mapVideoType(info.category));
        episode.setCps(cps);
        episode.setEpisodeType(episodeInfo.type);
        episode.setTag(episodeInfo.target);
        episode.setPayable(episodeInfo.payable);
        episode.setTargetAdditions(episodeInfo.targetAddition);
        return episode;
    }
    /**
     * Unlike the other overload, ci here is the 1-based position in the given list rather than the
     * episode's own episode number, and only name, id, date, media style and CPs are set.
     */
    public static List<Episode> getEpisodes(Context context, MediaData.Media info, List<MediaData.Episode> episodes) {
        if (episodes == null || episodes.size() <= 0) {
            return Collections.emptyList();
        }
        List<String> cps = new ArrayList<>();
        for (MediaData.CP cp : info.cps) {
            cps.add(cp.cp);
        }
        List<Episode> ret = new ArrayList<>();
        int episode = 0;
        for (MediaData.Episode episodeInfo : episodes) {
            episode++;
            OnlineEpisode ep = new OnlineEpisode();
            if (TextUtils.isEmpty(episodeInfo.name)) {
                episodeInfo.name = info.title + " " + context.getString(R.string.episode_suffix, episode);
            }
            ep.setCi(episode);
            ep.setName(episodeInfo.name);
            ep.setId(episodeInfo.id);
            ep.setDate(episodeInfo.date);
            ep.setMediaStyle(mapVideoType(info.category));
            ep.setCps(cps);
            ret.add(ep);
        }
        return ret;
    }
    /**
     * Returns the ci of the first episode whose name equals episodeName, or 0 when none matches or
     * the list is null. Every element must be an OnlineEpisode, or the cast throws
     * ClassCastException.
     */
    public static int findOnlineEpisodeIndex(String episodeName, List<Episode> episodes) {
        if (episodes != null) {
            for (Episode episode : episodes) {
                OnlineEpisode ep = (OnlineEpisode) episode;
                if (ep.getName().equals(episodeName)) {
                    return ep.getCi();
                }
            }    
        }
        return 0;
    }
    /**
     * Describes one playback request. mDetail holds exactly one of Simple (local or plain URI
     * list), H5 or Sdk, and the is... checks below pick the playback path from its runtime type.
     */
    public static final class PlayInfo implements Serializable {
        public String mTitle = "";
        public String mPosterUrl = null;
        public Map<String, String> mExtras = new HashMap<>();
        public int mVideoType = 0;
        public int mVideoOrientation;
        /**
         * -1 is the default when setADFlag is never called.
         */
        public int mAdFlag = -1;
        public Object mDetail;
        /**
         * Plain URI playback. mIndex is the position of mUri within mEpUris, and mTitles is kept
         * alongside mEpUris.
         */
        public static class Simple implements Serializable {
            public String mUri;
            public int mIndex;
            public String[] mEpUris = new String[0];
            public String[] mTitles = new String[0];
        }
        public boolean isSimple() {
            return mDetail != null && mDetail instanceof Simple;
        }
        /**
         * Shared fields for online playback. It is extended by H5 and Sdk; an Online instance
         * itself matches neither isH5 nor isSdk.
         */
        public static class Online implements Serializable {
            public String mH5;
            public String mMediaId;
            public String mCp;
            public String mEpId;
            public String mPluginId;
            public int mCi;
            public List<? extends Episode> mEps = Collections.emptyList();
        }
        public boolean isH5() {
            return mDetail != null && mDetail instanceof H5;
        }
        public boolean isSdk() {
            return mDetail != null && mDetail instanceof Sdk;
        }
        public boolean isOnline() {
            return isH5() || isSdk();
        }
        /**
         * H5 and Sdk details always need the network. A Simple detail needs it only when
         * AndroidUtils classes its URI as an online video.
         */
        public boolean needNetwork() {
            if (isOnline())
                return true;
            if (isSimple() && AndroidUtils.isOnlineVideo(Uri.parse(((Simple)mDetail).mUri)))
                return true;
            return false;
        }
        public String getExtra(String key) {
            return mExtras.containsKey(key) ? mExtras.get(key) : null;
        }

        PlayInfo() {}
        /**
         * Returns the serialized PlayInfo unchanged when the intent carries one. Otherwise it
         * builds a Simple detail from the data Uri, or from uri_list[play_index] when the data is
         * missing and the index is within the list.
         */
        public static PlayInfo fromIntent(Intent intent) {
            Uri uri = intent.getData();
            PlayInfo info = (PlayInfo) intent.getSerializableExtra(Player.I_EXTRA_PLAY_INFO);
            if (info != null) {
                return info;
            }
            String[] uriList = intent.getStringArrayExtra("uri_list");
            int playIndex = intent.getIntExtra("play_index", 0);

            if (uri == null && uriList != null && uriList.length > playIndex) {
                uri = Uri.parse(uriList[playIndex]);
            }

            // When no URI can be found, a fixed file path on sdcard is used so a Simple detail can
            // still be built.
            if (uri == null) {
                uri = Uri.parse("file:///sdcard/miuivideo.mp4");
            }
            String mediaTitle = intent.getStringExtra("mediaTitle");
            Builder builder = new Builder()
                                    .setTitle(TextUtils.isEmpty(mediaTitle) ? Player.createTitle(uri) : mediaTitle)
                                    .setSimpleDetail(uri.toString(), uriList, null);
            String peerId = intent.getStringExtra(Player.E_XVX_PEER_ID);
            String certFile = intent.getStringExtra(Player.E_XVX_CERT_FILE);
            String ref = intent.getStringExtra("ref");
            // Only non-empty peer id, cert file and ref values are copied into the extras map.
            if (!TextUtils.isEmpty(peerId)) {
                builder.setExtra(Player.E_XVX_PEER_ID, peerId);
            }
            if (!TextUtils.isEmpty(certFile)) {
                builder.setExtra(Player.E_XVX_CERT_FILE, certFile);
            }
            if (!TextUtils.isEmpty(ref)) {
                builder.setExtra("ref", ref);
            }
            return builder.build();
        }

        /**
         * Unlike getPlayByOfflinePlayerIntent, this builds an implicit intent by action only, so
         * the system resolves which activity handles PLAY_ACTION.
         */
        public Intent wrapAsIntent(Uri uri) {
            Intent intent = new Intent(PLAY_ACTION);
            intent.setData(uri);
            intent.putExtra(I_EXTRA_PLAY_INFO, this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public static class H5 extends Online implements Serializable {
            public String mVideoUrl;
            /**
             * Marks the request as H5-preferred and adds the direct video URL to the SDK info
             * under the key "url".
             */
            public ServerPlayInfo toPlayInfo() {
                ServerPlayInfo info = new ServerPlayInfo();
                info.vid = mMediaId;
                info.id = mEpId;
                info.cp = mCp;
                info.video_real_cp = mCp;
                info.h5_preferred = true;
                info.h5_url = mH5;
                info.plugin_id = mPluginId;
                info.appendSdkInfo("url", mVideoUrl);
                return info;
            }
        }
        public static class Sdk extends Online implements Serializable {
            public String mInfo;
            /**
             * Passes the whole mInfo string, such as the JSON app-info built for offline play, as
             * the SDK info, with H5 not preferred.
             */
            public ServerPlayInfo toPlayInfo() {
                ServerPlayInfo info = new ServerPlayInfo();
                info.vid = mMediaId;
                info.id = mEpId;
                info.cp = mCp;
                info.video_real_cp = mCp;
                info.h5_preferred = false;
                info.h5_url = mH5;
                info.plugin_id = mPluginId;
                info.setSdkInfo(mInfo);
                return info;
            }
        }

        /**
         * build returns the same instance the setters wrote to, so calling a setter after build
         * still changes the built PlayInfo.
         */
        public static class Builder {
            private PlayInfo mInfo;
            public Builder() {
                mInfo = new PlayInfo();
            }
            public Builder setTitle(String title) {
                mInfo.mTitle = title;
                return this;
            }
            public Builder setPoster(String url) {
                mInfo.mPosterUrl = url;
                return this;
            }
            public Builder setVideoType(int type) {
                mInfo.mVideoType = type;
                return this;
            }
            public Builder setVideoOrientation(int orientation) {
                mInfo.mVideoOrientation = orientation;
                return this;
            }
            /**
             * Stores the caller's map itself, so later setExtra calls also write into that map.
             */
            public Builder setExtras(Map<String, String> extras) {
                mInfo.mExtras = extras;
                return this;
            }
            public Builder setExtra(String k, String v) {
                mInfo.mExtras.put(k, v);
                return this;
            }
            public Builder setADFlag(int flag) {
                mInfo.mAdFlag = flag;
                return this;
            }
            /**
             * mIndex is the first case-insensitive match of uri in uriList, or 0 if none. Example:
             * uri "B" with list ["a","b"] gives 1. uri must be non-null whenever uriList is
             * non-null.
             */
            public Builder setSimpleDetail(String uri, String[] uriList, String[] titles) {
                Simple detail = new Simple();
                detail.mUri = uri;
                detail.mIndex = 0;
                if (uriList != null) {
                    for (int i = 0; i < uriList.length; i++) {
                        if (uri.equalsIgnoreCase(uriList[i])) {
                            detail.mIndex = i;
                            break;
                        }
                    }
                }
                if (uriList != null) {
                    detail.mEpUris = uriList;
                }
                if (titles != null) {
                    detail.mTitles = titles;
                }
                mInfo.mDetail = detail;
                return this;
            }
            public Builder setH5Detail(String mediaId, String epId, String h5, String url, int ci, List<Episode> eps, String cp, String pluginId) {
                H5 detail = new H5();
                detail.mMediaId = mediaId;
                detail.mEpId = epId;
                detail.mH5 = h5;
                detail.mVideoUrl = url;
                detail.mCi = ci;
                // A null list keeps the empty default, so mEps is never null.
                if (eps != null) {
                    detail.mEps = eps;
                }
                detail.mCp = cp;
                detail.mPluginId = pluginId;
                mInfo.mDetail = detail;
                return this;
            }
            public Builder setSdkDetail(String mediaId, String epId, String h5, String info, String cp, String pluginId, int ci, List<? extends Episode> eps) {
                Sdk detail = new Sdk();
                detail.mMediaId = mediaId;
                detail.mEpId = epId;
                detail.mInfo = info;
                detail.mH5 = h5;
                detail.mCi = ci;
                if (eps != null) {
                detail.mEps = eps;
                }
                detail.mCp = cp;
                detail.mPluginId = pluginId;
                mInfo.mDetail = detail;
                return this;
            }
            public PlayInfo build() {
                return mInfo;
            }

        }
    }

    public static final String I_EXTRA_PLAY_INFO = "play_info";
    public static final String E_XVX_PEER_ID = "peer_id";
    public static final String E_XVX_CERT_FILE = "cert_file";

    private static String createTitle(Uri uri) {
        String title = "";
        if (uri != null && uri.getScheme() != null) {
            title = uri.getLastPathSegment();
            if(!TextUtils.isEmpty(title)) {
                int i = title.lastIndexOf("/");
                if(i >= 0 && i < title.length() - 1) {
                    title = title.substring(i + 1, title.length());
                }
            }
        }
        return title; 
    }

    /**
     * Process-wide list shared by all callers; getPlayOfflineVideoIntent replaces it on each call.
     */
    private static List<? extends Episode> mEpisodeList = new ArrayList<Episode>();

    public static List<? extends Episode> getEpisodeList() {
        return mEpisodeList;
    }

    public static void setEpisodeList(List<? extends Episode> episodeList) {
        mEpisodeList = episodeList;
    }
    /**
     * Maps a category to the player's video type: movie 1, variety 2, live 4, tv, cartoon and
     * documentary 0. "mini" and any other value, including null, give 3.
     */
    static public int mapVideoType(String category) {
        int ret = 3;
        if ("movie".equals(category)) {
            ret = 1;
        } else if ("variety".equals(category)) {
            ret = 2;
        } else if ("live".equals(category)) {
            ret = 4;
        } else if ("tv".equals(category)
                || "cartoon".equals(category)
                || "documentary".equals(category)) {
            ret = 0;
        } else if ("mini".equals(category)) {
            ret = 3;
        }
        return ret;
    }

    public static final class Utils {
        public static String getExtensionNameFromUrl(String url) {
            String ext = "@null";
            if (TextUtils.isEmpty(url)) {
                return ext;
            }
            int start = 0;
            int index = url.lastIndexOf("/");
            if (index >= 0) {
                start = index;
            }
            index = url.substring(start).lastIndexOf(".");
            if (index >= 0 && ((index + start) < url.length() - 1)) {
                // Everything after the dot is kept, so a query string stays attached, and anything
                // longer than 10 characters becomes "@long_ext".
                ext = url.substring(index + start + 1);
            }
            if (ext != null && ext.length() > 10) {
                ext = "@long_ext";
            }
            return ext;
        }
    }

}
