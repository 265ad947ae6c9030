/*
 * Keeps the signed-in user's play history in step with the server: it pages through the remote
 * list, merges each page with locally changed entries, and uploads play positions, local changes
 * and deletions. initData loads the locally changed entries on an IO thread before signalling
 * action_data_init_finish. getPlayHistoryList then merges each fetched page with whatever that
 * field holds at the time. Paging state lives in mPage and mHasMoreData, which initData and reset
 * set back to the start. Each network call is skipped when getUserName yields an empty name, and
 * each enqueued call is tied to the activity lifecycle through CallLifecycleManager.
 */
package com.pritenor.video.feature.mine.history.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.VApplication;
import com.pritenor.video.VPreference;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.feature.mine.history.entity.HistoryListEntity;
import com.pritenor.video.feature.mine.history.entity.HistoryUploadRequest;
import com.pritenor.video.feature.mine.history.utils.HistoryDataConverter;
import com.pritenor.video.feature.mine.history.utils.HistoryDataMerger;
import com.pritenor.video.feature.mine.history.utils.HistoryStatics;
import com.pritenor.video.feature.mine.history.utils.HistoryUtils;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.net.VideoApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 播放历史数据管理类
 */
public class HistoryPlayOnlineData extends HistoryPlayBaseData {
    private static final int VIDEO_TYPE_LONG = 1;
    private static final int VIDEO_TYPE_ALL = 0;
    /**
     * Index of the last page requested; -1 means none yet, so the first getPlayHistoryList call
     * asks for page 0.
     */
    private int mPage = -1;
    /**
     * Set from the server's hasNext flag; once false, getPlayHistoryList returns without a request
     * until initData or reset sets it back to true.
     */
    private boolean mHasMoreData = true;
    private boolean mIsReportLongVideoTotal = false;
    /**
     * Makes the page-enter report action fire only once per instance, on the first successful page
     * 0; neither initData nor reset clears it.
     */
    private boolean mIsReportAllVideoTotal = false;
    /**
     * Entries loaded by initData that getPlayHistoryList merges into each fetched page; the IO
     * task replaces this list rather than filling it.
     */
    private ArrayList<PlayHistoryEntry> mLocalChangedDataList = new ArrayList<>();
    /**
     * Total count sent by the server with the last loaded page; it stays -1 until a page has
     * loaded, and reportPageStart uses that to skip the report.
     */
    private int mTotalCount = -1;

    public HistoryPlayOnlineData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
    }

    @Override
    public void initData() {
        super.initData();
        mPage = -1;
        mHasMoreData = true;
        // The query runs off the UI thread, and the finish action is posted to the UI handler so
        // the listener is called on the main thread.
        AsyncTaskUtils.exeIOTask(() -> {
            mLocalChangedDataList = PlayHistoryManager.getInstance(VApplication.getAppContext())
                    .queryHistoryListToSync(0);

            AsyncTaskUtils.runOnUIHandler(() -> {
                IActivityListener listener = getActivityListener();
                if (listener != null) {
                    listener.runAction("action_data_init_finish", 0, null);
                }
            });
        });
    }

    /**
     * Nothing is reported until a successful page has set mTotalCount.
     */
    public void reportPageStart() {
        if (mTotalCount != -1) {
            HistoryStatics.reportHistoryPageStart(mTotalCount, mPageFrom);
        }
    }

    public List<PlayHistoryEntry> getFirstPageData() {
        return mFirstPageDataList;
    }

    @Override
    public void getPlayHistoryList() {
        final Context context = getContext();
        // No request is made when there is no context or the server has said there are no further
        // pages.
        if (context == null || !mHasMoreData) {
            return;
        }
        if (TextUtils.isEmpty(getUserName(context))) {
            LogUtils.e("HistoryPlayData", "user is not login");
            return;
        }
        // The page index advances before the call and onFail steps it back, so a failed page 0
        // leaves mPage at -1 and the next call asks for page 0 again.
        mPage++;
        LogUtils.i("HistoryPlayData", "runGetHistoryPlayList start pageNumber：" + mPage);
        Call<HistoryListEntity> call = VideoApi.get().getHistoryPlayList(mPage, VIDEO_TYPE_ALL);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new HttpCallback<HistoryListEntity>() {
            @Override
            protected void onSuccess(Call<HistoryListEntity> call, Response<HistoryListEntity> response) {
                if (response == null || response.body() == null) {
                    return;
                }
                // The page arrives as a raw list, is converted to PlayHistoryEntry objects, and is
                // then sorted by the entries' natural ordering.
                List list = response.body().getData();
                mHasMoreData = response.body().isHasNext();
                mTotalCount = response.body().getTotalCount();
                LogUtils.i("HistoryPlayData", "runGetHistoryPlayList result size：" + list.size());
                List<PlayHistoryEntry> remoteDataList = HistoryDataConverter.toHistoryEntryList(list);
                sortList(remoteDataList);
                List<PlayHistoryEntry> currentPageDataList = remoteDataList;
                // 云端和本地数据merge
                if (!EntityUtils.isEmpty(mLocalChangedDataList)) {
                    LogUtils.i("HistoryPlayData", "runGetHistoryPlayList  merge, localDataList size：" + mLocalChangedDataList.size());
                    // The third argument tells the merger whether this is the last page, taken
                    // from the hasNext value just read.
                    currentPageDataList = HistoryDataMerger.merge(remoteDataList, mLocalChangedDataList, !mHasMoreData);
                } else {
                    LogUtils.i("HistoryPlayData", "runGetHistoryPlayList  localDataList is empty , do not need to merge");
                }
                if (mPage == 0) {
                    mList.clear();
                }
                // The shown list is rebuilt from the existing list with title items filtered out,
                // plus this page, and is re-sorted before groupHistoryList runs.
                mList = filterTitleItemList();
                mList.addAll(currentPageDataList);
                sortList(mList);
                // 存储第一页数据，为空则不存
                if (mPage == 0) {
                    // saveFirstPageData works on an IO thread, so the local write finishes after
                    // this callback has returned.
                    if (!EntityUtils.isEmpty(remoteDataList)) {
                        saveFirstPageData(remoteDataList);
                        // 持久化云端首页记录，内存中保留合并后的首页数据
                        mFirstPageDataList = currentPageDataList;
                    } else {
                        mFirstPageDataList.clear();
                    }

                    if (!mIsReportAllVideoTotal) {
                        if (getActivityListener() != null) {
                            getActivityListener().runAction("action_page_enter_report", 0, null);
                        }
                        mIsReportAllVideoTotal = true;
                    }
                }
                // On success, listeners get the core-list refresh before the sync-finish action;
                // on failure only sync-finish is sent, after falling back to the database.
                groupHistoryList();
                if (getActivityListener() != null) {
                    getActivityListener().onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
                    getActivityListener().runAction("action_history_sync_finish", 0, null);
                }
            }

            @Override
            protected void onFail(Call<HistoryListEntity> call, HttpException e) {
                LogUtils.i("HistoryPlayData", "runGetHistoryPlayList fail：" + LogUtils.getErrorInfo(e));
                // On failure the list is loaded from the local database instead, passing the
                // stored short-video filter preference.
                getPlayHistoryListFromDb(VPreference.getInstance().isHistoryFilterShortVideo());
                if (getActivityListener() != null) {
                    getActivityListener().runAction("action_history_sync_finish", 0, null);
                }
                mPage--;
            }
        });
    }

    /**
     * Any exception thrown by the sort is logged instead of propagated, so one bad entry cannot
     * abort the page handling.
     */
    private void sortList(List<PlayHistoryEntry> listToSort) {
        try {
            Collections.sort(listToSort);
        } catch (Exception e) {
            LogUtils.e("HistoryPlayData", "sortList fail:" + LogUtils.getErrorInfo(e));
        }
    }

    @Override
    public void saveOrUpdatePlayPosition(PlayHistoryEntry currentEntry) {
        final Context context = getContext();
        if (context == null || currentEntry == null) {
            return;
        }
        LogUtils.i("HistoryPlayData", "runUpdateHistoryPlay start");
        final List<HistoryUploadRequest> list = new ArrayList<>();
        // The entry is stamped with the current time and its play count is raised by one before
        // the login check. These changes stay on the caller's object even when no upload follows.
        currentEntry.setLast_play_time(System.currentTimeMillis());
        currentEntry.setPlay_count(currentEntry.getPlay_count() + 1);
        HistoryUploadRequest request = HistoryDataConverter.toHistoryRequest(currentEntry);
        // For entries HistoryUtils treats as offline movies, the request also carries the local
        // video path.
        if (HistoryUtils.isOfflineMovie(currentEntry)) {
            request.setLocalPath(currentEntry.getVideo_uri());
        }
        list.add(request);
        // Only entries with a non-zero duration become the pending update held in
        // mPlayHistoryEntryUpdate.
        if (currentEntry.getDuration() != 0) {
            mPlayHistoryEntryUpdate = currentEntry;
        }

        if (TextUtils.isEmpty(getUserName(context))) {
            LogUtils.e("HistoryPlayData", "user is not login");
            return;
        }
        Call<ResponseEntity> call = VideoApi.get().uploadHistoryPlayList(list);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new HttpCallback<ResponseEntity>() {
            @Override
            protected void onSuccess(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                LogUtils.i("HistoryPlayData", "runUpdateHistoryPlay success");
                // The entry is saved locally on both outcomes; the sync flag records whether the
                // server accepted it, so a failed upload stays marked unsynced.
                currentEntry.setSync(true);
                PlayHistoryManager.getInstance(VApplication.getAppContext()).savePlayPositionToLocal(currentEntry, true);
            }

            @Override
            protected void onFail(Call<ResponseEntity> call, HttpException e) {
                LogUtils.e("HistoryPlayData", "runUpdateHistoryPlay fail:" + LogUtils.getErrorInfo(e));
                currentEntry.setSync(false);
                PlayHistoryManager.getInstance(VApplication.getAppContext()).savePlayPositionToLocal(currentEntry, true);
            }
        });
    }

    @Override
    public void delPlayHistoryList(List<PlayHistoryEntry> entrys) {
        // Deletion from this entry point always passes true for isDelFromDb.
        runDelHistoryPlayList(entrys, true);
    }

    @Override
    public boolean hasMoreData() {
        return mHasMoreData;
    }

    //----------------------- 本地操作同步到云端 ------------------------
    public void uploadLocalChangedHistoryList() {
        LogUtils.i("HistoryPlayData", "uploadLocalChangedHistoryList start");
        // The query runs on an IO thread, and the upload request is enqueued from that thread.
        AsyncTaskUtils.exeIOTask(() -> {
            List<PlayHistoryEntry> listToUpload = PlayHistoryManager
                    .getInstance(VApplication.getAppContext()).queryHistoryListToSync(1);
            if (!EntityUtils.isEmpty(listToUpload)) {
                // 限制单次上传条数
                if (listToUpload.size() > 200) {
                    // With 350 pending entries, subList keeps indices 0 to 199 and the other 150
                    // wait for a later call; the sublist is a view backed by the queried list.
                    listToUpload = listToUpload.subList(0, 200);
                }
                runUploadHistoryPlayList(listToUpload);
            } else {
                LogUtils.i("HistoryPlayData", "uploadLocalChangedHistoryList is empty");
            }
        });
    }

    /**
     * Clears the records PlayHistoryManager holds as synced, then saves each given entry with its
     * sync flag set, all on an IO thread, so the local first page follows the server's.
     */
    private void saveFirstPageData(final List<PlayHistoryEntry> historyEntryList) {
        AsyncTaskUtils.exeIOTask(() -> {
            PlayHistoryManager.getInstance(VApplication.getAppContext()).deletePlayHistoryListSynced();
            for (PlayHistoryEntry entry : historyEntryList) {
                entry.setSync(true);
                PlayHistoryManager.getInstance(VApplication.getAppContext()).savePlayPositionToLocal(entry, true);
            }
        });
    }

    /**
     * Yields a non-empty name only when UserManager reports the account logged in and returns a
     * non-empty account name; otherwise it yields null, which every caller treats as signed out.
     */
    private String getUserName(Context context) {
        String userName = null;
        if (UserManager.getInstance().isLoginXiaomiAccount()) {
            userName = UserManager.getInstance().getAccountName(context);
            if (TextUtils.isEmpty(userName)) {
                LogUtils.e("HistoryPlayData", "user is not login");
                return null;
            }
        }
        return userName;
    }

    /**
     * 上传新增或更新过的播放历史到云端
     */
    public void runUploadHistoryPlayList(List<PlayHistoryEntry> list) {
        final Context context = getContext();
        if (context == null || list == null) {
            return;
        }
        LogUtils.i("HistoryPlayData", "runUploadHistoryPlayList enter, upload history size: " + list.size());
        // The list is kept for the success callback, which marks these same entries as synced
        // using the user name captured here.
        final List<PlayHistoryEntry> historyListToSync = list;
        final List<HistoryUploadRequest> requestList = HistoryDataConverter.toHistoryRequestList(list);
        final String userName = getUserName(context);
        if (TextUtils.isEmpty(userName)) {
            LogUtils.e("HistoryPlayData", "user is not login");
            return;
        }
        LogUtils.i("HistoryPlayData", "runUploadHistoryPlayList invoke http request, upload history size: " + requestList.size());
        Call<ResponseEntity> call = VideoApi.get().uploadHistoryPlayList(requestList);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new HttpCallback<ResponseEntity>() {
            @Override
            protected void onSuccess(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                LogUtils.i("HistoryPlayData", "runUploadHistoryPlayList success");
                updateHistoryPlaySycStatus(historyListToSync, userName, 0);
            }

            @Override
            protected void onFail(Call<ResponseEntity> call, HttpException e) {
                LogUtils.e("HistoryPlayData", "runUploadHistoryPlayList fail:" + LogUtils.getErrorInfo(e));
            }
        });
    }

    /**
     * Each entry gets the optType, the synced flag and the user id, then is written back through
     * updatePlayHistory on an IO thread. Entries change only when optType is 0, which is the value
     * the upload path passes.
     */
    private void updateHistoryPlaySycStatus(final List<PlayHistoryEntry> list, final String userId, final int optType) {
        if (EntityUtils.isEmpty(list)) {
            LogUtils.i("HistoryPlayData", "updateHistoryPlaySycStatus list is null");
            return;
        }
        LogUtils.i("HistoryPlayData", "updateHistoryPlaySycStatus start");
        AsyncTaskUtils.exeIOTask(() -> {
            for (PlayHistoryEntry entry : list) {
                if (optType == 0) {
                    entry.setOptType(optType);
                    entry.setSync(true);
                    entry.setUsrId(userId);
                    PlayHistoryManager.getInstance(VApplication.getAppContext()).updatePlayHistory(entry);
                }
            }
            LogUtils.i("HistoryPlayData", "updateHistoryPlaySycStatus end");
        });
    }

    /**
     * 重试删除失败的记录
     */
    public void uploadDelHistoryPlayList() {
        AsyncTaskUtils.exeIOTask(() -> {
            // Entries the manager returns for argument 2 go through runDelHistoryPlayList, whose
            // failure path marks them again with markPlayHistoryDel so a later retry can pick them
            // up.
            ArrayList<PlayHistoryEntry> historyList = PlayHistoryManager.getInstance(VApplication.getAppContext()).queryHistoryListToSync(2);
            if (EntityUtils.isEmpty(historyList)) {
                LogUtils.i("HistoryPlayData", "uploadDelHistoryPlayList historyList is empty");
                return;
            }
            runDelHistoryPlayList(historyList, true);
        });
    }

    /**
     * 删除播放历史
     */
    public void runDelHistoryPlayList(final List<PlayHistoryEntry> list, final boolean isDelFromDb) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The snapshot lets both callbacks work on the entries as they were at call time, even if
        // the caller changes its list afterwards.
        final List<PlayHistoryEntry> historyListCopy = new ArrayList<>();
        historyListCopy.addAll(list);
        final List ids = HistoryDataConverter.toHistoryIdList(list);
        // When the user is signed out, nothing is sent and nothing is deleted or marked locally.
        if (TextUtils.isEmpty(getUserName(context))) {
            LogUtils.e("HistoryPlayData", "user is not login");
            return;
        }
        Call<ResponseEntity> call = VideoApi.get().delHistoryPlayList(ids);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new HttpCallback<ResponseEntity>() {
            @Override
            protected void onSuccess(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                LogUtils.i("HistoryPlayData", "runDelHistoryPlayList ids success: size " + ids.size());
                // On success each entry is deleted locally by eid with isDelFromDb passed through;
                // on failure each entry is marked with markPlayHistoryDel instead.
                for (PlayHistoryEntry entry : historyListCopy) {
                    PlayHistoryManager.getInstance(VApplication.getAppContext()).deletPlayHistoryByEid(entry.getEid(), isDelFromDb);
                }
            }

            @Override
            protected void onFail(Call<ResponseEntity> call, HttpException e) {
                LogUtils.i("HistoryPlayData", "runDelHistoryPlayList ids fail: size " + ids.size());
                for (PlayHistoryEntry entry : historyListCopy) {
                    PlayHistoryManager.getInstance(VApplication.getAppContext()).markPlayHistoryDel(entry);
                }
            }
        });
    }

    /**
     * Restarts paging from page 0 without reloading the local changed list or clearing the current
     * list.
     */
    public void reset() {
        mPage = -1;
        mHasMoreData = true;
    }
}
