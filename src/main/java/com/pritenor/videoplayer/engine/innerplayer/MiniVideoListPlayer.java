/*
 * Plays a list of short videos inside an activity, resolving each item's play address from the
 * server on demand. The caller supplies the list and an optional extras map through
 * updateVideoList; the inner loader builds a play request URL from the item's id and those extras,
 * enqueues it, and turns the chosen server play info into an OnlineUri for the listener. Resume
 * position is cached in memory only, in one PlayHistoryEntry that is set when playback stops early
 * and cleared whenever an episode starts or playback completes. Episode numbers are used directly
 * as list indexes.
 */
package com.pritenor.videoplayer.engine.innerplayer;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.pritenor.video.common.CStrings;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.common.model.PlaySource;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.RuntimeErrorUtil;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.api.ServerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MiniVideoListPlayer extends BaseInnerPlayer {
    /**
     * Replaced wholesale by setExtras, so it holds whatever map the caller last passed; read when
     * building the request URL and handed to each OnlineUri.
     */
    private Map<String, String> mExtras = new HashMap<String, String>();
    private ShortVideoUriLoader mMinivideoLoader = new ShortVideoUriLoader();
    /**
     * In-memory resume point; null means start from 0.
     */
    private PlayHistoryEntry mPlayHistoryEntry;

    public MiniVideoListPlayer(Activity activity, FrameLayout containerView) {
        super(activity, containerView);
    }

    @Override
    public UriLoader getVideoInfoLoader() {
        return mMinivideoLoader;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        mMinivideoLoader = null;
        mPlayHistoryEntry = null;
    }

    @Override
    protected void onSavePlayHistory(PlayHistoryManager playHistoryManager, boolean isFullPlay) {
        // Only a partial play records a position, and only while a video view exists.
        if (!isFullPlay && mVideoView != null) {
            mPlayHistoryEntry = new PlayHistoryEntry();
            mPlayHistoryEntry.setOffset(mVideoView.getCurrentPosition());
        }
    }

    @Override
    protected int onLoadPlayHistoryOffset(PlayHistoryManager playHistoryManager) {
        // The manager is not consulted; the offset comes from the cached entry alone.
        return mPlayHistoryEntry != null ? mPlayHistoryEntry.getOffset() : 0;
    }

    @Override
    protected void onPlayEpisode(int episode) {
        super.onPlayEpisode(episode);
        // clear the cached play position
        mPlayHistoryEntry = null;
    }

    @Override
    public boolean exit4Error() {
        return false;
    }

    @Override
    public boolean exit4Completion() {
        // Finishing a video discards its resume point, so replaying it starts from 0.
        mPlayHistoryEntry = null;
        return false;
    }

    public void updateVideoList(List<Episode> episodes) {
        mMinivideoLoader.setData(episodes);
    }

    public void updateVideoList(List<Episode> episodes, Map<String, String> extras) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        // With show_ad set to "0" the offset extra is forced to "0" before the map becomes the
        // shared extras; the same flag later adds a query parameter to each play request.
        if ("0".equals(extras.get("show_ad"))) {
            extras.put("offset", "0");
        }
        mMinivideoLoader.setData(episodes);
        // setExtras swaps the outer mExtras reference, so later changes to this map show up in
        // subsequent requests.
        mMinivideoLoader.setExtras(extras);
    }

    @Override
    public Object getVideoObjectAt(int episode) {
        // episode2Index is the identity, so episode 2 reads list index 2.
        return mMinivideoLoader.mEpisodeList.get(episode2Index(episode));
    }

    /**
     * Loader that asks the server for a play source per list item and hands the result to the
     * listener via createPlayUri.
     */
    private class ShortVideoUriLoader extends UriLoader {
        private static final String TAG = "ShortVideoUriLoader";

        @Override
        public void loadEpisode(int episode, OnUriLoadedListener listener) {
            final int index = episode2Index(episode);
            final Episode video = mEpisodeList.get(index);
            final int ci = episode;
            // Strips everything up to the first slash from the stored id before it goes into the
            // request.
            final String videoId = getVideoID(video.getId());
            final String source = "";

            loadEpisode(ci, videoId, video.getName(), video.getTag(), source, listener);
            // Runs synchronously after the request is enqueued, so the cached resume point is
            // cleared before any response arrives.
            MiniVideoListPlayer.this.onPlayEpisode(ci);
        }

        @Override
        public boolean canSelectCi() {
            // Selection is only offered when the list holds at least two videos.
            return mEpisodeList.size() > 1;
        }

        @Override
        public int getNextEpisode() {
            if (!hasNext()) {
                return -1;
            }
            // Next follows the currently playing uri's ci, not a list position.
            return mPlayingUri.getCi() + 1;
        }

        @Override
        public List<Episode> getEpisodeList() {
            List<Episode> videoList = new ArrayList<>();
            for (int i = 0; i < mEpisodeList.size(); i++) {
                Episode episode = mEpisodeList.get(i);

                OnlineEpisode mEpisode = new OnlineEpisode();
                //设置CI
                mEpisode.setCi(i + 1);
                mEpisode.setName(episode.getName());
                mEpisode.setId(episode.getId());
                mEpisode.setImageUrl(episode.getImageUrl());
                mEpisode.setDesc(episode.getDesc());
                mEpisode.setDuration(episode.getDuration());
                mEpisode.setDate(null);
                mEpisode.setMediaStyle(2);
                mEpisode.setTargetAdditions(episode.getTargetAdditions());

                videoList.add(mEpisode);
            }

            return videoList;
        }

        private void loadEpisode(final int ci, final String id, final String name, String tag, String source, final OnUriLoadedListener listener) {
            // An empty id shows a toast and returns without calling the listener, so it receives
            // neither a result nor an error.
            if (TextUtils.isEmpty(id)) {
                ToastUtils.getInstance().showToast(R.string.video_id_empty);
                return;
            }
            final long startTime = System.currentTimeMillis();
            final String cp = source;
            String videoId = id;
            // With id "abc" and an empty source this yields "<server>play?id=abc&cp=", then the
            // tag parameters and optional extras are appended.
            String url = NetConfig.getServerUrl() + "play?id=" + videoId + "&cp=" + cp;
            String params = CStrings.appendParamsLP(tag);

            url += params;

            if (MiniVideoListPlayer.this.mExtras != null && !TextUtils.isEmpty(MiniVideoListPlayer.this.mExtras.get("ref"))) {
                url += "&ref=" + MiniVideoListPlayer.this.mExtras.get("ref");
            }

            if (MiniVideoListPlayer.this.mExtras != null && "0".equals(MiniVideoListPlayer.this.mExtras.get("show_ad"))) {
                url += "&iqiyisdk=1";
            }

            final String calledURL = url;

            HttpCallback callback = new HttpCallback() {

                @Override
                protected void onFail(Call call, HttpException exception) {
                    // A canceled call is dropped silently: no report, no log and no listener
                    // callback.
                    if (call.isCanceled()) {
                        return;
                    }
                    FReport.reportNetEnd(call, null, exception, startTime);
                    Log.d(TAG, "fail to fetch play source:" + exception);
                    LogUtils.e(TAG, "loadEpisode", "calledURL == " + calledURL);
                    RuntimeErrorUtil.printServerError(TAG, id, id, cp, exception.toString());

                    if (listener != null) {
                        // Every failure reaches the listener as code 3000.
                        listener.onUriLoadError(3000);
                    }
                }

                @Override
                protected void onSuccess(Call call, Response response) {
                    FReport.reportNetEnd(call, response, null, startTime);

                    // An invalid response is only logged here; the null checks below decide
                    // whether to stop.
                    if (response == null || response.body() == null || !(response.body() instanceof PlaySource)) {
                        LogUtils.e(TAG, "loadEpisode", "response == null");
                        LogUtils.e(TAG, "loadEpisode", "calledURL == " + calledURL);
                    }

                    PlaySource playSource = (PlaySource) response.body();

                    Log.d(TAG, "play source:" + playSource);

                    if (playSource == null) {
                        LogUtils.e(TAG, "loadEpisode", "mPlaySource == null");
                        LogUtils.e(TAG, "loadEpisode", "calledURL == " + calledURL);
                        // Null body and missing play_info are routed through onFailure instead of
                        // notifying the listener directly.
                        onFailure(call, new Throwable("mPlaySource == null"));
                        return;
                    }

                    if (playSource.play_info == null) {
                        LogUtils.e(TAG, "loadEpisode", "mPlaySource.play_info == null");
                        LogUtils.e(TAG, "loadEpisode", "calledURL == " + calledURL);
                        onFailure(call, new Throwable("mPlaySource.play_info == null"));
                        return;
                    }

                    ServerPlayInfo cpPlayInfo = null;
                    // Each entry gets the source's id and vid; when cp is non-empty, the last
                    // entry whose cp matches it case-insensitively is picked.
                    for (ServerPlayInfo info : playSource.play_info) {
                        info.id = playSource.id;
                        info.vid = playSource.vid;
                        if (TextUtils.isEmpty(cp)) {
                        } else if (cp.equalsIgnoreCase(info.cp)) {
                            cpPlayInfo = info;
                        }
                    }

                    // No match, including every request with an empty cp, falls back to the first
                    // entry.
                    if (cpPlayInfo == null && playSource.play_info.size() > 0) {
                        cpPlayInfo = playSource.play_info.get(0);
                        cpPlayInfo.id = playSource.id;
                        cpPlayInfo.vid = playSource.vid;
                    }

                    // Without a listener the response is still parsed, but nothing is delivered.
                    if (listener == null) {
                        return;
                    }

                    // Reached only when play_info is an empty list.
                    if (cpPlayInfo == null) {
                        listener.onUriLoadError(3000);
                        return;
                    }

                    ShortVideoUriLoader.this.createPlayUri(ci, name, cpPlayInfo, listener);

                }
            };

            cancel();
            loadEpisodeCall = ServerAPI.get().loadPlaySource(calledURL);
            loadEpisodeCall.enqueue(callback);
        }

        private void createPlayUri(int ci, String name, ServerPlayInfo info, OnUriLoadedListener listener) {
            // If app_info is null, not valid JSON, or an empty object, no URI is built and the
            // listener gets a load error.
            boolean hasAppInfo = false;
            try {
                String appInfo;
                appInfo = info.app_info.toString();
                JSONObject jsonObject = null;

                jsonObject = new JSONObject(appInfo);
                if (jsonObject.length() > 0) {
                    hasAppInfo = true;
                }

            } catch (Exception e) {

            }

            if (hasAppInfo) {
                // Only an entry whose app_info parses to a non-empty JSON object produces a uri.
                boolean isSohu = info.cp.equalsIgnoreCase("sohu");
                OnlineUri uri = new OnlineUri(info, ci, name, 1, 3,
                        MiniVideoListPlayer.this.mExtras);
                uri.setPlayErrorInfo(new PlayErrorInfo(info.banRetryCodes, info.isServerCrash, info.warnInfo, info.target));
                // The uri carries the server's retry and error details, the player's account info
                // and the server's preroll flag.
                uri.useAccountInfo(MiniVideoListPlayer.this.getVipInfo());

                uri.setMiAdFlag(info.fetch_preroll);

                // If the ci does not index the list, the exception is swallowed and the uri is
                // delivered without tag or target additions.
                try {
                    Episode mEpisode = mEpisodeList.get(episode2Index(ci));
                    uri.setVideoTag(mEpisode.getTag());
                    uri.setTargetAdditions(mEpisode.getTargetAdditions());
                } catch (Exception ex) {

                }

                listener.onUriLoaded(ci, uri);
            } else {
                listener.onUriLoadError(3000);
            }
        }

        public void setExtras(Map<String, String> extras) {
            MiniVideoListPlayer.this.mExtras = extras;
        }

    }

    public static String getVideoID(final String id) {
        // indexOf returns -1 when there is no slash, so "abc" stays "abc"; "a/b/c" becomes "b/c"
        // because only the first slash counts.
        return id.substring(id.indexOf('/', 0) + 1);
    }

    /**
     * Identity mapping: episode numbers are list indexes as they stand.
     */
    public static int episode2Index(int episode) {
        return episode;
    }
}
