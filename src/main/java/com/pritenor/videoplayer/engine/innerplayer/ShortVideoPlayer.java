/*
 * Plays a list of short videos as numbered episodes by turning each episode's id into a play uri,
 * either from play data already held in mMedia or from a server request. The inner loader maps
 * 1-based episode numbers to list indexes, picks the play info whose cp matches, and builds an
 * OnlineUri that carries the inline ad times, status and collection name kept on the outer player.
 * Orientation decides which video fragment is created, and changing it rebuilds the view. A resume
 * offset is held in memory between a save that does not finish playback and the next load, and
 * starting another episode clears it.
 */
package com.pritenor.videoplayer.engine.innerplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.common.model.PlaySource;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.PlaySpeedUtil;
import com.pritenor.videoplayer.common.RuntimeErrorUtil;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.api.ServerAPI;
import com.pritenor.videoplayer.main.BaseVideoFragment;
import com.pritenor.videoplayer.recyclervideo.VerticalVideoFragment;
import com.pritenor.videoplayer.statistics.PlayProcess;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Player for short-video lists; its loader reads and writes the outer fields below, so setters
 * such as setInlineExtra and updateVideoData must run before an episode is loaded to take effect.
 */
public class ShortVideoPlayer extends BaseInnerPlayer {
    private PlayHistoryEntry mPlayHistoryEntry;
    private String mCollectionName;
    /**
     * Public so callers can supply preloaded play data; the loader consumes it once and then sets
     * it to null.
     */
    public MediaData.Media mMedia;
    private Map<String, String> mExtras;
    /**
     * Starts at 0, which is neither Configuration.ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE,
     * so the first setVideoOrientation call with either value rebuilds the view.
     */
    private int mVideoOrientation = 0;
    /**
     * Copied into every built uri's extras under "videoStatus".
     */
    private String mVideoStatus = "1";
    private int mInlinePlayPosition = -1;
    private OnVideoSizeChangeListener mOnVideoSizeChangeListener;
    private String mCurrentInlineId;
    private boolean isFromInline;
    /**
     * -1 means no value; a value set by setInlineExtra is passed to the next uri built and then
     * reset, so it reaches one uri at most.
     */
    private int mInlineMidAdTime = -1;
    private int mInlineAfterAdTime = -1;

    /**
     * Single loader instance whose mEpisodeList the outer getters read directly, so it must have
     * data before getEpisodeCi, getEpisodePosition or getVideoObjectAt are used.
     */
    private VerticalVideoUriLoader mVerticalVideoUriLoader = new VerticalVideoUriLoader();

    public interface OnVideoSizeChangeListener {
        void onVideoSizeChange(boolean isPortrait);
    }

    /**
     * Episodes are numbered by ci from 1 upward while mEpisodeList is 0-based; episode2Index does
     * the conversion.
     */
    private class VerticalVideoUriLoader extends UriLoader {
        private static final String TAG = "VerticalVideoUriLoader";

        @Override
        public int getNextEpisode() {
            if (hasNext()) {
                // The next episode is the playing uri's ci plus one, so it relies on ci numbers
                // being consecutive.
                return mPlayingUri.getCi() + 1;
            } else {
                return -1;
            }
        }

        @Override
        public List<Episode> getEpisodeList() {
            //将mEpisodeList items全部转换为OnlineEpisode返回
            List<Episode> tempEpisodeList = new ArrayList<>();
            for (int i = 0; i < mEpisodeList.size(); i++) {
                Episode episode = mEpisodeList.get(i);
                OnlineEpisode onlineEpisode = new OnlineEpisode();
                // ci is assigned from list position, so the third item becomes ci 3 regardless of
                // any ci it already had.
                onlineEpisode.setCi(i + 1);
                onlineEpisode.setName(episode.getName());
                onlineEpisode.setId(episode.getId());
                onlineEpisode.setDate(null);
                onlineEpisode.setImageUrl(episode.getImageUrl());
                onlineEpisode.setDuration(episode.getDuration());
                onlineEpisode.setDesc(episode.getDesc());
                onlineEpisode.setMediaStyle(2);
                onlineEpisode.setTargetAdditions(episode.getTargetAdditions());
                tempEpisodeList.add(onlineEpisode);
            }
            return tempEpisodeList;
        }

        @Override
        public void loadEpisode(int episode, OnUriLoadedListener onUriLoadedListener) {
            //通过episode2Index函数获取在mEpisodeList中的索引
            Episode epi = mEpisodeList.get(episode2Index(episode));
            // The cp comes from the first cps entry of mMedia, or "" when there is none; "" makes
            // getInfo fall back to the first play info.
            String cp = mMedia != null && mMedia.cps.size() > 0 ? mMedia.cps.get(0).realCp : "";
            loadEpisodeData(episode, getVideoID(epi.getId()), epi.getName(), cp, onUriLoadedListener);
            // Runs right after the load is started, not after it finishes, so the saved resume
            // offset is dropped even if loading fails.
            ShortVideoPlayer.this.onPlayEpisode(episode);
        }

        /**
         * Returns the last entry whose cp matches ignoring case, else the first entry, else null
         * when play_info is empty. Example: cp "abc" with entries "x" and "ABC" gives "ABC"; cp ""
         * gives "x".
         */
        private ServerPlayInfo getInfo(PlaySource playSource, String cp) {
            ServerPlayInfo serverPlayInfo = null;
            for (ServerPlayInfo info : playSource.play_info) {
                // Every entry, not just the chosen one, gets the source's id, vid and category
                // fields copied onto it.
                info.id = playSource.id;
                info.vid = playSource.vid;
                info.category = playSource.category;
                info.video_type_new = playSource.video_type_new;
                if (!TextUtils.isEmpty(cp)) {
                    if (cp.equalsIgnoreCase(info.cp)) { // 选择匹配cp的
                        serverPlayInfo = info;
                    }
                }
            }
            if (serverPlayInfo == null && playSource.play_info.size() > 0) { //没有匹配cp取第1个
                serverPlayInfo = playSource.play_info.get(0);
                serverPlayInfo.id = playSource.id;
                serverPlayInfo.vid = playSource.vid;
                serverPlayInfo.category = playSource.category;
                serverPlayInfo.video_type_new = playSource.video_type_new;
            }
            return serverPlayInfo;
        }

        /**
         *
         * @param requestType 1为连接server获取，2为本地获取
         */
        private void reportPlayRequestStart(Episode episode, int requestType, String cp) {
            new PlayProcess.StartBuilder("play_request_start")
                    .setModuleType(PlayReport.ModuleType.ONLINE.name())
                    .setPosition(2)
                    .setPlayType(PlayProcess.getCurrentType())
                    .setRequestType(requestType)
                    .setExt(episode.getTag())
                    .setMediaID(episode.getId())
                    .setPlayCp(cp)
                    .reportEvent();
        }

        /**
         * A null or empty fReportStatus marks the request as successful.
         */
        private void reportPlayRequestEnd(Episode episode, int requestType, String fReportStatus, String errorMsg,
                                          long requestTime, int playType, String cp) {
            new PlayProcess.EndBuilder("play_request_end")
                    .setError(fReportStatus)
                    .setErrorMsg(errorMsg)
                    .setIsSuccess(TextUtils.isEmpty(fReportStatus))
                    .setRequestTime(requestTime)
                    .setModuleType(PlayReport.ModuleType.ONLINE.name())
                    .setPosition(2)
                    .setPlayType(playType)
                    .setRequestType(requestType)
                    .setExt(episode.getTag())
                    .setMediaID(episode.getId())
                    .setPlayCp(cp)
                    .reportEvent();
        }

        /**
         * Resolves play info for episode ci and hands a uri to uriListener, or reports error 3000;
         * an empty id shows a toast and returns without calling the listener at all.
         */
        private void loadEpisodeData(int ci, final String id, final String title, final String cp,
                                     final OnUriLoadedListener uriListener) {
            if (TextUtils.isEmpty(id)) {
                ToastUtils.getInstance().showToast(R.string.video_id_empty);
                return;
            }
            final String url;
            ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta"))
                    .addSteps(5);
            // Looked up before branching so both the local and the network path report against the
            // same episode.
            final Episode curEpisode = mEpisodeList.get(episode2Index(ci));
            // A playSource already in mMedia is used once without a network request. mMedia is
            // cleared on both branches, so the next loadEpisode always goes to the server. If no
            // play info is found here, the listener gets error code 3000.
            if (mMedia != null && mMedia.playSource != null) {
                PlaySpeedUtil.startStep(3);
                // Start and end run back to back so step 3 is still recorded, with zero elapsed
                // time, when no request is made.
                PlaySpeedUtil.endStep(3);//本地无网络请求，直接模拟0ms
                ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta"))
                        .addSteps(6)
                        .endAndReport("normal");
                //本地直接获取播放信息，释放内存，下次不再获取
                ServerPlayInfo info = getInfo(mMedia.playSource, cp);
                if (info != null) {
                    reportPlayRequestStart(curEpisode, 2, cp);
                    reportPlayRequestEnd(curEpisode, 2, null,
                            null, 0, PlayProcess.getCurrentType(), cp);
                    Log.d(TAG, "has load url .");
                    createPlayUri(ci, title, info, uriListener);
                    mMedia = null;
                    return;
                }
                mMedia = null;
                if (uriListener != null) {
                    uriListener.onUriLoadError(3000);
                }
                return;
            }

            // id与网络传递参数名一致
            url = NetConfig.getServerUrl() + "play?id=" + id + "&cp=" + cp;
            // A non-empty "ref" extra is appended, e.g. "...&cp=&ref=home".
            String extraInfo = (mExtras != null && !TextUtils.isEmpty(mExtras.get("ref"))) ?
                    url + "&ref=" + mExtras.get("ref") : url;
            // The extra query flag is added only when extras hold "show_ad" equal to "0".
            final String calledUrl = (mExtras != null && "0".equals(mExtras.get("show_ad"))) ?
                    extraInfo + "&iqiyisdk=1" : extraInfo;
            final long startTime = System.currentTimeMillis();
            final int networkLevel= NetworkUtils.getNetowrkLevel(ShortVideoPlayer.this.mContext);
            reportPlayRequestStart(curEpisode,1, cp);
            final int playType = PlayProcess.getCurrentType();
            HttpCallback loadCallback = new HttpCallback() {
                @Override
                protected void onFail(Call call, HttpException e) {
                    // A cancelled call returns silently: no report and no listener callback.
                    if (call.isCanceled()) {
                        return;
                    }
                    // Elapsed time since the request started, e.g. started at 1000 ms and failed
                    // at 1350 ms gives 350.
                    long time = (startTime > 0) ? (System.currentTimeMillis() - startTime) : 0;
                    PlayReport.reportVideoRequestEnd(id, cp, String.valueOf(networkLevel), false, String.valueOf(time), e.getMessage());
                    //步骤统计，成功上报统计结果，失败重置步骤统计
                    ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta"))
                            .endAndReport("fail_play");
                    FReport.reportNetEnd(call, null, e, startTime);
                    Log.d(TAG, "fail to fetch play source:" + e);
                    LogUtils.e(TAG, "loadEpisode", "calledUrl == " + calledUrl);
                    RuntimeErrorUtil.printServerError(TAG, id, id, cp, e.toString());
                    reportPlayRequestEnd(curEpisode, 1, String.valueOf(e.getErrorType()),
                            e.getString(), System.currentTimeMillis() - startTime, playType, cp);
                    if (uriListener != null) {
                        uriListener.onUriLoadError(3000);
                    }
                    // Inline ad times are cleared on failure so they do not carry over to a later,
                    // unrelated uri.
                    mInlineAfterAdTime = -1;
                    mInlineMidAdTime = -1;
                }

                @Override
                protected void onSuccess(Call call, Response response) {
                    // Ends the timing step begun just before enqueue; the check below may still
                    // route the result to onFail.
                    PlaySpeedUtil.endStep(3);
                    // Each check below sends a different message through onFail, so every bad
                    // response gets the same failure reporting and error 3000 as a network error.
                    if (response == null || response.body() == null) {
                        LogUtils.e(TAG, "loadEpisode", "response == null");
                        LogUtils.e(TAG, "loadEpisode", "calledUrl == " + calledUrl);
                        onFail(call, new HttpException(HttpException.ERROR_UNKNOWN, PlayProcess.RESPONSE_ERROR));
                        return;
                    }
                    if (!(response.body() instanceof PlaySource)) {
                        LogUtils.e(TAG, "loadEpisode", "response data error");
                        LogUtils.e(TAG, "loadEpisode", "calledUrl == " + calledUrl);
                        onFail(call, new HttpException(HttpException.ERROR_UNKNOWN, PlayProcess.RESPONSE_BODY_ERROR));
                        return;
                    }

                    PlaySource playSource = (PlaySource) response.body();
                    Log.d(TAG, "play source:" + playSource);
                    if (playSource.play_info == null) {
                        LogUtils.e(TAG, "loadEpisode", "playSource.play_info == null");
                        LogUtils.e(TAG, "loadEpisode", "calledUrl == " + calledUrl);
                        onFail(call, new HttpException(HttpException.ERROR_UNKNOWN, PlayProcess.RESPONSE_INFO_ERROR));
                        return;
                    }
                    ServerPlayInfo serverPlayInfo = getInfo(playSource, cp);
                    if (serverPlayInfo == null) {
                        LogUtils.e(TAG, "loadEpisode", "serverPlayInfo == null .");
                        onFail(call, new HttpException(HttpException.ERROR_UNKNOWN, PlayProcess.RESPONSE_SERVER_INFO_ERROR));
                        return;
                    }
                    // Success is reported only after a usable play info has been chosen.
                    FReport.reportNetEnd(call, response, null, startTime);
                    //步骤统计，成功上报统计结果，失败重置步骤统计
                    ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta"))
                            .endAndReport("normal");
                    reportPlayRequestEnd(curEpisode, 1, null,
                            null, System.currentTimeMillis() - startTime, playType, cp);

                    createPlayUri(ci, title, serverPlayInfo, uriListener);
                }
            };
            LogUtils.i(TAG, "loadEpisodeData need load url " + calledUrl);
            // Runs before loadEpisodeCall is replaced; if an earlier call ends up cancelled, its
            // onFail returns early as above.
            cancel();
            loadEpisodeCall = ServerAPI.get().loadPlaySource(calledUrl);
            PlaySpeedUtil.startStep(3);
            PlayReport.reportVideoRequestStart(id, cp, String.valueOf(networkLevel));
            loadEpisodeCall.enqueue(loadCallback);
        }

        private void createPlayUri(int episode, String title, ServerPlayInfo serverPlayInfo,
                                   OnUriLoadedListener onUriLoadedListener) {
            boolean hasUri = false;
            // A uri is built only when app_info parses to a JSON object with at least one key. A
            // parse failure counts as no uri, and then the listener gets error code 3000.
            try {
                if (serverPlayInfo != null && serverPlayInfo.app_info != null) {
                    String appInfoStr = serverPlayInfo.app_info.toString();
                    JSONObject app = new JSONObject(appInfoStr);
                    if (app.length() > 0) {
                        hasUri = true;
                    }
                }
            } catch (Exception e) {
            }
            if (hasUri) {
                // Built only when app_info gave a non-empty JSON object.
                OnlineUri uri = new OnlineUri(serverPlayInfo, episode, title, 1, 3, null, mExtras, 0);
                uri.setPlayErrorInfo(new PlayErrorInfo(serverPlayInfo.banRetryCodes, serverPlayInfo.isServerCrash,
                        serverPlayInfo.warnInfo, serverPlayInfo.target));
                uri.useAccountInfo(ShortVideoPlayer.this.getVipInfo());
                uri.setMiAdFlag(serverPlayInfo.fetch_preroll);
                uri.setVideoCategory(serverPlayInfo.category);
                uri.setVideoType(serverPlayInfo.video_type_new);
                uri.setInlineAfterAdTime(mInlineAfterAdTime);
                uri.setInlineMidAdTime(mInlineMidAdTime);
                // Reset right after use so the inline ad times apply only to this first uri.
                mInlineAfterAdTime = -1;
                mInlineMidAdTime = -1;
                // A missing list entry or a failing getter is ignored; the uri is still delivered
                // without tag or target additions.
                try {
                    Episode epi = mEpisodeList.get(episode2Index(episode));
                    uri.setVideoTag(epi.getTag());
                    uri.setTargetAdditions(epi.getTargetAdditions());
                } catch (Exception e) {
                }
                uri.getExtra().put("videoStatus", mVideoStatus);
                uri.getExtra().put("COLLECTION_NAME", mCollectionName);
                uri.getExtra().put("category", serverPlayInfo.category);
                uri.getExtra().put("poster",serverPlayInfo.poster);
                // Stored before the callback so getNextEpisode and getEpisodePosition already see
                // the new ci when the listener runs.
                mPlayingUri = uri;
                onUriLoadedListener.onUriLoaded(mPlayingUri.getCi(), mPlayingUri);
            } else if (onUriLoadedListener != null) {
                onUriLoadedListener.onUriLoadError(3000);
            }
        }

        /**
         * Keeps the text after the first '/': "abc/123" gives "123"; with no '/', indexOf returns
         * -1 and the whole id is kept.
         */
        public String getVideoID(String id) {
            int cursor = id.indexOf('/', 0);
            return id.substring(cursor + 1);
        }

    }

    public ShortVideoPlayer(Activity activity, FrameLayout container) {
        super(activity, container);
        // Starts non-null so the loader's lookups on mExtras work before updateVideoData is
        // called.
        mExtras = new HashMap<>();
    }

    public String getVideoStatus() {
        return mVideoStatus;
    }

    public void setVideoStatus(String status) {
        mVideoStatus = status;
    }

    public int getVideoOrientation() {
        return mVideoOrientation;
    }

    /**
     * True when the requested orientation differs from the one the current fragment was built for.
     */
    public boolean shouldResetFragment(int orientation) {
        return mVideoOrientation != orientation;
    }

    /**
     * Returns false and leaves the view alone when unchanged; otherwise releases the fragment and
     * rebuilds it so createVideoFragment picks the type for the new orientation.
     */
    public boolean setVideoOrientation(int videoOrientation) {
        if (mVideoOrientation == videoOrientation) {
            return false;
        }
        mVideoOrientation = videoOrientation;
        releaseFragment();
        initVideoView();
        return true;
    }

    public String getCollectionName(){
        return mCollectionName;
    }

    public void setCollectionName(String collectionName){
        mCollectionName = collectionName;
    }

    @Override
    public int getEpisodeCi(int episode) {
        // Takes a list index, not a ci; lists with one item also return -1 because the size must
        // exceed 1.
        if (mVerticalVideoUriLoader.mEpisodeList != null
                && mVerticalVideoUriLoader.mEpisodeList.size() > 1
                && episode < mVerticalVideoUriLoader.mEpisodeList.size()
                && episode >= 0) {
            return mVerticalVideoUriLoader.mEpisodeList.get(episode).getCi();
        }
        return -1;
    }

    @Override
    public int getEpisodePosition() {
        if (mVerticalVideoUriLoader.mEpisodeList == null
                || mVerticalVideoUriLoader.mEpisodeList.size() == 0) {
            return -1;
        }
        // Linear search for the item whose ci equals the current ci; -1 when nothing is playing
        // from this list.
        for (int i = 0; i < mVerticalVideoUriLoader.mEpisodeList.size(); i++) {
            if (mVerticalVideoUriLoader.mEpisodeList.get(i).getCi() == getCurrentCi()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public UriLoader getVideoInfoLoader() {
        return mVerticalVideoUriLoader;
    }

    @Override
    public boolean exit4Error() {
        return false;
    }

    @Override
    public boolean exit4Completion() {
        // Drops the in-memory offset so the next load falls back to the base class history.
        mPlayHistoryEntry = null;
        return false;
    }

    @Override
    protected void onSavePlayHistory(PlayHistoryManager historyManager, boolean onComplete) {
        super.onSavePlayHistory(historyManager, onComplete);
        // Only an unfinished play keeps an offset; on completion the entry from a previous save is
        // left as is.
        if (!onComplete && mVideoView != null) {
            mPlayHistoryEntry = new PlayHistoryEntry();
            mPlayHistoryEntry.setOffset(mVideoView.getCurrentPosition());
        }
    }

    @Override
    protected int onLoadPlayHistoryOffset(PlayHistoryManager historyManager) {
        if (mPlayHistoryEntry != null) {
            // An offset equal to the duration means the video had reached its end, so playback
            // restarts at 0.
            if (mPlayHistoryEntry.getOffset() == mPlayHistoryEntry.getDuration()) {
                return 0;
            }
            return mPlayHistoryEntry.getOffset();
        }
        return super.onLoadPlayHistoryOffset(historyManager);
    }

    @Override
    protected void onPlayEpisode(int episode) {
        super.onPlayEpisode(episode);
        // Switching episodes discards the offset saved for the previous one.
        mPlayHistoryEntry = null;
    }

    @Override
    protected BaseVideoFragment createVideoFragment() {
        // Portrait uses the vertical fragment; any other value, including the initial 0, uses the
        // base fragment.
        if (mVideoOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return new VerticalVideoFragment();
        }
        return super.createVideoFragment();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Released on destroy so the listener is not called or held after the activity is gone.
        mOnVideoSizeChangeListener = null;
    }

    /**
     * 读取inline传入的数据
     */
    public void setInlineExtra(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Defaults differ from the field defaults: a bundle without these keys sets the position
        // to 0 and the id to "", while the ad times stay -1.
        mInlinePlayPosition = bundle.getInt("inline_current_position", 0);
        mCurrentInlineId = bundle.getString("inline_id_current", "");
        isFromInline = bundle.getBoolean("inline_goto_detail", false);
        mInlineMidAdTime = bundle.getInt("inline_mid_ad_time", -1);
        mInlineAfterAdTime = bundle.getInt("inline_after_ad_time", -1);
    }

    public int getInlinePlayPosition() {
        return mInlinePlayPosition;
    }

    public String getCurrentInlineId() {
        return mCurrentInlineId;
    }

    public void setCurrentInlineId(String inlineId) {
        mCurrentInlineId = inlineId;
    }

    public boolean isFromInline() {
        return isFromInline;
    }

    public void setFromInline(boolean isFromInline) {
        this.isFromInline = isFromInline;
    }

    public void setInlinePlayPosition(int position) {
        mInlinePlayPosition = position;
    }

    /**
     * 视频大小变化时通知监听
     */
    @Override
    public void onVideoSizeChanged(boolean isVideoPortrait) {
        // Without a listener the size change is ignored.
        if (null != mOnVideoSizeChangeListener) {
            mOnVideoSizeChangeListener.onVideoSizeChange(isVideoPortrait);
        }
    }

    /**
     * 当前视频插件有改变大小的交互需求时设置此监听
     */
    public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener onVideoSizeChangeListener) {
        this.mOnVideoSizeChangeListener = onVideoSizeChangeListener;
    }

    public void updateVideoData(List<Episode> episodeList, Map<String, String> extras) {
        // A null map is replaced, so mExtras is never null after this call.
        if (extras == null) {
            extras = new HashMap<>();
        }
        //不显示广告时offset置0
        if ("0".equals(extras.get("show_ad"))) {
            // This writes into the caller's map when one is given.
            extras.put("offset", "0");
        }
        // The list is set before mExtras and before the no-argument updateVideoData refresh, so
        // that refresh sees both.
        mVerticalVideoUriLoader.setData(episodeList);
        mExtras = extras;
        updateVideoData();
    }

    @Override
    public Object getVideoObjectAt(int position) {
        // position is a list index, not a ci; an index outside the list throws
        // IndexOutOfBoundsException.
        return mVerticalVideoUriLoader.mEpisodeList.get(position);
    }
}
