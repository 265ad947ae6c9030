/*
 * Fetches player ad descriptions (pre-play, mid-play, after-play and corner) from the ad server,
 * returns them as AdBean lists, and turns ad clicks into launches. linkUrlParams builds each
 * request URL and getFrequencyParams adds per-type play-count and mode parameters. The front and
 * corner loads enqueue a Retrofit call and block the caller on the callback's monitor for up to
 * AD_TIME_OUT ms; the callback stores the result in a field and calls notifyAll. The real-time mid
 * and after loads use a blocking execute instead. The stored front response is also what
 * getCornerAd, getMidAd and getAfterAd read, so they return null until a front load has succeeded.
 */
package com.pritenor.videoplayer.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.common.CStrings;
import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.videoplayer.ads.entity.PlayerAdEntity;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.common.PlayerHelper;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.api.AdAPI;
import com.pritenor.videoplayer.ui.controller.pip.PipController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsDelegate {

    private static final String TAG = "AdsDelegate";
    /**
     * Each type string goes into the request path after "emc/" and selects the list that getAdList
     * returns.
     */
    private static final String TYPE_FRONT = "pre_play";
    private static final String TYPE_MID = "mid_play";
    private static final String TYPE_AFTER = "after_play";
    private static final String TYPE_CORNER = "corner";

    /**
     * Codes that getFrequencyParams switches on; each adds its own query parameters.
     */
    private static final int FREQUENCY_PLAY_COUNT = 1;
    private static final int FREQUENCY_PLAY_MODE = 2;
    private static final int FREQUENCY_SWITCH_VIDEO = 3;
    private static final int FREQUENCY_PRE_TIME = 4;
    private static final int FREQUENCY_EXT = 5;
    private static final int FREQUENCY_FROM_PAGE = 6;
    /**
     * Front requests carry all six groups; the mid and after arrays below omit the switch-video
     * (st) and pre-time (pt) groups.
     */
    private static final int[] FRONT_FREQUENCY_ARRAY = new int[]{FREQUENCY_PLAY_COUNT, FREQUENCY_PLAY_MODE,
            FREQUENCY_SWITCH_VIDEO, FREQUENCY_PRE_TIME, FREQUENCY_EXT, FREQUENCY_FROM_PAGE};

    private static final int[] MID_FREQUENCY_ARRAY = new int[]{FREQUENCY_PLAY_COUNT, FREQUENCY_PLAY_MODE,
            FREQUENCY_EXT, FREQUENCY_FROM_PAGE};

    private static final int[] AFTER_FREQUENCY_ARRAY = new int[]{FREQUENCY_PLAY_COUNT, FREQUENCY_PLAY_MODE,
            FREQUENCY_EXT, FREQUENCY_FROM_PAGE};

    /**
     * Upper bound in ms that a front or corner load blocks the calling thread before it cancels
     * the call.
     */
    private static final long AD_TIME_OUT = 4000L;

    /**
     * Held weakly, so the delegate does not keep the context alive; the click, launch and cache
     * paths return early once it is cleared.
     */
    private WeakReference<Context> mContextWrf;

    /**
     * Response of the front request; only loadFrontAdEntity replaces it, and the corner, mid and
     * after getters without a request read from it too.
     */
    private PlayerAdEntity mPlayerAdEntity;
    private PlayerAdEntity mCornerAdEntity; //角标广告

    /**
     * Last uri given to getFrontAd, getCornerAd or getRealCornerAd; after a load it supplies the
     * cp and offline values stamped onto the items.
     */
    private OnlineUri mVideoUrl;
    private PlayerAdEntity mMidAdEntity; //中贴广告
    private PlayerAdEntity mAfterAdEntity; //尾贴广告

    public AdsDelegate(Context mContext) {
        mContextWrf = new WeakReference<>(mContext);
    }

    /**
     * Once any front response is stored, its list is returned directly, even for a different
     * onlineUri; only the first successful call pays for a request.
     */
    public AdBean getFrontAd(OnlineUri onlineUri) {
        mVideoUrl = onlineUri;
        if (mPlayerAdEntity != null) {
            return mPlayerAdEntity.getAdList(TYPE_FRONT);
        }
        // Blocks up to AD_TIME_OUT ms; the field is still null afterwards on failure, an empty or
        // non-1 result, or a timeout.
        loadFrontAdEntity(onlineUri);

        return mPlayerAdEntity == null ? null : mPlayerAdEntity.getAdList(TYPE_FRONT);
    }

    public AdBean getCornerAd(OnlineUri onlineUri) {
        mVideoUrl = onlineUri;
        // Makes no request: the corner list comes from the stored front response.
        return mPlayerAdEntity != null ? mPlayerAdEntity.getAdList(TYPE_CORNER) : null;
    }

    /**
     * 获取角标广告(实时接口)
     */
    public AdBean getRealCornerAd(OnlineUri onlineUri) {
        mVideoUrl = onlineUri;
        // Cleared first so that a timeout with no callback returns null instead of the previous
        // corner ad.
        if (null != mCornerAdEntity) {
            mCornerAdEntity = null;
        }
        loadCornerAdEntity(onlineUri);
        return mCornerAdEntity == null ? null : mCornerAdEntity.getAdList(TYPE_CORNER);
    }

    /**
     * 获取中贴广告
     */
    public AdBean getMidAd(){
        return mPlayerAdEntity == null ? null : mPlayerAdEntity.getAdList(TYPE_MID);
    }

    /**
     *  获取实时可用的中贴广告
     */
    public AdBean getRealMidAdSync(OnlineUri onlineUri) {
       // Runs the request synchronously on the calling thread. The body is kept without checking
       // result or data. On an IOException mMidAdEntity is cleared; on an unsuccessful response it
       // keeps its earlier value, so a previous mid ad can be returned.
       String requestUrl = linkUrlParams(onlineUri, TYPE_MID);
        // Every ad type uses this same API method; the type is carried only in the URL path built
        // above.
        Call<PlayerAdEntity> call = AdAPI.get().loadFrontAdEntity(requestUrl);
        try {
            Response<PlayerAdEntity> response = call.execute();
            if (response != null && response.isSuccessful()) {
                mMidAdEntity = response.body();
                LogUtils.d(TAG, "result : " + String.valueOf(response.body()));
            }
        } catch (IOException e) {
            mMidAdEntity = null;
            e.printStackTrace();
        }
        return mMidAdEntity == null ? null : mMidAdEntity.getAdList(TYPE_MID);
    }

    public AdBean getAfterAd() {
        return mPlayerAdEntity == null ? null : mPlayerAdEntity.getAdList(TYPE_AFTER);
    }

    /**
     * 获取尾贴广告
     */
    public AdBean getRealAfterAdSync(OnlineUri onlineUri) {
       // Same pattern as getRealMidAdSync: the request blocks, and mAfterAdEntity keeps its
       // earlier value when the response is unsuccessful.
       String requestUrl = linkUrlParams(onlineUri, TYPE_AFTER);
        Call<PlayerAdEntity> call = AdAPI.get().loadFrontAdEntity(requestUrl);
        try {
            Response<PlayerAdEntity> response = call.execute();
            if (response != null && response.isSuccessful()) {
                mAfterAdEntity = response.body();
                LogUtils.d(TAG, "result : " + String.valueOf(response.body()));
            }
        } catch (IOException e) {
            mAfterAdEntity = null;
            e.printStackTrace();
        }
        return mAfterAdEntity == null ? null : mAfterAdEntity.getAdList(TYPE_AFTER);
    }

    /**
     * Example: for TYPE_AFTER on a non-inline uri the URL gets the base query, then nvid, then the
     * after frequency groups lc, sc, tc, sc_in, play_mode, ext if present, and fp=dt. Values are
     * appended as they are, without encoding.
     */
    private String linkUrlParams(OnlineUri onlineUri, String adType) {
        StringBuilder builder = new StringBuilder();
        String source = onlineUri.getSource();
        // cp prefers the original source and falls back to source when the original is empty.
        String cp = !TextUtils.isEmpty(onlineUri.getOriginalSource()) ? onlineUri.getOriginalSource() : source;
        int type = -1;
        int[] frequencyArray = null;
        builder.append(NetConfig.getServerUrl());
        builder.append("emc/");
        builder.append(adType);
        builder.append("?vid=")
                .append(onlineUri.getGroupMediaId())
                .append("&viid=")
                .append(onlineUri.getMediaId())
                .append(CStrings.appendParamsLP(onlineUri.getVideoTag()))
                .append("&cp=")
                .append(cp)
                .append("&flag=")
                .append(onlineUri.getMiAdFlag())
                .append("&offline=")
                .append(onlineUri.getOfflineFlag())
                .append("&")
                .append("from_page")
                .append("=")
                .append(PageUtils.getInstance().getCurrentAppPage());
        //增加外露参数
        Map<String, String> extra = onlineUri.getExtra();
        // ref is sent only when the extra map has that key, so a null map simply omits it.
        if (extra != null && extra.containsKey("ref")) {
            builder.append("&")
                    .append("ref")
                    .append("=")
                    .append(extra.get("ref"));
        }
        // nvid is only sent for after-play requests on non-inline playback.
        if (!onlineUri.isInline() && TextUtils.equals(adType, TYPE_AFTER)){
            builder.append("&")
                    .append("nvid")
                    .append("=")
                    .append(onlineUri.getNvid());
        }
        // The duration is added only when PlayerHelper.isXiGua accepts the uri.
        if (PlayerHelper.isXiGua(onlineUri)) {
            builder.append("&")
                    .append("du")
                    .append("=")
                    .append(onlineUri.getDuration());
        }
        // Two steps map the type string to an index and the index to an array; TYPE_CORNER hits
        // default, type stays -1, frequencyArray stays null, and corner requests carry no
        // frequency parameters.
        switch (adType){
            case TYPE_FRONT:
                type = 0;
                break;
            case TYPE_MID:
                type = 1;
                break;
            case TYPE_AFTER:
                type = 2;
                break;
            default:
                break;
        }
        switch (type){
            case 0:
                frequencyArray = FRONT_FREQUENCY_ARRAY;
                break;
            case 1:
                frequencyArray = MID_FREQUENCY_ARRAY;
                break;
            case 2:
                frequencyArray = AFTER_FREQUENCY_ARRAY;
                break;
        }
        if (frequencyArray != null){
            builder.append(getFrequencyParams(frequencyArray, onlineUri));
        }
        LogUtils.d(TAG, builder.toString());
        return builder.toString();
    }

    /**
     * Walks the array in order and appends each group with a leading "&", so the result can be
     * added directly after an existing query. For a non-inline front request it yields lc, sc, tc,
     * sc_in, play_mode, st, pt, ext when present, and fp=dt.
     */
    private String getFrequencyParams(int[] frequencyArray, OnlineUri onlineUri) {
        StringBuilder params = new StringBuilder();
        for (int i = 0, length = frequencyArray.length; i < length; i++) {
            switch (frequencyArray[i]){
                // This one code adds four daily counts; only the long count is read with true as
                // the second argument.
                case FREQUENCY_PLAY_COUNT:
                    params.append("&")
                            .append("lc")
                            .append("=")
                            .append(AdUtils.getTodayPlayCount("long_play_count", true));
                    params.append("&")
                            .append("sc")
                            .append("=")
                            .append(AdUtils.getTodayPlayCount("short_play_count", false));
                    params.append("&")
                            .append("tc")
                            .append("=")
                            .append(AdUtils.getTodayPlayCount("tv_play_count", false));
                    params.append("&")
                            .append("sc_in")
                            .append("=")
                            .append(AdUtils.getTodayPlayCount("inline_short_play_count", false));
                    break;
                case FREQUENCY_PLAY_MODE:
                    params.append("&")
                            .append("play_mode")
                            .append("=")
                            .append(onlineUri.getPlayMode());
                    break;
                case FREQUENCY_SWITCH_VIDEO:
                    // st is -1 when play mode is 1; otherwise the inline or non-inline interval
                    // from AdUtils is sent under the same key.
                    if (onlineUri.isInline()) {
                        params.append("&")
                                .append("st")
                                .append("=")
                                .append(onlineUri.getPlayMode() == 1 ? -1L : AdUtils.getInlineTimeInterval());
                    } else {
                        params.append("&")
                                .append("st")
                                .append("=")
                                .append(onlineUri.getPlayMode() == 1 ? -1L : AdUtils.getTimeInterval());
                    }
                    break;
                case FREQUENCY_PRE_TIME:
                    // Inline playback sends pt_in and other playback sends pt, each read with the
                    // matching flag.
                    if (onlineUri.isInline()) {
                        params.append("&")
                                .append("pt_in")
                                .append("=")
                                .append(AdUtils.getPreTime(true));
                    } else {
                        params.append("&")
                                .append("pt")
                                .append("=")
                                .append(AdUtils.getPreTime(false));
                    }
                    break;
                case FREQUENCY_EXT:
                    Map<String, String> extra = onlineUri.getExtra();
                    if (extra != null && extra.containsKey("ext")) {
                        params.append("&")
                                .append("ext")
                                .append("=")
                                .append(extra.get("ext"));
                    }
                    break;
                // fp is "in" for inline playback and "dt" otherwise.
                case FREQUENCY_FROM_PAGE:
                    params.append("&")
                            .append("fp")
                            .append("=")
                            .append(onlineUri.isInline() ? "in" : "dt");
                    break;
            }
        }
        return params.toString();
    }

    /**
     * Loads the corner description and keeps it only when result is 1 and data is non-empty;
     * otherwise the field is set to null. Inside the anonymous callback, this is the callback
     * itself, so its synchronized blocks use the same monitor the caller waits on.
     */
    private void loadCornerAdEntity(OnlineUri onlineUri) {
        String requestUrl = linkUrlParams(onlineUri, TYPE_CORNER);
        Callback<PlayerAdEntity> callback = new Callback<PlayerAdEntity>() {
            @Override
            public void onResponse(Call<PlayerAdEntity> call, Response<PlayerAdEntity> response) {
                PlayerAdEntity playerAdEntity = response.body();
                if (playerAdEntity != null && playerAdEntity.getResult() == 1 &&
                        playerAdEntity.getData() != null && playerAdEntity.getData().size() > 0) {
                    mCornerAdEntity = playerAdEntity;
                } else {
                    mCornerAdEntity = null;
                }
                synchronized (this) {
                    this.notifyAll();
                }
            }

            @Override
            public void onFailure(Call<PlayerAdEntity> call, Throwable t) {
                LogUtils.d(AdsContainer.TAG, "request fail to fetch corner ad description:" + t);
                mCornerAdEntity = null;
                synchronized (this) {
                    this.notifyAll();
                }
            }
        };
        Call<PlayerAdEntity> call = AdAPI.get().loadFrontAdEntity(requestUrl);
        try {
            // The caller holds the monitor while enqueueing, so even a very fast callback must
            // wait until wait() releases the monitor, and its notifyAll cannot be lost before the
            // wait starts.
            synchronized (callback) {
                call.enqueue(callback);
                // Returns on notifyAll or after 4000 ms, whichever comes first; any exception here
                // is ignored and the method goes on with whatever the field holds.
                callback.wait(AD_TIME_OUT);
            }
        } catch (Exception ignored) {}
        // Stops a request still in flight after a timeout.
        call.cancel();
        // Stamps each corner item with the offline flag of mVideoUrl, which getRealCornerAd set
        // just before this call.
        if (mCornerAdEntity != null && mCornerAdEntity.getCornerAdList() != null) {
            for (PlayerAdItemEntity itemEntity : mCornerAdEntity.getCornerAdList()) {
                itemEntity.setOffline(mVideoUrl.getOfflineFlag());
            }
        }
    }

    /**
     * Same wait/notify handshake as the corner load, plus a network report timed from st. A
     * successful response also starts downloads for items typed "middle_play" and saves the
     * response's pre time by inline flag.
     */
    private void loadFrontAdEntity(OnlineUri onlineUri) {
        String requestUrl = linkUrlParams(onlineUri, TYPE_FRONT);
        final long st = System.currentTimeMillis();
        Callback<PlayerAdEntity> callback = new Callback<PlayerAdEntity>() {
            @Override
            public void onResponse(Call<PlayerAdEntity> call, Response<PlayerAdEntity> response) {
                FReport.reportNetEnd(call, response, null, st);
                PlayerAdEntity playerAdEntity = response.body();
                LogUtils.d(TAG, "onResponse : " + response.body());
                if (playerAdEntity != null && playerAdEntity.getResult() == 1 &&
                        playerAdEntity.getData() != null && playerAdEntity.getData().size() > 0) {
                    mPlayerAdEntity = playerAdEntity;

                    for (PlayerAdItemEntity itemEntity : mPlayerAdEntity.getData()) {
                        // Items whose type is "middle_play" are sent to
                        // AdFrontFloatinglayerDownload as the loop reaches them.
                        if (itemEntity.getEmc_type().equals("middle_play")) {
                            // When the context is gone the download of this item is skipped, and
                            // savePreTime and notifyAll still run below.
                            if (wrfIsEmpty(mContextWrf)) {
                                continue;
                            }
                            AdFrontFloatinglayerDownload.getInstance(mContextWrf.get()).DownLoad(itemEntity);
                        }
                    }
                    AdUtils.savePreTime(playerAdEntity.getPreTime(), onlineUri.isInline());
                } else {
                    mPlayerAdEntity = null;
                }
                synchronized (this) {
                    this.notifyAll();
                }
            }

            @Override
            public void onFailure(Call<PlayerAdEntity> call, Throwable t) {
                FReport.reportNetEnd(call, null, null, st);
                LogUtils.d(AdsContainer.TAG, "request fail to fetch front ad description:" + t);
                mPlayerAdEntity = null;
                synchronized (this) {
                    this.notifyAll();
                }
            }
        };
        Call<PlayerAdEntity> call = AdAPI.get().loadFrontAdEntity(requestUrl);
        try {
            synchronized (callback) {
                call.enqueue(callback);
                callback.wait(AD_TIME_OUT);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // With the context gone, the method returns here, before cancel, cache lookup and
        // stamping.
        if (wrfIsEmpty(mContextWrf)) {
            return;
        }

        call.cancel();
        // Must run before the stamping loop so the swapped video paths are in place in the same
        // stored entity.
        loadCachedAdVideo();
        // Stamps cp from mVideoUrl.getSource(), not from the original source that linkUrlParams
        // prefers, together with the offline flag.
        if (mPlayerAdEntity != null && mPlayerAdEntity.getFrontAdList() != null) {
            for (PlayerAdItemEntity itemEntity : mPlayerAdEntity.getFrontAdList()) {
                itemEntity.setCp(mVideoUrl.getSource());
                itemEntity.setOffline(mVideoUrl.getOfflineFlag());
            }
        }
    }

    /**
     * Order: context and null guards, then the position and 1-second duplicate check, then the
     * click log, then a possible PiP switch, then the launch by host. A position of 0 or less is
     * dropped before logging.
     */
    public void handleClick(PlayerAdItemEntity itemEntity, int position) {
        if (wrfIsEmpty(mContextWrf)) {
            return;
        }
        if (itemEntity == null) {
            return;
        }
        if (!new ValidClickChecker().checkNow(position)) {
            return;
        }

        PlayerAdStatistics.getInstance(mContextWrf.get()).logPlayerAdClick(itemEntity.getEmc_type(), itemEntity, position);
        LinkEntity linkEntity = itemEntity.getTarget();
        if (linkEntity == null) {
            return;
        }
        // Runs before the launch; items whose download type is 1 skip the PiP switch.
        isEnterPipAtOnce(itemEntity);
        // A target whose host is neither "Intenter" nor "Linker" is logged as a click but launches
        // nothing.
        if ("Intenter".equals(linkEntity.getHost())) {
            CommonLauncher.launchIntenterAction(mContextWrf.get(), linkEntity, itemEntity.getTarget_addition());
        } else if ("Linker".equals(linkEntity.getHost())) {
            CommonLauncher.launchLinkerAction(mContextWrf.get(), linkEntity, itemEntity.getTarget_addition());
        }
    }

    /**
     * Despite its name it returns nothing and performs the switch itself: it requests PiP with
     * code 7 unless the download type is 1.
     */
    private void isEnterPipAtOnce(PlayerAdItemEntity itemEntity) {
        LogUtils.d(TAG, "isEnterPipAtOnce：" + itemEntity.getDownloadType());
        if (itemEntity.getDownloadType() == 1) return;
        PipController.remoteEnterPip(7);
    }

    public void handleAdMiddleClick(final PlayerAdItemEntity itemEntity, boolean inline) {
        if (wrfIsEmpty(mContextWrf)) {
            return;
        }

        if (itemEntity == null) {
            return;
        }
        // Passes a fixed position of 1, so only the shared 1-second duplicate check can reject
        // this click.
        if (!new ValidClickChecker().checkNow(1)) {
            return;
        }
        PlayerAdStatistics.getInstance(mContextWrf.get()).logPlayerMiddleAdClick(itemEntity, inline);
        LinkEntity linkEntity = itemEntity.getTarget();
        if (linkEntity == null) {
            return;
        }

        if ("Intenter".equals(linkEntity.getHost())) {
            CommonLauncher.launchIntenterAction(mContextWrf.get(), linkEntity, itemEntity.getTarget_addition());
        } else if ("Linker".equals(linkEntity.getHost())) {
            CommonLauncher.launchLinkerAction(mContextWrf.get(), linkEntity, itemEntity.getTarget_addition());
        }
    }

    /**
     * Opens the item's detail_url in a browser and logs it as a front-ad session; a missing or
     * empty URL does nothing.
     */
    public void handlePlayAdVideo(PlayerAdItemEntity itemEntity, int position) {
        if (itemEntity == null || TextUtils.isEmpty(itemEntity.getDetail_url())) {
            return;
        }
        if (wrfIsEmpty(mContextWrf)) {
            return;
        }

        PlayerAdStatistics.getInstance(mContextWrf.get()).logPlayerAdInNewSession(TYPE_FRONT, itemEntity, position);
        CommonLauncher.launchUrlUseBrowser(mContextWrf.get(), itemEntity.getDetail_url());
    }

    /**
     * For each front item with video material, looks up a local copy by its URL; a hit replaces
     * video_url with the absolute file path and marks the item cached, and a miss keeps the URL
     * and marks it not cached.
     */
    private void loadCachedAdVideo() {
        if (wrfIsEmpty(mContextWrf)) {
            return;
        }

        if (mPlayerAdEntity == null) {
            return;
        }

        LocalAdCache adCache = LocalAdCache.getInstance(mContextWrf.get());
        List<PlayerAdItemEntity> frontList = mPlayerAdEntity.getFrontAdList();
        if (frontList != null) {
            for (PlayerAdItemEntity adItemEntity : frontList) {
                if (adItemEntity.materialIsVideo()) {
                    String cachedPath = adCache.findCachedAdVideo(adItemEntity.getVideo_url());
                    adItemEntity.setCachedMaterial(!TextUtils.isEmpty(cachedPath));
                    adItemEntity.setVideo_url(TextUtils.isEmpty(cachedPath) ? adItemEntity.getVideo_url() : cachedPath);
                }
            }
        }
    }

    /**
     * True when the reference itself is null or its referent has been cleared.
     */
    private boolean wrfIsEmpty(WeakReference weakReference) {
        return weakReference == null || weakReference.get() == null;
    }

    /**
     * A new checker is built for every click, which works because the last click time is static
     * and shared by all instances and delegates.
     */
    public static class ValidClickChecker{

        /**
         * Starts at 0, so the first click always passes the time check.
         */
        static long mLastClickTime = 0;

        public boolean checkNow(long position){
            if(position <= 0){
                return false;
            }

            if(isDuplicated()){
                return false; // duplicated click time.
            }

            return true;
        }

        private boolean isDuplicated(){
            long now = System.currentTimeMillis();
            // Example: a click at t=1000 passes and is stored; t=1500 is rejected without
            // updating; t=2100 passes because 1100 ms have gone by since 1000.
            if(now - mLastClickTime < 1000L){
                LogUtils.d(TAG, "ValidClickChecker.isDuplicated is true");
                return true;
            }else{
                mLastClickTime = now;
                LogUtils.d(TAG, "ValidClickChecker.isDuplicated is false");
                return false;
            }
        }
    }
}
