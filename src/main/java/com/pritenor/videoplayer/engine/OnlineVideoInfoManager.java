/*
 * Resolves the episodes of one online media item into playable OnlineUri objects and reports them
 * through the inherited OnUriLoadedListener. Loading by ci either builds an offline URI at once or
 * sends an asynchronous play request for the cp held in mSource. The response is cached in
 * mPlaySource and turned into a URI by onEpisodeReady. retryOtherSource walks the episode's cp
 * list, skipping entries recorded in mTriedSourcesOnCurrentEpisode. switchCp rebuilds a URI from
 * the cached response without a new request. Next and previous navigation returns ci values and,
 * for payable episodes and users who are not VIP, steers to a clip episode.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.CStrings;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.common.model.PlaySource;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.bss.BssRootBase;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.videoplayer.PlaySpeedUtil;
import com.pritenor.videoplayer.common.PlayerHelper;
import com.pritenor.videoplayer.common.RuntimeErrorUtil;
import com.pritenor.videoplayer.engine.model.AccountAuthInfo;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.OfflineMediaApi;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.framework.api.ServerAPI;
import com.pritenor.videoplayer.main.IAutoSwitchSourceListener;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频信息管理接口，支持在线播放
 */
public class OnlineVideoInfoManager extends UriLoader {
    private static final String TAG = "OnlineVideoInfoManager";

    private final Context mContext;

    // 在当前集，已经试过的播放源
    private List<String> mTriedSourcesOnCurrentEpisode = new ArrayList<>();

    private final String mMediaId;

    /**
     * The cp used for the next request. retryOtherSource and switchCp change it, and so does each
     * successful onEpisodeReady, which takes the cp from the returned play info.
     */
    public String mSource;
    /**
     * The last URI built by onEpisodeReady or switchCp.
     */
    public OnlineUri mOnlineUri = null;

    private AccountAuthInfo mAuthInfo = null;

    /**
     * 选集控件的样式
     */
    private final int mMediaSetStyle;
    // 设置额外参数
    private Map<String, String> mMediaExtras = Collections.emptyMap();

    protected boolean mIsTvLoader = false;

    /**
     * mCurEpisode, mPlaySource and mCurrentResolution keep the last loaded state so switchCp can
     * build a URI for another cp without a new request. mPlaySource is overwritten on every
     * uncancelled response, even one with a null body.
     */
    private OnlineEpisode mCurEpisode;
    private PlaySource mPlaySource;
    private int mCurrentResolution;

    /**
     * Only the application context is kept, so the manager does not hold on to an Activity. The
     * episodes are copied into the inherited list. Extras may be null; the request and retry paths
     * both check for that.
     */
    public OnlineVideoInfoManager(Context ctx, String mediaId, String source, int setStyle, List<? extends Episode> episodes, Map<String, String> extras) {
        mContext = ctx.getApplicationContext();
        mSource = source;
        mMediaId = mediaId;
        mMediaSetStyle = setStyle;
        if (episodes != null) {
            mEpisodeList.addAll(episodes);
        }
        mMediaExtras = extras;
    }

    public void setVipInfo(AccountAuthInfo info) {
        mAuthInfo = info;
    }

    public AccountAuthInfo getVipInfo() {
        return mAuthInfo;
    }

    @Override
    public void loadEpisode(int ci, final OnUriLoadedListener listener) {
        if (listener == null) {
            return;
        }

        mUriLoadListener = listener;

        //选第N集时，把已尝试的播放源置空
        mTriedSourcesOnCurrentEpisode.clear();

        // An unknown ci is reported to the listener as ERROR_NO_EPISODE instead of throwing. The
        // cast below assumes the list holds only OnlineEpisode objects.
        final Episode episode = findEpisodeByCi(ci);
        if (episode == null) {
            mUriLoadListener.onUriLoadError(ERROR_NO_EPISODE);
            return;
        }

        OnlineEpisode onlineEpisode = (OnlineEpisode) episode;

        // Offline episodes are built locally and delivered before this method returns. Online ones
        // go through the asynchronous request with the current cp.
        if (onlineEpisode.isOffline()) {
            OnlineUri onlineUri = buildOfflineUri(onlineEpisode, mAuthInfo);
            mUriLoadListener.onUriLoaded(episode.getCi(), onlineUri);

        } else {
            loadEpisode(mSource, onlineEpisode);
        }
    }

    /**
     * Swaps the listener and resets the tried-cp list without starting a load. A null listener
     * leaves both untouched.
     */
    public void setUriLoadListener(OnUriLoadedListener listener) {
        if (listener == null) {
            return;
        }

        mUriLoadListener = listener;
        //选第N集时，把已尝试的播放源置空
        mTriedSourcesOnCurrentEpisode.clear();
    }

    /**
     * Moves to the first cp in the episode's cps list that has not been tried and requests it,
     * returning true only when such a cp was found and a load started. Example: cps [a, b, c] with
     * mSource a and nothing tried adds a, picks b, records b and loads b. The next call picks c,
     * and the call after that finds nothing and returns false.
     */
    public boolean retryOtherSource(int ci, OnUriLoadedListener listener) {
        if (listener == null) {
            return false;
        }

        mUriLoadListener = listener;

        // The listener has already been replaced even when this returns false.
        final OnlineEpisode episode = findEpisodeByCi(ci);
        if (episode == null) {
            return false;
        }

        // The cp that just failed counts as tried, so the scan below skips it.
        if (!mTriedSourcesOnCurrentEpisode.contains(mSource)) {
            mTriedSourcesOnCurrentEpisode.add(mSource);
        }

        String lastSource = mSource;
        //TODO 这里确认下cps是什么含义？
        List<String> names = episode.getCps();
        for (String tmpSource : names) {
            if (!mTriedSourcesOnCurrentEpisode.contains(tmpSource)) {
                mSource = tmpSource;
                break;
            }
        }

        // If mSource still equals lastSource, every cp in the list was already tried.
        if (!TextUtils.isEmpty(mSource) && !mSource.equals(lastSource)) {
            if (!mTriedSourcesOnCurrentEpisode.contains(mSource)) {
                mTriedSourcesOnCurrentEpisode.add(mSource);
            }

            if (mListenerWeakReference != null) {
                IAutoSwitchSourceListener iAutoSwitchSourceListener = mListenerWeakReference.get();
                if (iAutoSwitchSourceListener != null) {
                    iAutoSwitchSourceListener.onSwitchSourceListener(mSource);
                }
            }
            Log.d(TAG, "try source:" + mSource);

            // The extras are copied into a fresh HashMap before the write, because the field may
            // hold Collections.emptyMap, which rejects put, or the caller's own map. Retries then
            // send the request with has_cp_ad set to 0.
            mMediaExtras = mMediaExtras == null ? new HashMap<String, String>() : new HashMap<>(mMediaExtras);
            mMediaExtras.put("has_cp_ad", "0");
            loadEpisode(mSource, episode);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a URI for another cp from the play info of the last response, with no network request
     * and no listener callback. It returns null when the cp is empty or equals the current one
     * ignoring case, when no response or episode is cached, or when the cached play_info has no
     * entry for that cp. Otherwise mSource moves to the new cp, and the current resolution and
     * extras are reused.
     */
    public BaseUri switchCp(MediaData.CP mediaSource) {
        if (TextUtils.isEmpty(mediaSource.cp) || mediaSource.cp.equalsIgnoreCase(mSource)) {
            return null;
        }

        if (mPlaySource == null || mPlaySource.play_info == null || mCurEpisode == null) {
            return null;
        }

        ServerPlayInfo targetServerPlayInfo = null;
        for (ServerPlayInfo playInfo : mPlaySource.play_info) {
            if (mediaSource.cp.equalsIgnoreCase(playInfo.cp)) {
                targetServerPlayInfo = playInfo;
                break;
            }
        }

        if (targetServerPlayInfo == null) {
            return null;
        }
        mSource = mediaSource.cp;
        mOnlineUri = buildOnlineUri(targetServerPlayInfo, mCurEpisode, mCurrentResolution, mMediaExtras);
        mOnlineUri.setVideoCategory(mPlaySource.category);
        mOnlineUri.setVideoType(mPlaySource.video_type_new);
        return mOnlineUri;
    }

    /**
     * 当前剧集的源是否还有试用的可能性
     */
    public boolean haveNextSource(int ci) {
        // Runs the same scan as retryOtherSource without changing mSource or loading anything,
        // though it still records the current cp as tried. Returns true when the cps list holds an
        // untried cp other than the current one.
        final OnlineEpisode episode = findEpisodeByCi(ci);
        if (episode == null) {
            return false;
        }
        if (!mTriedSourcesOnCurrentEpisode.contains(mSource)) {
            mTriedSourcesOnCurrentEpisode.add(mSource);
        }

        String tmp = mSource;
        List<String> names = episode.getCps();
        for (String tmpSource : names) {
            if (!mTriedSourcesOnCurrentEpisode.contains(tmpSource)) {
                tmp = tmpSource;
                break;
            }
        }

        return !tmp.equals(mSource);

    }

    public boolean getIsTvLoader() {
        return mIsTvLoader;
    }

    /**
     * Unlike the base class, which returns a list index, this returns the ci of the following
     * episode, or -1 at the end of the list or on any exception. If the next episode is payable
     * and neither VIP check passes, the first clip episode at or after that position is returned
     * instead, falling back to the payable one if there is none. Example: with [ci 1 free, ci 2
     * payable, ci 3 clip] while ci 1 plays, a non-VIP user gets ci 3 and a VIP user gets ci 2.
     */
    @Override
    public int getNextEpisode() {
        try {
            if (!hasNext()) {
                return -1;
            }

            int ci = mPlayingUri.getCi();
            for (int i = 0; i < mEpisodeList.size(); ++i) {
                if (mEpisodeList.get(i).getCi() == ci) {
                    if (i >= mEpisodeList.size() - 1) {
                        return -1;
                    }

                    Episode episode = mEpisodeList.get(i + 1);
                    //如果是付费音频
                    if (episode.isPayable()) {
                        //老接口也有可能会检测成vip用户,多做一次检测,如果是vip用户,正常返回
                        if (BssRootBase.getInstance().isVipUser || NewBossManager.getInstance().isVipUser()) {
                            return episode.getCi();

                        } else {//用户不是vip,返回试听的音频
                            int cipos = getClipTypeIndex(i + 1);

                            if (cipos == -1) {
                                return episode.getCi();
                            } else {
                                return mEpisodeList.get(cipos).getCi();
                            }
                        }
                    } else {
                        //不是付费音频,直接正常返回
                        return episode.getCi();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Mirrors getNextEpisode but returns the ci of the preceding episode. For a payable previous
     * episode and a non-VIP user, the clip search starts at that position and runs forward, so its
     * result can be the current episode or one after it.
     */
    @Override
    public int getPreviousEpisode() {
        try {
            if (!hasPrevious()) {
                return -1;
            }

            int ci = mPlayingUri.getCi();
            for (int i = 0; i < mEpisodeList.size(); ++i) {
                if (mEpisodeList.get(i).getCi() == ci && i > 0) {
                    Episode episode = mEpisodeList.get(i - 1);
                    //如果是付费音频
                    if (episode.isPayable()) {
                        //老接口也有可能会检测成vip用户,多做一次检测,如果是vip用户,正常返回
                        if (BssRootBase.getInstance().isVipUser || NewBossManager.getInstance().isVipUser()) {
                            return episode.getCi();

                        } else {//用户不是vip,返回试听的音频
                            int cipos = getClipTypeIndex(i - 1);

                            if (cipos == -1) {
                                return episode.getCi();
                            } else {
                                return mEpisodeList.get(cipos).getCi();
                            }
                        }
                    } else {
                        //不是付费音频,直接正常返回
                        return episode.getCi();
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 从指定位置往后查找第一个clip类型的剧集,返回其索引,没有则返回-1
     */
    private int getClipTypeIndex(int firstNoPayableAudioIndex) {
        // Null entries are skipped, the type is compared ignoring case, and the start index itself
        // is included in the search.
        for (int i = firstNoPayableAudioIndex; mEpisodeList != null
                && i < mEpisodeList.size(); i++) {
            if (mEpisodeList.get(i) != null
                    && "type_clip".equalsIgnoreCase(mEpisodeList.get(i)
                    .getEpisodeType())) {
                //是clip类型,直接放回它的索引位置
                return i;
            }
        }

        return -1;
    }


    /**
     * Linear search that returns the first episode with this ci, or null if none matches.
     */
    public OnlineEpisode findEpisodeByCi(int ci) {
        for (Episode episode : mEpisodeList) {
            if (episode.getCi() == ci) {
                return (OnlineEpisode) episode;
            }
        }

        return null;
    }

    /**
     * Final step of an online load. A null info reports error 3000; otherwise the URI is built and
     * delivered with the episode's ci. The resolution of the URI currently playing carries over to
     * the new URI, with 1 as the default when nothing online is playing.
     */
    private void onEpisodeReady(ServerPlayInfo info, OnlineEpisode episode) {
        boolean error = true;

        if (info != null) {
            mCurEpisode = episode;
            if (mPlayingUri != null && mPlayingUri instanceof OnlineUri) {
                mCurrentResolution = ((OnlineUri) mPlayingUri).getResolution();
            } else {
                mCurrentResolution = 1;
            }
            mOnlineUri = buildOnlineUri(info, episode, mCurrentResolution, mMediaExtras);
            mOnlineUri.setMiAdFlag(info.fetch_preroll);
            mOnlineUri.setVideoCategory(info.category);
            mOnlineUri.setVideoType(info.video_type_new);

            // 生成playErrorInfo
            PlayErrorInfo playErrorInfo = new PlayErrorInfo(info.banRetryCodes, info.isServerCrash, info.warnInfo, info.target);
            mOnlineUri.setPlayErrorInfo(playErrorInfo);

            // mSource takes the cp from the response, which may differ from the one requested, so
            // later retries count from there.
            mSource = info.cp;
            error = false;
        }

        // Without a listener the result is not delivered, but the URI and cached state are still
        // updated.
        if (mUriLoadListener != null) {
            if (error) {
                mUriLoadListener.onUriLoadError(3000);
            } else {
                mUriLoadListener.onUriLoaded(episode.getCi(), mOnlineUri);
            }
        }
    }

    /**
     * Delegates to OfflineMediaApi with the current cp.
     */
    private OnlineUri buildOfflineUri(OnlineEpisode episode, AccountAuthInfo authInfo) {
        return OfflineMediaApi.buildOfflineUri(mContext, episode, authInfo, mSource);
    }

    /**
     * Wraps the play info in an OnlineUri with a fixed position of 1 and copies the episode's tag,
     * type and target additions. Account info is attached only when setVipInfo has supplied it.
     */
    private OnlineUri buildOnlineUri(ServerPlayInfo info, OnlineEpisode episode, int resolution, Map<String, String> extras) {
        String name = episode.getName();

        final int position = 1;

        OnlineUri onlineUri = new OnlineUri(info
                , episode.getCi()
                , name
                , resolution
                , episode.getMediaStyle()
                , null
                , extras
                , position);
        onlineUri.setVideoTag(episode.getTag());
        onlineUri.setMiAdFlag(info.fetch_preroll);
        onlineUri.setEpisodeType(episode.getEpisodeType());
        onlineUri.setTargetAdditions(episode.getTargetAdditions());

        if (mAuthInfo != null) {
            onlineUri.useAccountInfo(mAuthInfo);
        }

        return onlineUri;
    }

    /**
     * Requests play info for one episode from the given cp and finishes through onEpisodeReady.
     * The URL carries id and cp, the tag parameters, and optionally ref, pfrom and the cp-specific
     * openid; only openid is URL-encoded.
     */
    protected void loadEpisode(final String source, final OnlineEpisode episode) {
        final String url = NetConfig.getServerUrl() + "play?id=" + episode.getId() + "&cp=" + source;
        String playUrl = url + CStrings.appendParamsLP(episode.getTag());

        if (mMediaExtras != null) {
            if (!TextUtils.isEmpty(mMediaExtras.get("ref"))) {
                playUrl += ("&" + "ref=" + mMediaExtras.get("ref"));
            }

            if (!TextUtils.isEmpty(mMediaExtras.get("pfrom"))) {
                playUrl += ("&" + "pfrom=" + mMediaExtras.get("pfrom"));
            }
        }

        if (mAuthInfo != null && !TextUtils.isEmpty(mAuthInfo.getOpenId(source))) {
            playUrl += ("&openid=" + URLEncoder.encode(mAuthInfo.getOpenId(source)));
        }

        LogUtils.d(TAG, "play Url:" + playUrl);

        // Cancels an earlier call before it is replaced.
        cancel();

        // Step 3 ends only on a response with usable play info. In the shared meta statistics,
        // step 5 marks the request start and step 6 marks success.
        PlaySpeedUtil.startStep(3);
        final FReport.MetaLossStatics metaLossStatics = (FReport.MetaLossStatics) GlobalValueUtil.getValue("meta");
        if (metaLossStatics != null) {
            metaLossStatics.addSteps(5);
        }

        // The new call is stored in the inherited field so cancel() can stop it. Its callbacks
        // return early once it is cancelled, so only the newest request reaches the listener.
        loadEpisodeCall = ServerAPI.get().loadPlaySource(playUrl);

        // startTime and netType are captured once, so both callbacks report the same start time
        // and network level.
        final long startTime = System.currentTimeMillis();
        final int netType = NetworkUtils.getNetowrkLevel(mContext);
        PlayReport.reportVideoRequestStart(episode.getId(), source, String.valueOf(netType));

        loadEpisodeCall.enqueue(new Callback<PlaySource>() {
            @Override
            public void onResponse(Call<PlaySource> call, Response<PlaySource> response) {
                if (call.isCanceled()) {
                    return;
                }
                FReport.reportNetEnd(call, response, null, startTime);

                // The body is cached even when it is null or incomplete. Those cases are routed to
                // onFailure below, so they are reported and fail the same way as network errors.
                mPlaySource = response.body();

                if (mPlaySource == null) {
                    onFailure(call, new Throwable("mPlaySource == null"));
                    return;
                }

                if (mPlaySource.play_info == null) {
                    onFailure(call, new Throwable("mPlaySource.play_info == null"));
                    return;
                }

                //复制mPlaySource的一些属性过去
                for (ServerPlayInfo info : mPlaySource.play_info) {
                    info.id = mPlaySource.id;
                    info.vid = mPlaySource.vid;
                    info.category = mPlaySource.category;
                    info.video_type_new = mPlaySource.video_type_new;
                }

                ServerPlayInfo info = null;
                // The first entry is the one played. An empty list reports error 3000 directly.
                if (mPlaySource.play_info.size() > 0) {
                    info = mPlaySource.play_info.get(0);

                    info.id = mPlaySource.id;
                    info.vid = mPlaySource.vid;
                    info.category = mPlaySource.category;
                    info.video_type_new = mPlaySource.video_type_new;
                }

                if (info == null) {
                    mUriLoadListener.onUriLoadError(3000);
                } else {
                    // The listener is told which cp is actually being served before the URI is
                    // delivered.
                    if (mListenerWeakReference != null) {
                        IAutoSwitchSourceListener iAutoSwitchSourceListener = mListenerWeakReference.get();
                        if (iAutoSwitchSourceListener != null) {
                            iAutoSwitchSourceListener.onSwitchSourceListener(info.cp);
                        }
                    }
                    PlaySpeedUtil.endStep(3);
                    if (metaLossStatics != null)
                        metaLossStatics.addSteps(6).endAndReport("normal");
                    // An HTML5 source is still delivered to the listener, but it is recorded as an
                    // API server error and reported as a failed request.
                    if (!PlayerHelper.isHtml5Source(info)) {
                        onEpisodeReady(info, episode);
                        long timeElapsed = 0;
                        // A non-positive startTime leaves the elapsed time at 0.
                        if (startTime > 0)
                            timeElapsed = System.currentTimeMillis() - startTime;
                        PlayReport.reportVideoRequestEnd(episode.getId(), source, String.valueOf(netType), true,
                                String.valueOf(timeElapsed), null);
                    } else {
                        Log.w(TAG, "Responsed playEpisode source is invalid");
                        onEpisodeReady(info, episode);
                        Statistics.recordApiServerError(mContext, source, episode.getId(), "bad playEpisode source.", "");

                        long timeElapsed = 0;
                        if (startTime > 0)
                            timeElapsed = System.currentTimeMillis() - startTime;
                        PlayReport.reportVideoRequestEnd(episode.getId(), source, String.valueOf(netType), false,
                                String.valueOf(timeElapsed), "bad playEpisode source.");
                    }
                }
            }

            @Override
            public void onFailure(Call<PlaySource> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                long timeElapsed = 0;
                if (startTime > 0)
                    timeElapsed = System.currentTimeMillis() - startTime;
                PlayReport.reportVideoRequestEnd(episode.getId(), source, String.valueOf(netType), false,
                        String.valueOf(timeElapsed), t.getMessage());

                FReport.reportNetEnd(call, null, null, startTime);

                if (metaLossStatics != null) {
                    metaLossStatics.endAndReport("fail_play");
                }
                RuntimeErrorUtil.printServerError(TAG, episode.getGroupMediaId(), episode.getId(), source, t.toString());

                onEpisodeReady(null, episode);

                String type = "";
                if (t instanceof HttpException) {
                    type = String.valueOf(((HttpException) t).getErrorType());
                }

                Statistics.recordApiServerError(mContext, source, episode.getId(), t.toString(), type);
            }
        });
    }
}
