/*
 * Plays a list of short videos inline: it turns each episode into a playable online URI through a
 * server request and keeps track of where the viewer stopped. updateVideoList hands episodes and
 * extras to the inner loader. The loader's setExtras stores them in the outer mExtras map, which
 * later shapes request URLs and every built URI. loadEpisode fetches a play source, picks one
 * play-info entry and passes an OnlineUri to the listener. onSavePlayHistory writes positions on
 * an IO task while caching the latest offset in memory, and onLoadPlayHistoryOffset checks that
 * cache before the history store for the URI set by setOnlineUri.
 */
package com.pritenor.video.core.feature.inlineplay.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.CStrings;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.common.model.PlaySource;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.videoplayer.common.RuntimeErrorUtil;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.BaseUri;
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

public class InlineVideoPlayer {

    private static final String TAG = "InlineVideoPlayer";

    private PlayHistoryManager mPlayHistoryMgr;
    /**
     * In-memory entry replaced after each unfinished save and read by onLoadPlayHistoryOffset
     * before the store is queried; onActivityDestroy clears it.
     */
    private PlayHistoryEntry mPlayHistoryEntry;

    /**
     * URI whose resume offset onLoadPlayHistoryOffset looks up; while it is null that lookup
     * returns 0.
     */
    private OnlineUri mOnlineUri;

    private ShortVideoUriLoader mMinivideoLoader;

    /**
     * Filled through the loader's setExtras; it adds ref and flag parameters to play requests and
     * is passed into each OnlineUri that createPlayUri builds.
     */
    private Map<String, String> mExtras = new HashMap<>();


    InlineVideoPlayer(Context context) {
        this.mMinivideoLoader = new ShortVideoUriLoader();
        mPlayHistoryMgr = PlayHistoryManager.getInstance(context.getApplicationContext());
    }

    UriLoader getVideoInfoLoader() {
        return mMinivideoLoader;
    }

    /**
     * Afterwards getVideoInfoLoader returns null, and the next offset lookup goes straight to the
     * history store because the cached entry is gone.
     */
    public void onActivityDestroy() {
        mMinivideoLoader = null;
        mPlayHistoryEntry = null;
    }

    /**
     * duration becomes the stored entry's duration and currentDuration its offset, but only for
     * videos that are not clips or trailers.
     */
    void onSavePlayHistory(OnlineUri onlineUri, boolean playCompleted, int duration, int currentDuration) {
        // The task captures the current mPlayHistoryEntry before it is replaced below. The
        // replacement keeps the offset, and the vid only for a clip or trailer, which the task
        // never writes to the history store.
        AsyncTaskUtils.exeIOTask(new SavePlayHistoryTask(playCompleted, mPlayHistoryMgr, onlineUri, mPlayHistoryEntry, duration, currentDuration));

        // A completed play leaves the cached entry as it was, so a later lookup for the same clip
        // still finds its previous offset.
        if (!playCompleted) {
            mPlayHistoryEntry = new PlayHistoryEntry();
            mPlayHistoryEntry.setOffset(currentDuration);
            if (onlineUri != null && isClipOrTrailer(onlineUri)) {
                mPlayHistoryEntry.setVid(onlineUri.getMediaId());
            }
        }
    }

    /**
     * Meant to be called after setOnlineUri; with no URI set the result is 0.
     */
    int onLoadPlayHistoryOffset() {
        LogUtils.d(TAG, "onLoadPlayHistoryOffset: ");
        PlayHistoryManager playHistoryMgr = mPlayHistoryMgr;
        return onLoadPlayHistoryOffset(playHistoryMgr);
    }

    private int onLoadPlayHistoryOffset(PlayHistoryManager mgr) {
        int result = 0;
        if (mOnlineUri != null) {
            // TextUtils.equals treats two nulls as equal, so an entry without a vid matches only a
            // URI whose media id is also null. Lookups for other videos fall through to the store.
            if (mPlayHistoryEntry != null
                    && TextUtils.equals(mPlayHistoryEntry.getVid(), mOnlineUri.getMediaId())) {

                LogUtils.d(TAG, "load history from mPlayHistoryEntry .");
                // An offset equal to the duration counts as watched to the end, so playback
                // restarts from the beginning: offset 120000 with duration 120000 gives 0.
                if (mPlayHistoryEntry.getOffset() == mPlayHistoryEntry.getDuration()) {
                    return 0;
                }

                return mPlayHistoryEntry.getOffset();
            }

            result = mgr.queryHistoryOffsetByVid(mOnlineUri.getMediaId());
        }
        return result;
    }

    void setOnlineUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
    }

    /**
     * A map that is passed in is changed in place and then shared, since setExtras stores this
     * same map in mExtras.
     */
    void updateVideoList(List<Episode> episodeList, Map<String, String> extras) {
        if (extras == null) {
            extras = new HashMap<>();
        }

        // Only an explicit show_ad value of "0" forces offset to "0"; when the key is absent the
        // extras are left unchanged.
        if (TextUtils.equals("0", extras.get("show_ad"))) {
            extras.put("offset", "0");
        }

        mMinivideoLoader.setData(episodeList);
        mMinivideoLoader.setExtras(extras);
    }

    private static boolean isClipOrTrailer(OnlineUri onlineUri) {
        return "type_clip".equals(onlineUri.getEpisodeType())
                || "type_trailer".equals(onlineUri.getEpisodeType());
    }

    /**
     * Runs on an IO thread with values captured at save time, so later changes to the player's
     * cached entry do not reach it.
     */
    private static class SavePlayHistoryTask implements Runnable {

        private boolean mPlayCompleted;
        private PlayHistoryManager mPlayMgr;
        private BaseUri mUri;
        private PlayHistoryEntry mPe;
        private int mDuration;
        private int mCurrentDuration;

        SavePlayHistoryTask(boolean playCompleted, PlayHistoryManager playMgr, BaseUri uri, PlayHistoryEntry pe, int duration, int currentDuration) {
            mPlayCompleted = playCompleted;
            mPlayMgr = playMgr;
            mUri = uri;
            mPe = pe;
            mDuration = duration;
            mCurrentDuration = currentDuration;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "onSavePlayHistory:playCompleted  start " + mPlayCompleted);

            if (mUri == null) {
                return;
            }

            // Only OnlineUri is handled; a null URI or any other BaseUri type produces no write.
            if (mUri instanceof OnlineUri) {
                OnlineUri onlineUri = (OnlineUri) mUri;

                LogUtils.d(TAG, "InlineVideoPlayer, onlineuri: " + onlineUri.toString());


                // Clips and trailers leave here, before any store query or write. The entry built
                // here lives only in this task's field.
                if (isClipOrTrailer(onlineUri)) {

                    mPe = new PlayHistoryEntry();
                    mPe.setOffset(mCurrentDuration);
                    mPe.setVid(onlineUri.getMediaId());
                    LogUtils.d(TAG, "save history in mPlayHistoryEntry .");
                    return;
                }


                Map<String, String> extra = onlineUri.getExtra();

                // Reusing the row stored for the same vid updates it instead of adding a second
                // one; with no row, a blank entry is filled.
                PlayHistoryEntry pe = mPlayMgr.queryPlayHistoryByVid(onlineUri.getMediaId());
                if (pe == null) {
                    pe = new PlayHistoryEntry();
                }

                pe.setEid(onlineUri.getGroupMediaId());
                pe.setVid(onlineUri.getMediaId());


                if (onlineUri.getUri() != null) {
                    pe.setVideo_uri(onlineUri.getUri().toString());
                }

                pe.setTitle(onlineUri.getTitle());
                pe.setSub_title(onlineUri.getTitle());
                pe.setSub_value(mUri.getCi());
                // Missing or non-numeric counts fall back to the 0 passed as parseInt's default.
                pe.setUpdate_num(FormatUtils.parseInt(extra.get("update_num"), 0));
                pe.setTotal_num(FormatUtils.parseInt(extra.get("total_num"), 0));
                pe.setUpdate_date(extra.get("update_date"));
                pe.setCategory("mini");
                // poster is one of the keys createPlayUri puts into a URI's extras from the server
                // response.
                pe.setPoster(extra.get("poster"));
                String refcom = extra.get("ref");
                // A missing or empty ref defaults to "midavia".
                if (TextUtils.isEmpty(refcom)) {
                    pe.setRef("midavia");
                } else {
                    pe.setRef(refcom);
                }
                if ("mi_live".equals(pe.getCategory())) {
                    return;
                }
                pe.setResolution(String.valueOf(onlineUri.getResolution()));
                pe.setCp(onlineUri.getSource());
                pe.setPlayComplete(mPlayCompleted);
                pe.setDuration(mDuration);
                pe.setOffset(mCurrentDuration);
                // Offset, duration and completion flag are written together, so the stored offset
                // always pairs with the duration of the same save.
                mPlayMgr.savePlayPosition(pe);

                LogUtils.d(TAG, "onSavePlayHistory:playCompleted  end");
            }

        }
    }


    /**
     * As an inner class it reads and writes the player's mExtras, while the episode list, the
     * playing URI and the pending call come from UriLoader.
     */
    private class ShortVideoUriLoader extends UriLoader {
        private static final String TAG = "ShortVideoUriLoader";


        ShortVideoUriLoader() {
            super();
        }


        @Override
        public void loadEpisode(int ci, OnUriLoadedListener listener) {
            // cp is always empty on this path, so the cp match in onSuccess never succeeds and the
            // first play-info entry is used.
            final Episode episode = mEpisodeList.get(episode2Index(ci));
            loadEpisode(ci, getVideoID(episode.getId()), episode.getName(), episode.getTag(), "", listener);
        }

        @Override
        public boolean canSelectCi() {
            // Selection only makes sense when there are at least two episodes.
            return mEpisodeList.size() > 1;
        }

        @Override
        public int getNextEpisode() {
            // -1 signals that there is no next episode. Otherwise the next ci is one past the
            // playing URI's, so playing ci 3 gives 4.
            if (!hasNext()) {
                return -1;
            }
            return mPlayingUri.getCi() + 1;
        }

        @Override
        public List<Episode> getEpisodeList() {
            // Callers get fresh OnlineEpisode objects instead of the stored episodes, with the
            // date cleared and the media style set to 2.
            List<Episode> episodeList = new ArrayList<>();
            for (int i = 0; i < mEpisodeList.size(); i++) {
                Episode episode = mEpisodeList.get(i);
                OnlineEpisode cloneEpisode = new OnlineEpisode();
                cloneEpisode.setCi(i + 1);//下标从0 变为1
                cloneEpisode.setName(episode.getName());
                cloneEpisode.setId(episode.getId());
                cloneEpisode.setImageUrl(episode.getImageUrl());
                cloneEpisode.setDesc(episode.getDesc());
                cloneEpisode.setDuration(episode.getDuration());
                cloneEpisode.setDate(null);
                cloneEpisode.setMediaStyle(2);
                cloneEpisode.setTargetAdditions(episode.getTargetAdditions());


                episodeList.add(cloneEpisode);
            }
            return episodeList;
        }

        private void loadEpisode(final int ci, final String id, final String title, final String tag, final String cp, final OnUriLoadedListener uriListener) {
            // An empty id shows a toast and returns without calling the listener, so the caller
            // gets neither a URI nor an error.
            if (TextUtils.isEmpty(id)) {
                ToastUtils.getInstance().showToast(R.string.video_id_empty);
                return;
            }
            // For example, id 123 with an empty cp gives the server URL followed by
            // play?id=123&cp=, before the tag parameters are appended.
            String url = NetConfig.getServerUrl() + "play?id=" + id + "&cp=" + cp;

            String calledURL = url + CStrings.appendParamsLP(tag);

            // ref is forwarded only when the extras hold a non-empty value for it.
            if (mExtras != null && !TextUtils.isEmpty(mExtras.get("ref"))) {
                calledURL = calledURL + "&ref=" + mExtras.get("ref");
            }

            // When show_ad is "0", a flag parameter set to 1 is appended.
            if ((mExtras != null) && TextUtils.equals("0", mExtras.get("show_ad"))) {
                calledURL = calledURL + "&iqiyisdk=" + 1;
            }
            final String finalCalledURL = calledURL;


            // Start time for the network report sent from both the failure and the success
            // callback.
            long startTime = System.currentTimeMillis();

            HttpCallback<PlaySource> httpCallback = new HttpCallback<PlaySource>() {
                @Override
                protected void onFail(Call<PlaySource> call, HttpException e) {
                    // A canceled call returns before reporting or notifying, so a request that was
                    // superseded stays silent.
                    if (call.isCanceled()) {
                        return;
                    }
                    FReport.reportNetEnd(call, null, e, startTime);
                    Log.d(TAG, "fail to fetch play source:" + e);
                    LogUtils.e(TAG, "loadEpisode", "calledURL == " + finalCalledURL);

                    RuntimeErrorUtil.printServerError(TAG, id, id, cp, e.toString());

                    if (uriListener != null) {
                        // Code 3000 is also used for an empty response, for no usable play-info
                        // entry and for an invalid app_info.
                        uriListener.onUriLoadError(3000);
                    }
                }

                @Override
                protected void onSuccess(Call<PlaySource> call, Response<PlaySource> response) {
                    FReport.reportNetEnd(call, response, null, startTime);
                    if (response != null && response.body() != null && response.body() instanceof PlaySource) {
                        PlaySource mPlaySource = response.body();
                        Log.d(TAG, "play source:" + mPlaySource);
                        //*****************处理响应结果*****************
                        // 1. 如果mPlaySource.play_info == null  直接return

                        if (mPlaySource.play_info == null) {
                            LogUtils.e(TAG, "loadEpisode", "mPlaySource.play_info == null");
                            LogUtils.e(TAG, "loadEpisode", "calledURL == " + finalCalledURL);

                            onFailure(call, new Throwable("mPlaySource.play_info == null"));
                            return;
                        }

                        // 2. cp不为空时, 选出与cp匹配的播放信息

                        ServerPlayInfo matchInfo = null;
                        ServerPlayInfo info;

                        // Every entry gets the source's id and vid. The loop does not stop at a
                        // match, so the last entry whose cp matches case-insensitively wins.
                        for (int i = 0; i < mPlaySource.play_info.size(); i++) {
                            info = mPlaySource.play_info.get(i);
                            info.id = mPlaySource.id;
                            info.vid = mPlaySource.vid;
                            if (!TextUtils.isEmpty(cp) && cp.equalsIgnoreCase(info.cp)) {
                                matchInfo = info;
                            }
                        }


                        // 3. 没有匹配的, 默认使用第一个
                        if (matchInfo == null && mPlaySource.play_info.size() > 0) {
                            matchInfo = mPlaySource.play_info.get(0);
                            matchInfo.id = mPlaySource.id;
                            matchInfo.vid = mPlaySource.vid;
                        }

                        // 4. 回调加载结果
                        if (uriListener == null) {
                            return;
                        }

                        // matchInfo is still null only when play_info is an empty list.
                        if (matchInfo == null) {
                            uriListener.onUriLoadError(3000);
                            return;
                        }

                        createPlayUri(ci, title, matchInfo, uriListener);
                        //****************处理结果结束*****************
                    } else {

                        LogUtils.e(TAG, "loadEpisode", "response == null");
                        LogUtils.e(TAG, "loadEpisode", "calledURL == " + finalCalledURL);
                        if (uriListener != null) {
                            uriListener.onUriLoadError(3000);
                        }
                    }

                }
            };
            // cancel() runs before loadEpisodeCall is overwritten, so only the newest request is
            // held in that field.
            cancel();
            loadEpisodeCall = ServerAPI.get().loadPlaySource(finalCalledURL);
            loadEpisodeCall.enqueue(httpCallback);
        }

        /**
         * Builds the URI only from a valid app_info. The episode tag and target additions are
         * optional, and a failed lookup for them is logged without stopping the load.
         */
        private void createPlayUri(int ci, String title, ServerPlayInfo info, OnUriLoadedListener uriListener) {
            boolean valid = false;

            try {
                // app_info must serialize to a non-empty JSON object. If it is null or cannot be
                // parsed, valid stays false and the listener gets a load error.
                String appInfoString = info.app_info.toString();
                JSONObject json = new JSONObject(appInfoString);

                if (json.length() > 0) {
                    valid = true;
                }
            } catch (Exception e) {
                LogUtils.catchException(TAG, e);
            }

            if (valid) {
                OnlineUri onlineUri = new OnlineUri(info, ci, title, 1, 3, mExtras);
                onlineUri.setPlayErrorInfo(new PlayErrorInfo(info.banRetryCodes, info.isServerCrash, info.warnInfo, info.target));
                onlineUri.setMiAdFlag(info.fetch_preroll);
                try {
                    final Episode episode = mEpisodeList.get(episode2Index(ci));
                    onlineUri.setVideoTag(episode.getTag());
                    onlineUri.setTargetAdditions(episode.getTargetAdditions());
                } catch (Exception e) {
                    LogUtils.catchException(TAG, e);
                }

                // category and poster go into the URI's extras; SavePlayHistoryTask reads poster
                // from an OnlineUri's extras under the same key.
                onlineUri.getExtra().put("category", info.category);
                onlineUri.getExtra().put("poster", info.poster);

                uriListener.onUriLoaded(ci, onlineUri);
            } else {
                uriListener.onUriLoadError(3000);
            }
        }

        /**
         * Assigns the outer player's field, so later URL building and URI construction use this
         * map.
         */
        public void setExtras(Map<String, String> extras) {
            mExtras = extras;
        }
    }

    /**
     * Drops everything up to and including the first '/': "abc/123" gives "123" and "a/b/c" gives
     * "b/c". Without a '/', indexOf returns -1, the start becomes 0 and the whole id is kept.
     */
    private String getVideoID(String id) {
        return id.substring(id.indexOf('/', 0) + 1);
    }
}
