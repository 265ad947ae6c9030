/*
 * Loads paged short-video detail feeds over the network, merges each page into the presenter's
 * inherited detail entity, and pushes the merged result to the view. getShortVideoDetail sends the
 * request, and its callback hands the response to onFeedListFinished. That method either restarts
 * the list (first load) or appends to it (load more), using the inherited mDetail, mMedia and view
 * fields. A static AsyncTask marks each episode of a media with its offline download state from
 * the download manager, then calls a weakly held listener. The log methods read group, category
 * and click-time parameters from the inherited link entity and pass them to a reporter, skipping
 * the report when any is missing or not numeric.
 */
package com.pritenor.video.feature.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.feature.detail.CoreDetailPresenter;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.feature.detail.ui.UIShortVideoMoreOperationDialog;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.report.ByteDanceReport;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DetailPresenter extends CoreDetailPresenter implements Constract.Presenter {
    private static final String TAG = "DetailPresenter";

    /**
     * Runs the task on the shared thread pool rather than the default serial executor, so it does
     * not queue behind other AsyncTasks. The returned task lets the caller cancel it. With an eid,
     * state is looked up once for the whole media; the overload without one queries per episode.
     */
    public static AsyncTask setEpisodeDownloadStatus(String eid, final Context context, MediaData.Media medias, Constract.OnEpisodeStatusUpdated weak) {
        return new MyEpisodeDownloadStatusTask(context, eid, medias, weak).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AsyncTask setEpisodeDownloadStatus(final Context context, MediaData.Media medias, Constract.OnEpisodeStatusUpdated weak) {
        return new MyEpisodeDownloadStatusTask(context, medias, weak).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public DetailPresenter(Constract.View view) {
        super(view);
    }

    @Override
    public void getShortVideoDetail(String url, final boolean isMore) {
        // Without a view there is nowhere to deliver results, so no request is made.
        if (view == null) {
            return;
        }

        // A fresh load drops the cached detail, so onFeedListFinished builds a new entity instead
        // of appending to the old one; a load-more keeps it as the base. This runs before the url
        // check, so an empty url on a fresh load still clears the cache.
        if (!isMore) {
            mDetail = null;
        }

        if (TxtUtils.isEmpty(url)) {
            return;
        }

        Call<DetailEntity> call = CoreApi.get().getDetailFromUrl(url);
        CallLifecycleManager.attachActivityLifecycle(view.getContext(), call);

        // Captured before enqueue so the report in either callback measures the full round trip.
        final long startTime = System.currentTimeMillis();
        AdStatisticsUtil.logAdRequest2Business("shortDetail");
        call.enqueue(new HttpCallback<DetailEntity>() {
            @Override
            protected void onSuccess(Call<DetailEntity> call, Response<DetailEntity> response) {
                CReport.reportNetEnd(call, response, null, startTime);

                // mDetail is read when the response arrives, not when the request was sent. A
                // fresh load started in between therefore changes the base this page merges into.
                if (isMore) {
                    onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", mDetail,
                            response.body());
                } else {
                    // Only the fresh load logs an ad response; a load-more logs just the network
                    // end.
                    AdStatisticsUtil.logAdResponse2Business("shortDetail");
                    onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", mDetail,
                            response.body());
                }
            }

            @Override
            protected void onFail(Call<DetailEntity> call, HttpException httpException) {
                Log.d(TAG, "onFail : " + httpException.getErrorMsg());
                CReport.reportNetEnd(call, null, httpException, startTime);
                AdStatisticsUtil.logAdError2Business("shortDetail");
                // Called with a null next page on failure, after which the view is told whether
                // the failed load was a load-more.
                setPageEntityDataState(mDetail, null);
                if (view != null) {
                    view.loadDetailFail(isMore);
                }
            }
        });
    }

    /**
     * Merges nextDetail into mDetail, or into a new entity when that is null, and stores the
     * result back in the field. The first-load key resets the page to 0 and clears the list before
     * appending. Header and top-card lists are replaced only when the response has entries, so an
     * empty response keeps the old ones. Any other key increments the page: page 2 with 20 items
     * plus a load-more of 10 gives page 3 with 30 items.
     */
    public void onFeedListFinished(String KEY, DetailEntity mDetail, DetailEntity nextDetail) {
        DetailEntity detail = mDetail;
        if (detail == null) {
            detail = new DetailEntity();
        }
        setPageEntityDataState(detail, nextDetail);
        // A null response leaves page, list and next unchanged.
        if (EntityUtils.isNotNull(nextDetail)) {
            if ("com.pritenor.video.KEY_FEED_LIST".equals(KEY)) {
                detail.setPage(0);
                detail.getList().clear();
                if (EntityUtils.isNotEmpty(nextDetail.getHeaderList())) {
                    detail.setHeaderList(nextDetail.getHeaderList());
                }
                if (EntityUtils.isNotEmpty(nextDetail.getTopCardList())) {
                    detail.setTopCardList(nextDetail.getTopCardList());
                }
            } else {
                detail.setPage(detail.getPage() + 1);
            }
            // next is copied from every non-null response, whichever key is used.
            detail.setNext(nextDetail.getNext());
            if (EntityUtils.isNotEmpty(nextDetail.getList())) {
                detail.getList().addAll(nextDetail.getList());
            }
        }
        this.mDetail = detail;
        // Without a media the merged detail is still cached, but the view is not updated. The
        // second argument to setDetail is true only for the load-more key.
        if (mMedia == null) {
            return;
        }
        this.mDetail.setMedia(mMedia);
        if (view != null) {
            view.setDetail(detail, "com.pritenor.video.KEY_FEED_LIST_MORE".equals(KEY));
        }
    }

    /**
     * Holds context and listener only weakly, so the background work does not keep a finished
     * screen alive. The media is held strongly and its episodes are changed in place off the main
     * thread.
     */
    public static class MyEpisodeDownloadStatusTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Context> context;
        private MediaData.Media media;
        private WeakReference<Constract.OnEpisodeStatusUpdated> weak;
        private String eid;

        public MyEpisodeDownloadStatusTask(Context context, MediaData.Media media, Constract.OnEpisodeStatusUpdated weak) {
            this.media = media;
            this.context = new WeakReference<>(context);
            this.weak = new WeakReference<>(weak);
        }

        public MyEpisodeDownloadStatusTask(Context context, String eid, MediaData.Media media, Constract.OnEpisodeStatusUpdated weak) {
            this.media = media;
            this.eid = eid;
            this.context = new WeakReference<>(context);
            this.weak = new WeakReference<>(weak);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Context context = this.context.get();
            // When the media has no episodes or the context has been collected, nothing is touched
            // and false is returned.
            if (this.media != null && this.media.episodes != null && media.episodes.size() > 0 && context != null) {
                if (!TextUtils.isEmpty(eid)) {
                    // eid may carry a prefix separated by "/"
                    String[] sp_id = eid.split("/");
                    // Uses the second segment when the eid splits on "/" into more than one part:
                    // "a/42" gives "42", while "42" is used as is.
                    String id = sp_id.length > 1 ? sp_id[1] : eid;

                    List<OfflineDataModule.ActionRecord> tasksByEid = MVDownloadManager.getInstance(context).getTasksByEid(context, id);
                    // When the lookup returns null, episodes keep their previous states and true
                    // is still returned.
                    if (tasksByEid != null) {
                        // Each episode is reset to -1 and indexed by id, so an episode with no
                        // record whose vid matches ends at -1. A duplicate episode id keeps only
                        // the last such episode in the map.
                        Map<String, MediaData.Episode> pid_episode = new HashMap<>();
                        for (MediaData.Episode e : media.episodes) {
                            e.offlineState = -1;
                            pid_episode.put(e.id, e);
                        }
                        // When several records share a vid, the last one wins.
                        for (OfflineDataModule.ActionRecord a : tasksByEid) {
                            MediaData.Episode episode = pid_episode.get(a.vid);
                            if (episode != null) {
                                episode.offlineState = a.download_status;
                            }
                        }
                    }
                    return true;
                }

                // Only this per-episode path is inside the try; any exception here makes the task
                // return false, keeping the states set so far.
                try {
                    if (media != null && media.episodes != null && media.episodes.size() > 0 && context != null) {
                        for (MediaData.Episode episode : media.episodes) {
                            episode.offlineState = -1;
                            // One lookup per episode, keyed by the episode id; the first returned
                            // record whose eid equals that id sets the state.
                            List<OfflineDataModule.ActionRecord> actionRecords = MVDownloadManager.getInstance(context).getTasksByEid(context, episode.id);
                            if (actionRecords != null) {
                                for (OfflineDataModule.ActionRecord actionRecord : actionRecords) {
                                    if (episode.id.equals(actionRecord.eid)) {
                                        episode.offlineState = actionRecord.download_status;
                                        break;
                                    }
                                }
                            }
                        }
                        return true;
                    }
                } catch (Exception ex) {
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean successs) {
            // The listener is called whatever the result, as long as it has not been collected.
            Constract.OnEpisodeStatusUpdated reference = weak.get();
            if (reference == null) {
                return;
            }
            reference.onEpisodeStatusUpdated();
        }
    }

    /**
     * Requires the inherited link entity to be set. Reports only when category, group id and click
     * time are all non-empty. Group id and click time must parse as long; otherwise the exception
     * is logged and nothing is reported.
     */
    public void logPageTime(long pageTime) {
        String xiguaCategory = mLinkEntity.getParams("xigua_category");
        String groupId = mLinkEntity.getParams("xigua_group_id");
        String clickTime = mLinkEntity.getParams("time");
        LogUtils.d(TAG, " logPageTime: category=" + xiguaCategory + " groupId=" + groupId + " clickTime=" + clickTime + " mPageTime=" + pageTime);

        if (TextUtils.isEmpty(xiguaCategory)) {
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (TextUtils.isEmpty(clickTime)) {
            return;
        }
        try {
            ByteDanceReport.logPageTime(Long.parseLong(groupId), xiguaCategory, Long.parseLong(clickTime), pageTime);
        } catch (NumberFormatException e) {
            LogUtils.catchException(TAG, e);
        }
    }

    /**
     * Same guards and parsing as logPageTime, passing the share type's platform value; shareType
     * must be non-null.
     */
    public void logShare(UIShortVideoMoreOperationDialog.ShareType shareType) {
        LogUtils.i(TAG, "logShare() called with: shareType = [" + shareType + "]");
        String xiguaCategory = mLinkEntity.getParams("xigua_category");
        String groupId = mLinkEntity.getParams("xigua_group_id");
        String clickTime = mLinkEntity.getParams("time");
        if (TextUtils.isEmpty(xiguaCategory)) {
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (TextUtils.isEmpty(clickTime)) {
            return;
        }
        try {
            ByteDanceReport.logShare(Long.parseLong(groupId), xiguaCategory, Long.parseLong(clickTime), shareType.xiguaPlatform);
        } catch (NumberFormatException e) {
            LogUtils.catchException(TAG, e);
        }
    }

    /**
     * Needs only the group id; a non-numeric id is logged and dropped.
     */
    public void logDigg() {
        LogUtils.i(TAG, "logDigg() called");
        String groupId = mLinkEntity.getParams("xigua_group_id");
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        try {
            ByteDanceReport.logDigg(Long.parseLong(groupId));
        } catch (NumberFormatException e) {
            LogUtils.catchException(TAG, e);
        }
    }

    /**
     * Mirror of logDigg for the undo event, with the same group-id guard and parse handling.
     */
    public void logUndigg() {
        LogUtils.i(TAG, "logDigg() called");
        String groupId = mLinkEntity.getParams("xigua_group_id");
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        try {
            ByteDanceReport.logUndigg(Long.parseLong(groupId));
        } catch (NumberFormatException e) {
            LogUtils.catchException(TAG, e);
        }
    }
}
