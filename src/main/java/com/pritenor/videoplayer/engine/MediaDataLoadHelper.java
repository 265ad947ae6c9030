/*
 * Fetches the media record for a video URL once and shares it with every caller. getMediaInfo
 * answers right away from the stored media, or queues the callback and starts one background
 * request guarded by mIsRequesting. A successful response is checked, given the xigua parameters,
 * and on Wi-Fi may trigger a precache of a stream URL. It is then stored under mLock, and the
 * queued callbacks run on the UI handler. Request start and end events go to PlayProcess unless
 * the entity is marked offline.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.PlaySource;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.videoplayer.framework.api.ServerAPI;
import com.pritenor.videoplayer.statistics.PlayProcess;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

public class MediaDataLoadHelper {
    private MediaData.Media mMedia; // 视频源数据
    /**
     * Callbacks gathered while media is not yet loaded; entries stay after they are notified and
     * are removed only by clear().
     */
    private List<MediaDataCallBack> mMediaCallBacks = new ArrayList<>();
    private final Object mLock = new Object();
    /**
     * Keeps a second getMediaInfo call from starting a parallel request; reset on success, on
     * failure and in clear().
     */
    private AtomicBoolean mIsRequesting = new AtomicBoolean(false);
    /**
     * Set on failure and never reset here, so once true no new request is started.
     */
    private boolean isFail = false;
    private Context mContext;
    private static final String TAG = "MediaDataLoadHelper";

    public MediaDataLoadHelper(Context context) {
        mContext = context;
    }

    /**
     * Writes and reads of mMedia share mLock because the value is set on the IO thread and read
     * from callers' threads.
     */
    private void setMediaData(MediaData.Media media) {
        synchronized (mLock) {
            mMedia = media;
        }
    }

    private MediaData.Media getMediaData() {
        LogUtils.d(TAG, "getMediaData");
        synchronized (mLock) {
            return mMedia;
        }
    }

    /**
     * Starts the request with no callback, so a later getMediaInfo can either receive the stored
     * media or join the request already running.
     */
    public void preLoadMediaInfo(String videoUrl, LinkEntity linkEntity) {
        getMediaInfo(videoUrl, linkEntity, null);
    }

    public void getMediaInfo(final String videoUrl, final LinkEntity entity, final MediaDataCallBack cb) {
        // A null URL returns at once and the callback is never called.
        if (videoUrl == null) {
            return;
        }
        MediaData.Media media = getMediaData();
        if (media == null && !isFail) {
            if (cb != null) {
                mMediaCallBacks.add(cb);
            }
            // A request is already running; the callback just queued is notified when it finishes.
            if (mIsRequesting.get()) {
                return;
            }
            mIsRequesting.set(true);
            LogUtils.d(TAG, "request media : " + videoUrl);

            AsyncTaskUtils.exeIOTask(new Runnable() {
                private HttpCallback<MediaData> httpCallback = new HttpCallback<MediaData>(false) {
                    @Override
                    protected void onSuccess(Call<MediaData> call, Response<MediaData> response) {
                        // A null response, a null body and a body without media each become a
                        // failure carrying its own PlayProcess error code.
                        if (response == null) {
                            onFailure(call, new HttpException(HttpException.ERROR_UNKNOWN,
                                    PlayProcess.RESPONSE_ERROR));
                            return;
                        }
                        if (response.body() == null) {
                            onFailure(call, new HttpException(HttpException.ERROR_UNKNOWN,
                                    PlayProcess.RESPONSE_BODY_ERROR));
                            return;
                        }
                        if (response.body().getMedia() == null) {
                            onFailure(call, new HttpException(HttpException.ERROR_UNKNOWN,
                                    PlayProcess.RESPONSE_INFO_ERROR));
                            return;
                        }
                        LogUtils.d(TAG, "onSuccess .");
                        // The end event is reported as a success before the media is parsed or
                        // stored.
                        reportMdEnd(null);
                        MediaData.Media media = response.body().getMedia();
                        parseXiguaParams(entity, media);
                        // Precaching needs an online entry with a non-empty play_info and a Wi-Fi
                        // connection; isOffline was already set in run() before the request went
                        // out.
                        if (media.playSource != null && EntityUtils.isNotEmpty(media.playSource.play_info) && !isOffline) {
                            if (AndroidUtils.isWifiConnected(MediaDataLoadHelper.this.mContext)) {
                                precache(media.playSource);
                            }
                        }
                        // Media is stored before the in-flight flag is cleared, so a caller
                        // arriving in between finds either the flag or the stored media, never
                        // neither.
                        setMediaData(media);
                        mIsRequesting.set(false);
                        MediaDataLoadHelper.this.onSuccess(media);
                    }

                    @Override
                    protected void onFail(Call<MediaData> call, HttpException e) {
                        LogUtils.d(TAG, "on fail ");
                        // The flag is set here and again in the outer onFail.
                        isFail = true;
                        mIsRequesting.set(false);
                        reportMdEnd(e);
                        MediaDataLoadHelper.this.onFail();
                    }
                };
                // Stays -1 until run() starts; reportMdEnd subtracts it to get the request time.
                long startTime = -1;
                int playType;
                String mediaID;
                boolean isOffline = false;

                @Override
                public void run() {
                    LogUtils.d(TAG, "start request media .");
                    startTime = System.currentTimeMillis();
                    // The entity counts as offline only when its "offline" parameter equals 1; the
                    // default 0 means online.
                    isOffline = 1 ==  entity.getParams("offline", 0);
                    Call<MediaData> call = null;
                    try {
                        reportMdStart();
                        call = ServerAPI.get().getMedia(videoUrl);
                        // The call runs synchronously on the IO thread and its response is handed
                        // to the callback; an IOException goes to onFailure.
                        httpCallback.onResponse(call, call.execute());
                    } catch (IOException e) {
                        httpCallback.onFailure(call, e);
                    }
                }

                // 开始请求md
                private void reportMdStart() {
                    // Offline entries send no start event, and reportMdEnd skips them the same
                    // way.
                    if (isOffline) {
                        return;
                    }
                    playType = PlayProcess.getCurrentType();
                    // playType and mediaID are captured at start so the end event reports the same
                    // values.
                    mediaID = getMediaID(entity);
                    new PlayProcess.StartBuilder("entity_md_request_start")
                            .setModuleType(PlayReport.ModuleType.ONLINE.name()).setPosition(2)
                            .setPlayType(playType).setMediaID(mediaID)
                            .setExt(entity.getString()).reportEvent();
                }

                // md请求结束
                private void reportMdEnd(HttpException e) {
                    if (isOffline) {
                        return;
                    }
                    PlayProcess.EndBuilder builder = new PlayProcess.EndBuilder("entity_md_request_end");
                    builder.setRequestTime(System.currentTimeMillis() - startTime)
                            .setModuleType(PlayReport.ModuleType.ONLINE.name())
                            .setPosition(2)
                            .setPlayType(playType).setMediaID(mediaID)
                            .setExt(entity.getString());
                    // A null exception marks success; otherwise the error type and message from
                    // the exception are attached.
                    if (e == null) {
                        builder.setError(null).setIsSuccess(true);
                    } else {
                        builder.setError(String.valueOf(e.getErrorType()))
                                .setErrorMsg(e.getString())
                                .setIsSuccess(false);
                    }
                    builder.reportEvent();
                }
            });
        } else {
            // Stored media reaches this callback synchronously on the caller's thread, unlike
            // queued callbacks, which are posted to the UI handler.
            if (cb != null) {
                cb.onSuccess(media);
            }
        }
    }

    /**
     * 解析西瓜参数
     *
     * @param linkEntity 参数
     * @param media      源数据
     */
    private void parseXiguaParams(LinkEntity linkEntity, MediaData.Media media) {
        // The xigua_ext parameter is URL-decoded as UTF-8 and parsed by Gson together with the
        // collect count; a decode or parse error is printed and leaves the media unchanged.
        String xiGuaExt = linkEntity.getParams("xigua_ext");
        if (TextUtils.isEmpty(xiGuaExt)) {
            return;
        }
        try {
            MediaData.XiguaExt ext = GlobalGson.get().fromJson(URLDecoder.decode(xiGuaExt, "utf-8"),
                    MediaData.XiguaExt.class);
            String collectCount = linkEntity.getParams("xigua_collect_count");
            media.buildXiguaExt(ext, collectCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored media and isFail are kept, so a later call with a callback can still get the media at
     * once; a request already running still finishes but notifies no one.
     */
    public void clear() {
        if (mMediaCallBacks != null) {
            mMediaCallBacks.clear();
        }
        mIsRequesting.set(false);
        mContext = null;
    }

    public interface MediaDataCallBack {

        void onSuccess(final MediaData.Media media);

        void onFail();
    }

    /**
     * Marks the failure and posts one pass over the queued callbacks to the UI handler.
     */
    private void onFail() {
        isFail = true;
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMediaCallBacks.size(); i++) {
                    mMediaCallBacks.get(i).onFail();
                }
            }
        });
    }

    private void onSuccess(final MediaData.Media media) {
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMediaCallBacks.size(); i++) {
                    mMediaCallBacks.get(i).onSuccess(media);
                }
            }
        });
    }

    /**
     * 获取播放url
     *
     * @param data 视频源数据
     * @return 播放地址
     */
    private String getPlayUrl(PlaySource data) {
        // Reads "url" from the first play_info entry's app_info; returns an empty string when it
        // is missing or reading it throws.
        String url = "";
        if (EntityUtils.isNotEmpty(data.play_info)) {
            try {
                JsonObject object = data.play_info.get(0).app_info;
                if (object != null && object.has("url")) {
                    url = object.get("url").getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 预缓存视频video url
     *
     * @param playSource 播放源
     */
    private void precache(PlaySource playSource) {
        // Only the first play_info entry is used; the caller has already checked that the list is
        // not empty.
        JsonObject appInfo = playSource.play_info.get(0).app_info;
        if (appInfo == null) {
            return;
        }
        String url = null;
        if (appInfo.has("urls")) {
            JsonArray urls = appInfo.getAsJsonArray("urls");
            // The saved resolution setting, 1 when nothing is saved, sets the upper limit for the
            // choice.
            int resolution = VideoDataORM.getSettingIntValue(mContext, "last_video_resolution", 1);
            Map<Integer, String> resolutionList = new HashMap<>();
            int chooseResolution = 0;
            // chooseResolution ends as the highest listed resolution.
            // For example, with urls at 1, 2 and 3 and a saved value of 2, the walk starts at 3,
            // skips it and picks 2. If nothing fits, url stays null and nothing is cached.
            for (JsonElement item : urls) {
                JsonObject itemObject = item.getAsJsonObject();
                int itemResolution = itemObject.get("resolution").getAsInt();
                chooseResolution = Math.max(chooseResolution, itemResolution);
                // Two entries with the same resolution keep the later URL.
                resolutionList.put(itemResolution, itemObject.get("url").getAsString());
            }
            // walk down from the highest listed resolution to the first one allowed by the saved setting
            for (; chooseResolution >= 0; chooseResolution--) {
                if (resolutionList.containsKey(chooseResolution) && chooseResolution <= resolution) {
                    url = resolutionList.get(chooseResolution);
                    break;
                }
            }
            // When nothing matched, the loop ran down to -1, which is the value logged.
            LogUtils.d(TAG, "pre cache resolution : " + chooseResolution + "-----" + resolution);
        } else if (appInfo.has("url")) {
            // Without a "urls" array, the single "url" field is cached whatever the saved
            // resolution.
            url = appInfo.get("url").getAsString();
        }
        if (!TextUtils.isEmpty(url)) {
            VideoCacheManager.getInstance().preCache(url);
        }
    }

    /**
     * 获取视频id
     */
    private String getMediaID(LinkEntity entity) {
        // The "url" parameter is preferred; when it is empty the "id" parameter is returned as is.
        String path = entity.getParams("url");
        if (TextUtils.isEmpty(path)) {
            return entity.getParams("id");
        } else {
            try {
                Uri uri = Uri.parse(path);
                // The encoded path replaces the raw string only when it is non-empty, and a parse
                // error leaves the raw string in place.
                String temp = uri.getEncodedPath();
                path = TextUtils.isEmpty(temp) ? path : temp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For a path such as "entity/abc/xyz" the split gives "entity", "abc", "xyz", and "abc" is
        // returned; a path with a leading slash does not match and is returned whole.
        if (path.startsWith("entity/")) {
            String[] splits = path.split("/");
            if (splits.length > 1) {
                path = splits[1];
            }
        }
        return path;
    }

}
