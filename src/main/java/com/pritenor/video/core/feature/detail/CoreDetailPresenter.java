/*
 * Drives a video detail screen: it fetches the rows of the detail page and, as a separate request,
 * the playable media info, then pushes both to a view once each has arrived. The two requests run
 * independently and share mDetail and mMedia. Whichever finishes second calls view.setDetail,
 * because the detail callback stops while mMedia is null and setMedia stops while mDetail is null.
 * Side requests for focus clips, episode summaries and related videos report straight to the view
 * and pass null on any failure. onDestroy drops the view, so later callbacks that check it return
 * without effect, and it cancels the media load.
 */
package com.pritenor.video.core.feature.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.core.feature.detail.entity.VideoAboutEntity;
import com.pritenor.video.core.feature.detail.entity.VideoFocusEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.PlaySpeedUtil;
import com.pritenor.videoplayer.VideoPlayerManager;
import com.pritenor.videoplayer.engine.MediaDataLoadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CoreDetailPresenter implements CoreConstract.Presenter {

    protected CoreConstract.View view;
    protected MediaData.Media mMedia;
    /**
     * Holds the previous media while a new media request is in flight, so getMedia still has
     * something to return. It is cleared on success, and on failure while the view is attached.
     */
    private MediaData.Media mCacheMedia;
    private static final String TAG = "CoreDetailPresenter";
    protected DetailEntity mDetail;
    protected LinkEntity mLinkEntity;
    /**
     * Placeholder row with layout type 0, created in the constructor and available to subclasses.
     */
    protected FeedRowEntity mCardLoadingBar;
    /**
     * Set once the media request ends either way. The failure path of getLongVideoDetail reports
     * to the view only after this is true and media exists.
     */
    private boolean requestMediaFinished = false;

    /**
     * The view is held until onDestroy, and each use of it in this class is null-checked first.
     */
    public CoreDetailPresenter(CoreConstract.View view) {
        this.view = view ;
        if(null == mCardLoadingBar){
            mCardLoadingBar = new FeedRowEntity() ;
            mCardLoadingBar.setLayoutType(0);
        }
    }

    /**
     * A null intent still produces a LinkEntity, so later uses of mLinkEntity do not meet null.
     */
    public void initLinkEntity(Intent intent) {
        mLinkEntity = new LinkEntity(intent == null ? "" : intent.getStringExtra("link"));
    }

    public void setLinkEntity(LinkEntity linkEntity) {
        mLinkEntity = linkEntity;
    }

    @Override
    public void getLongVideoDetail(String url, final boolean isMore) {
        if (null == view) return;
        if (TxtUtils.isEmpty(url)) return;
        Call<DetailEntity> call = CoreApi.get().getDetailFromUrl(url);
        CallLifecycleManager.attachActivityLifecycle(view.getContext(), call);

        // Start time for the network-end report made in both callbacks.
        final long st = System.currentTimeMillis();
        if (!isMore) {
            AdStatisticsUtil.logAdRequest2Business("longDetail");
        }
        call.enqueue(new HttpCallback<DetailEntity>() {
            @Override
            protected void onSuccess(Call<DetailEntity> call, Response<DetailEntity> response) {
                CReport.reportNetEnd(call, response, null, st);
                DetailEntity detailEntity = response.body();
                if (null == detailEntity) {
                    if (!isMore) {
                        AdStatisticsUtil.logAdError2Business("longDetail_no_response");
                    }
                    // An empty body is handed to onFailure, which treats it like a failed call.
                    onFailure(call, new Throwable());
                    return;
                }

                // Rows of layout type 47 carry the media of the response
                if (detailEntity.getList() != null) {
                    for (FeedRowEntity row : detailEntity.getList()) {
                        if (row.getLayoutType() == 47) {
                            row.setTag(detailEntity.getMedia());
                        }
                    }
                }

                // A further page appends its rows to the existing mDetail, so a first page must
                // already have been loaded.
                if (isMore && detailEntity.getList() != null) {
                    mDetail.getList().addAll(detailEntity.getList());
                } else if (detailEntity.getList() == null) {
                    if (!isMore) {
                        AdStatisticsUtil.logAdError2Business("longDetail_no_detail");
                    }
                    onFailure(call, new Throwable());
                    return;
                } else {
                    if (!isMore) {
                        AdStatisticsUtil.logAdResponse2Business("longDetail");
                    }
                    // A first page replaces mDetail entirely, including its rows and pagination
                    // fields.
                    mDetail = detailEntity;
                }

                // Pagination state is taken from the fresh response, not from the merged mDetail.
                // For example, a page with rows and an empty next marks DATA_END and clears next.
                setPageEntityDataState(mDetail, response.body());
                // Without media the view is not updated yet. setMedia shows this detail once
                // requestMediaInfo succeeds.
                if (mMedia == null) return;
                // The current media replaces any meta that was parsed into the detail response.
                mDetail.setMedia(mMedia);
                if (null != view) {
                    view.setDetail(mDetail, isMore);
                }
            }

            @Override
            protected void onFail(Call<DetailEntity> call, HttpException error) {
                CReport.reportNetEnd(call, null, error, st);
                if (!isMore) {
                    AdStatisticsUtil.logAdError2Business("longDetail_fail");
                }
                // On failure the state becomes DATA_RETRY and next is kept, so the same page can
                // be asked for again.
                setPageEntityDataState(mDetail, null);
                // If media is missing or still loading, the failure is not shown to the view.
                if (!requestMediaFinished || null == mMedia) return;
                if (null != view) view.loadDetailFail(isMore);
            }
        });

    }

    /**
     * Starts a fresh media-info load for vid under the current link. mMedia is cleared so that a
     * detail response arriving meanwhile is not shown with stale media. The old value stays
     * reachable through getMedia via mCacheMedia. mLinkEntity must be set first.
     */
    public void requestMediaInfo(String vid) {
        mCacheMedia = mMedia;
        mMedia = null;
        // Timing step 1 covers the media-info fetch. It ends in onSuccess, where step 2 begins; on
        // failure the whole measurement ends as failed.
        PlaySpeedUtil.startStep(1);
        ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta")).addSteps(1);
        // Cancelling by link string stops an earlier load for the same link from delivering late.
        VideoPlayerManager.getInstance().cancelLoad(mLinkEntity.getString());
        VideoPlayerManager.getInstance().getMediaInfo(mLinkEntity, vid, new MediaDataLoadHelper.MediaDataCallBack() {
            @Override
            public void onFail() {
                // Set before the view check, so the flag is correct even after onDestroy.
                requestMediaFinished = true;
                Log.d(TAG, "----" + view);
                if (null == view) return;
                view.setMedia(null);
                mCacheMedia = null;
                ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta")).endAndReport("fail_meta");
                PlaySpeedUtil.end(false);
            }

            @Override
            public void onSuccess(MediaData.Media media) {
                requestMediaFinished = true;
                PlaySpeedUtil.endStep(1);
                if (null == view) return;
                ((FReport.MetaLossStatics) GlobalValueUtil.getValue("meta")).addSteps(2);
                // Storing the media first lets a later detail response see it. setMedia then shows
                // a detail that has already arrived.
                mMedia = media;
                mCacheMedia = null;
                PlaySpeedUtil.startStep(2);
                view.setMedia(media);
                CoreDetailPresenter.this.setMedia(media);
            }
        });
    }

    /**
     * Falls back to the previous media while a reload is pending, and gives null if neither
     * exists.
     */
    public MediaData.Media getMedia() {
        return mMedia == null ? mCacheMedia : mMedia;
    }

    /**
     * Counterpart of the mMedia check in the detail callback: whichever of the two results arrives
     * last shows the combined detail, always as a first page (isMore false).
     */
    private void setMedia(MediaData.Media media) {
        if (null == mDetail || null == media) return;
        mDetail.setMedia(media);
        if (null != view) view.setDetail(mDetail, false);
    }

    /**
     * Sets the pagination state of source from a freshly received page, compare. A null source
     * does nothing, and a null list on source becomes empty. When compare is present, rows give
     * DATA_NORMAL and no rows give DATA_RETRY; an empty next then overrides this with DATA_END and
     * clears next, otherwise next is copied. Example: 0 rows with next "p2" ends as DATA_RETRY
     * with next "p2"; 4 rows and no next ends as DATA_END with a null next. A null compare gives
     * DATA_RETRY and leaves next unchanged.
     */
    public static void setPageEntityDataState(PageEntity source, PageEntity compare) {
        if (EntityUtils.isNull(source)) return;
        if (source.getList() == null) {
            source.setList(new ArrayList<FeedRowEntity>());
        }
        if (EntityUtils.isNotNull(compare)) {
            if (EntityUtils.isNotEmpty(compare.getList())) {
                source.setDataState(PageEntity.DataState.DATA_NORMAL);
            } else {
                source.setDataState(PageEntity.DataState.DATA_RETRY);
            }
            if (TxtUtils.isEmpty(compare.getNext())) {
                source.setDataState(PageEntity.DataState.DATA_END);
                source.setNext(null);
            } else {
                source.setNext(compare.getNext());
            }
        } else {
            source.setDataState(PageEntity.DataState.DATA_RETRY);
        }
    }

    public DetailEntity getDetail() {
        return mDetail;
    }

    public LinkEntity getLinkEntity() {
        return mLinkEntity;
    }

    @Override
    public void onDestroy() {
        // Clearing the view first makes pending callbacks that check it return early.
        view = null;
        clearMediaLoad();
    }

    public void clearMediaLoad() {
        if (null != mLinkEntity) {
            VideoPlayerManager.getInstance().cancelLoad(mLinkEntity.getString());
        }
    }

    /**
     * Searches episodes, trailers, clips, then the current focus list, and returns the first entry
     * whose index equals episode, so a match in an earlier list wins. An episode of 0 or less, or
     * null media, gives null.
     */
    public static MediaData.Episode findEpisodeByEpisode(int episode, MediaData.Media mediaData) {
        if (mediaData != null && episode > 0) {
            if (mediaData.episodes != null) {
                for (MediaData.Episode episodeNew : mediaData.episodes) {
                    if (episodeNew.index == episode) {
                        return episodeNew;
                    }
                }
            }

            if (mediaData.trailerList != null) {
                for (MediaData.Episode episodeNew : mediaData.trailerList) {
                    if (episodeNew.index == episode) {
                        return episodeNew;
                    }
                }
            }

            if (mediaData.clipList != null) {
                for (MediaData.Episode episodeNew : mediaData.clipList) {
                    if (episodeNew.index == episode) {
                        return episodeNew;
                    }
                }
            }

            if (mediaData.currentFocusList != null) {
                for (MediaData.Episode episodeNew : mediaData.currentFocusList) {
                    if (episodeNew.index == episode) {
                        return episodeNew;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search order as findEpisodeByEpisode, but matching on id. An empty vid gives null, and
     * entries with an empty id are skipped.
     */
    public static MediaData.Episode findEpisodeByVid(String vid, MediaData.Media mediaData) {
        if (!TxtUtils.isEmpty(vid) && mediaData != null) {
            if (mediaData.episodes != null) {
                for (MediaData.Episode episode : mediaData.episodes) {
                    if (!TxtUtils.isEmpty(episode.id) && episode.id.equals(vid)) {
                        return episode;
                    }
                }
            }

            if (mediaData.trailerList != null) {
                for (MediaData.Episode episode : mediaData.trailerList) {
                    if (!TxtUtils.isEmpty(episode.id) && episode.id.equals(vid)) {
                        return episode;
                    }
                }
            }

            if (mediaData.clipList != null) {
                for (MediaData.Episode episode : mediaData.clipList) {
                    if (!TxtUtils.isEmpty(episode.id) && episode.id.equals(vid)) {
                        return episode;
                    }
                }
            }

            if (mediaData.currentFocusList != null) {
                for (MediaData.Episode episode : mediaData.currentFocusList) {
                    if (!TxtUtils.isEmpty(episode.id) && episode.id.equals(vid)) {
                        return episode;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Receives the episode index chosen by queryCurEpisodeIndexAccordingToStorage.
     */
    public interface OnCallback {
        void queryCompleted(int episode);
    }

    /**
     * Looks up the last played index for collectId in the play history and reports it to callback
     * before returning, on the calling thread.
     */
    public void queryCurEpisodeIndexAccordingToStorage(Context context, String collectId, int defaultEpisode, OnCallback callback) {
        WeakReference<OnCallback> callbackWeakReference = new WeakReference<>(callback);
        int pos = PlayHistoryManager.getInstance(context).queryLastPlayHistoryIndexByEid(collectId);
        // A stored position of 0 or less becomes defaultEpisode when defaultEpisode is larger.
        // Otherwise the stored position is returned. For example, stored 0 with default 3 gives 3,
        // and stored 5 gives 5.
        int index = (pos <= 0 && defaultEpisode > pos) ? defaultEpisode : pos;
        OnCallback real = callbackWeakReference.get();
        // A null callback just skips the report.
        if (null != real) {
            real.queryCompleted(index);
        }
    }

    /**
     * Picks the source to play: the one whose cp equals the "prefer_source_cp" value held in
     * memory by CPreference, or else the first one listed. Returns null when cps is null or empty.
     * detailEntity itself must not be null.
     */
    public static MediaData.CP refreshCp(MediaData.Media detailEntity) {
        if (detailEntity.cps != null && detailEntity.cps.size() > 0) {
            String preferCp = CPreference.getInstance().getMemoryStringValue("prefer_source_cp");
            if (!TxtUtils.isEmpty(preferCp)) {
                for (MediaData.CP cp : detailEntity.cps) {
                    if (cp.cp.equals(preferCp)) {
                        return cp;
                    }
                }
            }

            return detailEntity.cps.get(0);
        }

        return null;
    }

    /**
     * Fetches focus clips for eid at index. Each returned episode is tagged type_clip before it is
     * handed to the view; a null body or a failure passes null.
     */
    public void requestFocusList(String eid, int index) {
        if (null == view) return;
        Call<VideoFocusEntity> call = CoreApi.get().getVideoFocus(eid, index);
        CallLifecycleManager.attachActivityLifecycle(view.getContext(), call);
        call.enqueue(new HttpCallback<VideoFocusEntity>() {
            @Override
            protected void onSuccess(Call<VideoFocusEntity> call, Response<VideoFocusEntity> response) {
                if (null == view) return;

                VideoFocusEntity entity = response.body();
                if (entity == null) {
                    view.refreshFocusList(null);
                    return;
                }
                List<MediaData.Episode> episodes = entity.getFocusList();
                for (MediaData.Episode episode : episodes) {
                    episode.type = "type_clip";
                }
                view.refreshFocusList(episodes);
            }

            @Override
            protected void onFail(Call<VideoFocusEntity> call, HttpException error) {
                if (null == view) return;
                view.refreshFocusList(null);
            }
        });
    }

    /**
     * Fetches episode summaries for eid and hands the view the list, or null when the body is
     * missing or the call fails.
     */
    public void requestEpisodeSummary(String eid) {
        if (null == view) return;
        Call<EpisodeSummaryEntity> call = CoreApi.get().getEpisodeSummary(eid);
        CallLifecycleManager.attachActivityLifecycle(view.getContext(), call);
        call.enqueue(new HttpCallback<EpisodeSummaryEntity>() {
            @Override
            protected void onSuccess(Call<EpisodeSummaryEntity> call, Response<EpisodeSummaryEntity> response) {
                if (null == view) return;

                EpisodeSummaryEntity entity = response.body();
                if (entity == null) {
                    view.refreshEpisodeSummary(null);
                    return;
                }
                view.refreshEpisodeSummary(entity.getSummaryList());
            }

            @Override
            protected void onFail(Call<EpisodeSummaryEntity> call, HttpException error) {
                if (null == view) return;
                view.refreshEpisodeSummary(null);
            }
        });
    }

    /**
     * Passes the related list and its message count to the view. A missing body or a failure gives
     * null and a count of 0.
     */
    public void requestVideoAbout(String eid) {
        if (null == view) return;
        Call<VideoAboutEntity> call = CoreApi.get().getVideoAbout(eid);
        CallLifecycleManager.attachActivityLifecycle(view.getContext(), call);
        call.enqueue(new HttpCallback<VideoAboutEntity>() {
            @Override
            protected void onSuccess(Call<VideoAboutEntity> call, Response<VideoAboutEntity> response) {
                if (null == view) return;

                VideoAboutEntity entity = response.body();
                if (entity == null) {
                    view.refreshVideoAboutList(null, 0);
                    return;
                }
                view.refreshVideoAboutList(entity.getVideoAboutList(), entity.getMessageCount());
            }

            @Override
            protected void onFail(Call<VideoAboutEntity> call, HttpException error) {
                if (null == view) return;
                view.refreshVideoAboutList(null, 0);
            }
        });
    }

    public String getRealUrl(String url, LinkEntity entity) {
        return PageInfoUtils.getRealUrlWithLink(url, entity);
    }

    /**
     * The view must also implement CoreConstract.ExtentView, or the cast throws
     * ClassCastException.
     */
    void episodeChangeError() {
        if (null != view) {
            ((CoreConstract.ExtentView) view).showNoNetError();
        }
    }

    /**
     * Copies link parameters into the settings of the media passed in. The parameter shadows the
     * field, so it is that media that changes, not necessarily mMedia. ext is stored only when
     * non-empty, while the other three keys are written whatever getParams returns. mLinkEntity
     * and the media's settings must be non-null.
     */
    public void addExt(MediaData.Media mMedia) {
        if(null==mMedia) return;
        String ext = mLinkEntity.getParams("ext");

        if (!TextUtils.isEmpty(ext)) {
            mMedia.settings.put("ext", ext);
        }
        mMedia.settings.put("xigua_category", mLinkEntity.getParams("xigua_category"));
        mMedia.settings.put("xigua_group_id", mLinkEntity.getParams("xigua_group_id"));
        String time = mLinkEntity.getParams("time");
        mMedia.settings.put("time", time);
        LogUtils.d(TAG," addExt: PARAMS_XI_GUA_CLICK_TIME=" + time);

    }
}
