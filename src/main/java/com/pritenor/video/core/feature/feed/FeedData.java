/*
 * Loads a page's channel list and each channel's feed pages over HTTP, and merges each response
 * into the caller's ChannelEntity. It then reports the result to the activity listener through
 * onUIRefresh with an action key. The channel list is held in mChannelListEntity, which is shared
 * by the network callback, the host-keyed cache in CEntitys and the saved-instance Bundle. Each
 * ChannelEntity's data-ready flag serves as a busy gate, so only one feed request per channel runs
 * at a time. The class also caches each channel's loading image on disk and preloads feed card
 * images through Glide.
 */
package com.pritenor.video.core.feature.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelListEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.card.UICardEmcVideo;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.task.ITaskListener;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FeedData extends CBaseData {
    /**
     * Task keys passed to TaskUtils. The download key is also how mEvent picks out finished
     * loading-image downloads.
     */
    private static final String KEY_DOWNLOAD_LOADING_IMAGE = "KEY_DOWNLOAD_LOADING_IMAGE";
    private static final String KEY_DELETE_LOADING_IMAGE = "KEY_DELETE_LOADING_IMAGE";
    private static final String PARAMS_CHANNEL_LIST = "PARAMS_CHANNEL_LIST";
    /**
     * 8 * 3600 * 1000 = 28,800,000 ms, i.e. eight hours. The first factor is cast to long, so the
     * whole product is computed in long.
     */
    private static final long DURATION_LIMIT_NEW_RECOMMEND_CHANNEL = (long) 8 * 3600 * 1000;
    // 频道列表数据
    private ChannelListEntity mChannelListEntity;
    // 定位数据
    private ChannelEntity mLocationEntity;
    // 当前频道数据
    private ChannelEntity mChannelEntity;
    // 上次拉取推荐频道的时间
    private long mLastRequestNewRecommendChannelTime;

    public FeedData(Context context, IActivityListener activityListener, Intent intent) {
        super(context, activityListener, intent);
    }

    /**
     * Only parses the intent. No request starts here, so the caller must call runChannelList
     * itself.
     */
    public void startData(Intent intent) {
        initEntity(intent);
    }

    /**
     * The string is only checked for emptiness. The list comes from the CEntitys cache under the
     * link host, the same key runChannelList writes. Unlike runChannelList, this method does not
     * guard against a null mLinkEntity.
     */
    public void initChannelListEntity(String data) {
        if (TxtUtils.isEmpty(data)) {
            return;
        }
        mChannelListEntity = CEntitys.getChannelListEntity(mLinkEntity.getHost());
    }

    /**
     * Restores the list written by saveChannelListEntity. A null bundle, a missing entry or a
     * value of another type leaves the current list unchanged.
     */
    public void initChannelListEntity(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Object object = savedInstanceState.getSerializable(PARAMS_CHANNEL_LIST);
            if (object instanceof ChannelListEntity) {
                mChannelListEntity = (ChannelListEntity) object;
            }
        }
    }

    /**
     * Reuses an existing entity and only refreshes its link, so any feed rows already in it are
     * kept.
     */
    public void initChannelEntity() {
        if (mChannelEntity == null) {
            mChannelEntity = new ChannelEntity();
        }
        mChannelEntity.setLink(mLinkEntity.getLink());
    }

    /**
     * Nothing is written when the list is absent, so a later restore keeps whatever the cache
     * lookup gave.
     */
    public void saveChannelListEntity(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (EntityUtils.isNotNull(mChannelListEntity)) {
                savedInstanceState.putSerializable(PARAMS_CHANNEL_LIST, mChannelListEntity);
            }
        }
    }

    public boolean isChannelListEmpty() {
        return null == mChannelListEntity || EntityUtils.isEmpty(mChannelListEntity.getList());
    }

    public void stopData() {
    }

    /**
     * Returns silently when there is no link entity or no "url" parameter. In that case the
     * listener is not notified.
     */
    public void runChannelList() {
        if (null == mLinkEntity) {
            return;
        }
        String url = mLinkEntity.getParams("url");
        if (!TxtUtils.isEmpty(url)) {
            // Dark-mode flag read from shared preferences, defaulting to "0". Every request in
            // this class sends it.
            String mode = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
            final Call<ChannelListEntity> call = CoreApi.get().getChannelFromUrl(getAppendRefUrl(url), mode);
            // Binds the call to the activity lifecycle.
            CallLifecycleManager.attachActivityLifecycle(getContext(), call);
            // Start time passed to CReport.reportNetEnd so the request duration can be reported.
            final long st = System.currentTimeMillis();
            call.enqueue(new HttpCallback<ChannelListEntity>() {
                @Override
                protected void onSuccess(Call<ChannelListEntity> call, Response<ChannelListEntity> response) {
                    CReport.reportNetEnd(call, response, null, st);
                    // The instanceof check also rejects a null body. An empty response therefore
                    // keeps the previous list, yet the listener is still notified below.
                    if (response.body() instanceof ChannelListEntity) {
                        mChannelListEntity = response.body();
                        // 校正当前频道
                        if (null == mChannelListEntity.getList() || mChannelListEntity.getCurrentIndex() >= mChannelListEntity.getList().size()) {
                            mChannelListEntity.setCurrentIndex(0);
                        }
                        // Cached by host, which initChannelListEntity(String) reads back later.
                        CEntitys.setChannelListEntity(mLinkEntity.getHost(), mChannelListEntity);
                        FrameworkPreference.getInstance().setAbTestEid(mChannelListEntity.getEid());
                    }
                    IActivityListener al = getActivityListener();
                    // The listener is looked up on each callback because it may be gone by then.
                    // Success and failure both send KEY_CHANNEL_LIST, so the UI should check
                    // isChannelListEmpty.
                    if (al != null) {
                        al.onUIRefresh("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                    }
                }

                @Override
                protected void onFail(Call<ChannelListEntity> call, HttpException e) {
                    CReport.reportNetEnd(call, null, e, st);
                    IActivityListener al = getActivityListener();
                    if (al != null) {
                        al.onUIRefresh("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                    }
                }
            });
        }
    }

    /**
     * The data-ready flag is cleared before the request and set again in both callbacks, so a call
     * made while a request is pending is ignored. The URL is built in order: needBanners, refresh,
     * page info from the link, then the channel title.
     */
    public void runFeedList(final ChannelEntity entity, final boolean isAtUser) {
        if (entity != null && entity.isDataReady()) {
            // The link entity from CEntitys is used without a null check.
            LinkEntity linkEntity = CEntitys.getLinkEntity(entity.getLink());
            String url = linkEntity.getParams("url");
            if (!TxtUtils.isEmpty(url)) {
                entity.setDataReady(false);
                url = checkIsNewRecommendChannel(entity, url);
                if (isAtUser) {
                    // For example, "/feed?a=1" becomes "/feed?a=1&refresh=1", and "/feed" becomes
                    // "/feed?refresh=1".
                    url = url.contains("?") ? url + "&refresh=1" : url + "?refresh=1";
                }
                String mode = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
                url = PageInfoUtils.getRealUrlWithLink(url, new LinkEntity(entity.getLink()));
                final Call<ChannelEntity> call = CoreApi.get().getFeedFromUrl(getChannelTitleUrl(url, entity.getTitle()), getO2OSession(), mode);
                CallLifecycleManager.attachActivityLifecycle(getContext(), call);
                final long st = System.currentTimeMillis();
                call.enqueue(new HttpCallback<ChannelEntity>() {
                    @Override
                    protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                        CReport.reportNetEnd(call, response, null, st);
                        // The listener is notified inside onFeedListFinished, before the
                        // data-ready flag is restored on the next line.
                        onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", entity, response.body());
                        entity.setDataReady(true);
                        // Runs only on success, so a failed recommend request asks for banners
                        // again next time.
                        updateAboutNewRecommendChannelValue(entity);
                    }

                    @Override
                    protected void onFail(Call<ChannelEntity> call, HttpException e) {
                        CReport.reportNetEnd(call, null, e, st);
                        onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", entity, null);
                        entity.setDataReady(true);
                    }
                });
            }
        }
    }

    /**
     * Initial load without the refresh parameter.
     */
    public void runFeedList(final ChannelEntity entity) {
        runFeedList(entity, false);
    }

    /**
     * Loads the next page from the entity's "next" URL. It needs a non-empty next URL and an idle
     * entity, and it adds neither needBanners nor refresh.
     */
    public void runFeedListMore(final ChannelEntity entity) {
        if (entity != null && !TxtUtils.isEmpty(entity.getNext()) && entity.isDataReady()) {
            entity.setDataReady(false);
            String mode = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
            final Call<ChannelEntity> call = CoreApi.get().getFeedFromUrl(getAppendRefUrl(entity.getNext()), getO2OSession(), mode);
            CallLifecycleManager.attachActivityLifecycle(getContext(), call);
            final long st = System.currentTimeMillis();
            call.enqueue(new HttpCallback<ChannelEntity>() {
                @Override
                protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                    CReport.reportNetEnd(call, response, null, st);
                    onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", entity, response.body());
                    entity.setDataReady(true);
                }

                @Override
                protected void onFail(Call<ChannelEntity> call, HttpException e) {
                    CReport.reportNetEnd(call, null, e, st);
                    onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", entity, null);
                    entity.setDataReady(true);
                }
            });
        }
    }

    /**
     * Returns true when the channel has an image URL or an image list, and false otherwise. A
     * cached file becomes a one-frame AnimationDrawable at once. Otherwise a download starts and
     * mEvent builds the drawable when it finishes. The file name is the MD5 of the URL inside the
     * "loading" cache folder.
     */
    public boolean runDownloadLoadingImage(ChannelEntity channelEntity) {
        if (EntityUtils.isNotNull(channelEntity)) {
            if (!TxtUtils.isEmpty(channelEntity.getImageUrl())) {
                FileEntity ent = new FileEntity(channelEntity.getImageUrl(), CacheUtils.getAppPath("loading"),
                        CipherUtils.MD5(channelEntity.getImageUrl()), "", 0);
                if (FileUtils.existsFile(ent.getFilePath())) {
                    AnimationDrawable animation = new AnimationDrawable();
                    Drawable drawable = ImageUtils.getBitmapDrawable(ent.getFilePath());
                    // One frame shown for 1000 ms.
                    animation.addFrame(drawable, 1000);
                    channelEntity.setLoadingImage(animation);
                    channelEntity.setLoadingImageReady(true);
                } else {
                    if (!FileUtils.existsFile(ent.getFilePath())) {
                        // The channel entity is passed as task data, and mEvent gets it back in
                        // onTaskFinished.
                        TaskUtils.getInstance().runDownloadFileKeeping(KEY_DOWNLOAD_LOADING_IMAGE, ent.getName(), ent, mEvent,
                                channelEntity, null);
                    }
                }
                return true;
            } else if (EntityUtils.isNotEmpty(channelEntity.getImageList())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the whole loading-image folder off the UI thread. Later calls to
     * runDownloadLoadingImage download the images again.
     */
    public void runDeleteLoadingImage() {
        TaskUtils.getInstance().runDoInBackground(KEY_DELETE_LOADING_IMAGE, null, null, new IBackgroundToDo() {

            @Override
            public Object runBackground(String key, Object data, ICancelListener cl, IUIListener ll) {
                FileUtils.deleteDirOrFile(CacheUtils.getAppPath("loading"));
                return null;
            }
        });
    }

    /**
     * KEY_FEED_LIST replaces the old content: it frees the old cards, resets the page to 0, clears
     * the rows and copies the style fields. Any other action increments the page and appends. A
     * null response leaves oldData unchanged, but the listener still receives it.
     */
    public void onFeedListFinished(String action, ChannelEntity oldData, ChannelEntity data) {
        setPageEntityDataState(oldData, data);
        if (EntityUtils.isNotNull(data)) {
            preLoadImage(data);
            if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
                // Cards are freed before the list is cleared, while they can still be reached. The
                // code assumes oldData's list is non-null.
                UICardEmcVideo.destoryChameleon(oldData.getList());
                oldData.setPage(0);
                oldData.getList().clear();
                oldData.setFeedColorItem(data.getFeedColorItem());
                oldData.setBaseStyleEntity(data.getBaseStyleEntity());
                oldData.setPlayInlineType(data.getInlinePlayType());
            } else {
                oldData.setPage(oldData.getPage() + 1);
            }
            // After a replace, an empty response leaves the channel with no rows.
            if (EntityUtils.isNotEmpty(data.getList())) {
                oldData.getList().addAll(data.getList());
            }
        }
        IActivityListener al = getActivityListener();
        if (al != null) {
            al.onUIRefresh(action, 0, oldData);
        }
    }

    public ChannelListEntity getChannelListEntity() {
        return mChannelListEntity;
    }

    /**
     * Returns null for a missing list or an index out of range, e.g. -1 or an index equal to the
     * size.
     */
    public ChannelEntity getChannelEntity(int index) {
        if (null != mChannelListEntity && null != mChannelListEntity.getList() && index >= 0 && index < mChannelListEntity.getList().size()) {
            return mChannelListEntity.getList().get(index);
        }
        return null;
    }

    /**
     * Matches by id rather than by reference and returns the first match. Returns -1 when the
     * entity or its id is empty, or when there is no list.
     */
    public int getChannelIndex(ChannelEntity entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getId()) && null != mChannelListEntity && null != mChannelListEntity.getList()) {
            List<ChannelEntity> channelList = mChannelListEntity.getList();
            int size = channelList.size();
            for (int i = 0; i < size; i++) {
                if (entity.getId().equals(channelList.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same lookup by a bare id, with -1 for an empty id, no list or no match.
     */
    public int getChannelIndex(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        if (null != mChannelListEntity && null != mChannelListEntity.getList()) {
            List<ChannelEntity> channelList = mChannelListEntity.getList();
            int size = channelList.size();
            for (int i = 0; i < size; i++) {
                if (id.equals(channelList.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public ChannelEntity getChannelEntity() {
        return mChannelEntity;
    }

    public ChannelEntity getLocationEntity() {
        return mLocationEntity;
    }

    public void setLocationEntity(ChannelEntity locationEntity) {
        mLocationEntity = locationEntity;
    }

    /**
     * Reacts only to a finished loading-image download. Begin, progress and error are ignored, so
     * a failed download leaves the loading image not ready.
     */
    private ITaskListener mEvent = new ITaskListener() {

        @Override
        public void onTaskBegin(String key, Object data) {
        }

        @Override
        public void onTaskProgress(String key, int progress, Object data) {
        }

        @Override
        public void onTaskFinished(String key, Object data, Object extra) {
            if (KEY_DOWNLOAD_LOADING_IMAGE.equals(key)) {
                if (data instanceof ChannelEntity) {
                    ChannelEntity channelEntity = (ChannelEntity) data;
                    // Rebuilds the same path as runDownloadLoadingImage, so both places must keep
                    // the same folder and MD5 naming.
                    FileEntity ent = new FileEntity(channelEntity.getImageUrl(), CacheUtils.getAppPath("loading"),
                            CipherUtils.MD5(channelEntity.getImageUrl()), "", 0);
                    if (FileUtils.existsFile(ent.getFilePath())) {
                        AnimationDrawable animation = new AnimationDrawable();
                        Drawable drawable = ImageUtils.getBitmapDrawable(ent.getFilePath());
                        animation.addFrame(drawable, 1000);
                        channelEntity.setLoadingImage(animation);
                        channelEntity.setLoadingImageReady(true);
                    }
                }
            }
        }

        @Override
        public void onTaskError(String key, Object data, int error) {
        }
    };

    /**
     * Appends the URL-encoded recommend actions as multi_actions, using "&" when a "?" appears
     * after the first character. For example, "a?b=1" becomes "a?b=1&multi_actions=…". An empty
     * URL returns "".
     */
    public String getO2OSessionUrl(String url) {
        if (TxtUtils.isEmpty(url)) {
            return "";
        }
        String recommends = RecommendUtils.getInstance().getRecommends();
        if (!TxtUtils.isEmpty(recommends)) {
            try {
                url = url + (url.indexOf("?") > 0 ? "&" : "?") + "multi_actions=" + URLEncoder.encode(recommends, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Built fresh for each feed request from RecommendUtils' current recommends. It is sent with
     * both the first-page and next-page requests.
     */
    public RecommendUtils.RecommendSession getO2OSession() {
        RecommendUtils.RecommendSession session = new RecommendUtils.RecommendSession();
        session.multi_actions = TxtUtils.isEmpty(RecommendUtils.getInstance().getRecommends(), "");
        return session;
    }

    /**
     * Stays true until the first successful recommend-channel request.
     */
    private boolean isFirstRequestNewRecommendChannel = true;

    /**
     * Adds needBanners=1 only for the channel with id "recommend.r", and only on its first request
     * or when more than eight hours have passed since the last success. For example, 9 h later the
     * gap is 32,400,000 ms, which exceeds 28,800,000 ms, so banners are requested. Since the last
     * time starts at 0, the time test also passes at first.
     */
    private String checkIsNewRecommendChannel(ChannelEntity entity, String url) {
        long current = System.currentTimeMillis();
        boolean isLimitTimeOut = false;
        if ((current - mLastRequestNewRecommendChannelTime) > DURATION_LIMIT_NEW_RECOMMEND_CHANNEL) {
            isLimitTimeOut = true;
        }
        if (!TextUtils.isEmpty(url) && "recommend.r".equals(entity.getId()) && (isFirstRequestNewRecommendChannel || isLimitTimeOut)) {
            url = url.contains("?") ? url + "&needBanners=1" : url + "?needBanners=1";
        }
        return url;
    }

    /**
     * 推荐频道请求成功后记录请求时间，用于判断是否需要再次拉取banner
     */
    private void updateAboutNewRecommendChannelValue(ChannelEntity entity) {
        if (!"recommend.r".equals(entity.getId())) {
            return;
        }
        isFirstRequestNewRecommendChannel = false;
        mLastRequestNewRecommendChannelTime = System.currentTimeMillis();
    }

    /**
     * Preloads only the first card image of each row, so the visible thumbnails are warm. It stops
     * early for a finishing or destroyed activity because Glide will not start loads for a
     * destroyed activity.
     */
    private void preLoadImage(ChannelEntity entity) {
        Context context = getContext();
        if (EntityUtils.isEmpty(entity.getList()) || null == context) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        for (int i = 0; i < entity.getList().size(); i++) {
            FeedRowEntity row = entity.getList().get(i);
            if (EntityUtils.isEmpty(row.getList())) {
                continue;
            }
            final TinyCardEntity tiny = row.getList().get(0);
            if (!TextUtils.isEmpty(tiny.getImageUrl())) {
                Glide.with(getContext()).load(tiny.getImageUrl()).preload();
            }
        }
    }
}
