/*
 * Keeps a per-user favourites table in the local database in step with a cloud favourites list,
 * and exposes save, delete and query calls over it. Save paths build a FavouriteEntry and, when
 * the user id equals the device MD5 id, store it locally with uploaded set to 0. Otherwise they
 * send an UPLOAD action through uploadFavouriteToCloud and write the row only when the server
 * answers 1. Deletes send a DELETE action first, then remove the row and unsubscribe its
 * MiPushClient topic. syncFavouriteFromCloud pulls the "short" list, prunes local rows the cloud
 * no longer has, stores the cloud rows and retries pending uploads, while an account listener
 * registered once by the singleton re-uploads device-owned rows under the new account.
 */
package com.pritenor.video.core.manager;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.entity.FavouriteListEntry;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteManager {
    private static final String TAG = "FavouriteManager";
    /**
     * Action codes sent in FavouriteUploadEntry; DELETE is 0 and UPLOAD is 1.
     */
    private static final int DELETE = 0;
    private static final int UPLOAD = 1;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile FavouriteManager mInstance;
    /**
     * Holds the application context so the process-wide singleton does not pin the Activity that
     * first asked for it.
     */
    private Context mContext;
    public ArrayList<FavouriteEntry> favouriteEntries;
    /**
     * Replaced by each successful sync response and read later by the IO tasks that sync starts,
     * so a newer sync can change what an older task sees.
     */
    public ArrayList<FavouriteEntry> shortFavouriteEntries;
    /**
     * Created lazily and keyed by the callback's hashCode, so two callbacks with equal hash codes
     * overwrite each other. Weak references let a caller be collected while a query is still
     * running.
     */
    private Map<Integer, WeakReference<QueryFavouriteCallBack>> mQueryFavouriteCallBackMap;

    /**
     * Runs once per process through getInstance, so the account listener is registered exactly
     * once.
     */
    private FavouriteManager(Context context) {
        mContext = context.getApplicationContext();
        watchAccountChange();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static FavouriteManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FavouriteManager.class) {
                if (mInstance == null) {
                    mInstance = new FavouriteManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Overwrites any user id already on the entry with the current user id or device MD5 id before
     * choosing the local or cloud path.
     */
    public void saveFavouriteFromProvider(final FavouriteEntry favouriteEntry) {
        if (favouriteEntry == null) {
            return;
        }
        LogUtils.d(TAG, "saveFavouriteFromProvider:" + favouriteEntry.toString());
        favouriteEntry.setUser_id(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
        // A user id equal to the device MD5 id means no account is logged in, so the row is kept
        // locally with uploaded 0 and no server call is made.
        if (favouriteEntry.getUser_id() != null && (favouriteEntry.getUser_id().equalsIgnoreCase(NetParaUtils.getDeviceMd5Id(mContext)))) {
            favouriteEntry.setUploaded(0);
            DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
            LogUtils.d(TAG, "not login  save favourite to local");
            return;
        }
        // The local write happens inside the asynchronous callback, after this method has
        // returned; on any result other than 1 nothing is stored.
        uploadFavouriteToCloud(favouriteEntry.getEid(), UPLOAD, new SyncToCloudResult() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    favouriteEntry.setUploaded(1);
                    DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                    LogUtils.d(TAG, "upload to cloud success  save favourite to local");
                } else {
                    LogUtils.d(TAG, "upload to cloud fail do not save favourite to local");
                }
            }
        });
    }

    /**
     * Builds the default target from the scheme, e.g. media id "123" gives SCHEME_FV +
     * "://VideoLong?url=123".
     */
    public void saveFavourite(MediaData.Media media) {
        saveFavourite(media, CCodes.SCHEME_FV + "://VideoLong?url=" + media.id);
    }

    public void saveFavourite(MediaData.Media media, String target) {
        try {
            final FavouriteEntry favouriteEntry = new FavouriteEntry();
            favouriteEntry.setUser_id(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
            favouriteEntry.setEid(media.id);
            favouriteEntry.setTitle(media.title);
            favouriteEntry.setCategory(media.category);
            favouriteEntry.setPoster(media.poster);
            favouriteEntry.setUpdate_num(media.update_number);
            favouriteEntry.setTotal_num(media.episode_number);
            favouriteEntry.setTarget(target);
            // Chooses the update date: update_number 0 or below uses the last episode's date, 1 up
            // to the episode count uses episode update_number - 1 (update_number 3 with 5 episodes
            // reads episodes[2]), and a larger number leaves the date unset.
            if (media.episodes != null && media.episodes.size() > 0) {
                if (media.update_number - 1 < 0) {
                    favouriteEntry.setUpdate_date(media.episodes.get(media.episodes.size() - 1).date);
                } else if (media.update_number <= media.episodes.size()) {
                    favouriteEntry.setUpdate_date(media.episodes.get(media.update_number - 1).date);
                }
            }
            // Any exception while building or saving the entry is caught below and only printed,
            // so nothing is saved and the caller is not told.
            favouriteEntry.setScore((float) media.douban_score);
            favouriteEntry.setSave_time(System.currentTimeMillis());
            if (favouriteEntry.getUser_id() != null && (favouriteEntry.getUser_id().equalsIgnoreCase(NetParaUtils.getDeviceMd5Id(mContext)))) {
                favouriteEntry.setUploaded(0);
                DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                LogUtils.d(TAG, "not login  save favourite to local");
                return;
            }
            uploadFavouriteToCloud(media.id, UPLOAD, new SyncToCloudResult() {
                @Override
                public void onResult(int result) {
                    if (result == 1) {
                        favouriteEntry.setUploaded(1);
                        DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                        LogUtils.d(TAG, "upload to cloud success  save favourite to local");
                    } else {
                        LogUtils.d(TAG, "upload to cloud fail do not save favourite to local");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves with a null cp, so the entry goes through the normal cloud upload path when logged in.
     */
    public void saveMiniFavourite(String eId, String title, String play_count, String poster, String duration_text, String target) {
        saveMiniFavourite(eId, title, play_count, poster, duration_text, target, null);
    }

    /**
     * Tags the entry with cp "xigua", which makes it local-only when logged in.
     */
    public void saveMiniXiGuaFavourite(String eId, String title, String play_count, String poster, String duration_text, String target) {
        LogUtils.i(TAG, "saveMiniXiGuaFavourite() called with: eId = [" + eId + "], title = [" + title + "], playCount = ["
                + play_count + "], poster = [" + poster + "], durationText = [" + duration_text + "], target = [" + target + "]");
        saveMiniFavourite(eId, title, play_count, poster, duration_text, target, "xigua");
    }

    /**
     * Every entry saved here gets category "mini"; an empty eId returns without doing anything.
     */
    private void saveMiniFavourite(String eId, String title, String play_count, String poster, String duration_text, String target, final String cp) {
        try {
            if (TextUtils.isEmpty(eId)) {
                return;
            }
            final FavouriteEntry favouriteEntry = new FavouriteEntry();
            favouriteEntry.setUser_id(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
            favouriteEntry.setEid(eId);
            favouriteEntry.setTitle(title);
            favouriteEntry.setPlay_count(play_count);
            favouriteEntry.setCategory("mini");
            favouriteEntry.setPoster(poster);
            favouriteEntry.setDuration_text(duration_text);
            favouriteEntry.setSave_time(System.currentTimeMillis());
            favouriteEntry.setTarget(target);
            favouriteEntry.setCp(cp);
            if (favouriteEntry.getUser_id() != null && (favouriteEntry.getUser_id().equalsIgnoreCase(NetParaUtils.getDeviceMd5Id(mContext)))) {
                favouriteEntry.setUploaded(0);
                DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                LogUtils.d(TAG, "not login  save short favourite to local");
                return;
            }
            // When logged in, "xigua" entries skip the server and are written straight away
            // without setting the uploaded flag here; sync later skips them so they are not
            // pruned.
            if (TextUtils.equals(cp, "xigua")) {
                DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                return;
            }
            uploadFavouriteToCloud(eId, UPLOAD, new SyncToCloudResult() {
                @Override
                public void onResult(int result) {
                    if (result == 1) {
                        favouriteEntry.setUploaded(1);
                        DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                        LogUtils.d(TAG, "upload to cloud success  save short favourite to local");
                    } else {
                        LogUtils.d(TAG, "upload to cloud fail do not save short favourite to local");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-stamps the entry with the current user id and marks it uploaded. When follow push is on,
     * it subscribes to a MiPushClient topic named by the eid before writing the row.
     */
    private void saveUploadedFavourite(FavouriteEntry favouriteEntry) {
        favouriteEntry.setUser_id(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
        favouriteEntry.setUploaded(1);
        if (Settings.isFollowPushOn(mContext)) {
            MiPushClient.subscribe(mContext, favouriteEntry.getEid(), null);
        }
        DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
    }

    /**
     * A null or empty list returns early, which also keeps the trailing-comma trim below from
     * running on an empty builder.
     */
    public void deleteFavouriteByEidList(final List<String> eidList) {
        if (eidList == null || eidList.size() < 1) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String eid : eidList) {
            stringBuilder.append(eid).append(",");
        }
        // Drops the trailing comma, e.g. ["a","b"] becomes "a,b", so one DELETE request covers the
        // whole list.
        final String eidStrings = stringBuilder.substring(0, stringBuilder.length() - 1);
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                uploadFavouriteToCloud(eidStrings, DELETE, new SyncToCloudResult() {
                    @Override
                    public void onResult(int result) {
                        // Deletes locally when no account is logged in (ids match) or the server
                        // answered 1. The first test is what lets logged-out deletes through,
                        // because uploadFavouriteToCloud reports 0 without an account.
                        if (NetParaUtils.getDeviceMd5Id(mContext).equalsIgnoreCase(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext)) || (result == 1)) {
                            for (String eid : eidList) {
                                MiPushClient.unsubscribe(mContext, eid, null);
                                DataBaseORM.getInstance(mContext).deleteFavouriteByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), eid, true);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Single-eid form of the list delete, with the same rule for when the local row and push topic
     * are removed.
     */
    public void deleteFavouriteByEid(final String eid) {
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                uploadFavouriteToCloud(eid, DELETE, new SyncToCloudResult() {
                    @Override
                    public void onResult(int result) {
                        if (NetParaUtils.getDeviceMd5Id(mContext).equalsIgnoreCase(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext)) || (result == 1)) {
                            MiPushClient.unsubscribe(mContext, eid, null);
                            DataBaseORM.getInstance(mContext).deleteFavouriteByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), eid, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes only locally, with no server request, matching how "xigua" favourites are saved.
     */
    public void deleteXiGuaFavouriteByEid(String eId) {
        LogUtils.i(TAG, "deleteXiGuaFavouriteByEid() called with: eid = [" + eId + "]");
        MiPushClient.unsubscribe(mContext, eId, null);
        DataBaseORM.getInstance(mContext).deleteFavouriteByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), eId, true);
    }

    /**
     * Returns null for an empty eid or when the query throws; a non-null cursor belongs to the
     * caller, who has to close it.
     */
    public Cursor queryFavouriteCursorByEid(String eid) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(eid)) {
                return cursor;
            }
            cursor = DataBaseORM.getInstance(mContext).queryFavouriteCursorByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), eid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns -1 for a null callback, otherwise the hashCode used as the map key.
     */
    private int addQueryFavouriteCallBack(QueryFavouriteCallBack callBack) {
        if (callBack == null) {
            return -1;
        }
        if (mQueryFavouriteCallBackMap == null) {
            mQueryFavouriteCallBackMap = new HashMap<>();
        }
        mQueryFavouriteCallBackMap.put(callBack.hashCode(), new WeakReference<>(callBack));
        return callBack.hashCode();
    }

    /**
     * Removes by hashCode, so a pending query whose callback is removed delivers no result.
     */
    public void removeQueryFavouriteCallBack(QueryFavouriteCallBack callBack) {
        if (mQueryFavouriteCallBackMap != null && callBack != null) {
            mQueryFavouriteCallBackMap.remove(callBack.hashCode());
        }
    }

    public void clearQueryFavouriteCallBack() {
        if (mQueryFavouriteCallBackMap != null) {
            mQueryFavouriteCallBackMap.clear();
        }
    }

    /**
     * An empty eid answers false at once on the caller's thread. Otherwise the database is read on
     * an IO thread and the answer is posted to the UI handler.
     */
    public void queryFavouriteByEid(final String eid, QueryFavouriteCallBack callBack) {
        LogUtils.i(TAG, "queryFavouriteByEid() called with: eid = [" + eid + "], callBack = [" + callBack + "]");
        if (callBack == null) {
            return;
        }
        final int mapKey = addQueryFavouriteCallBack(callBack);
        if (TextUtils.isEmpty(eid)) {
            callBack.queryFavouriteResult(false);
        } else {
            AsyncTaskUtils.exeIOTask(new Runnable() {
                @Override
                public void run() {
                    final FavouriteEntry entry = DataBaseORM.getInstance(mContext).queryFavouriteByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), eid);
                    AsyncTaskUtils.runOnUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Looks the callback up again by key, so a callback removed or cleared
                            // in the meantime, or already collected, gets no answer.
                            if (EntityUtils.isEmpty(mQueryFavouriteCallBackMap) || mQueryFavouriteCallBackMap.get(mapKey) == null) {
                                return;
                            }
                            QueryFavouriteCallBack callBack = mQueryFavouriteCallBackMap.get(mapKey).get();
                            if (callBack != null) {
                                // Any row found for the current user and eid counts as a
                                // favourite.
                                callBack.queryFavouriteResult((entry != null));
                            }
                        }
                    });
                }
            });
        }
    }

    public ArrayList<FavouriteEntry> queryAllFavourite() {
        return DataBaseORM.getInstance(mContext).queryAllFavourite();
    }

    public ArrayList<FavouriteEntry> queryAllFavouriteWithCategory(String category) {
        return DataBaseORM.getInstance(mContext).queryAllFavouriteWithCategory(category);
    }

    public ArrayList<FavouriteEntry> queryAllFavouriteWithoutCategory(String category) {
        return DataBaseORM.getInstance(mContext).queryAllFavouriteWithoutCategory(category);
    }

    /**
     * Takes no user id, unlike the uploaded-row queries below that filter by the current user.
     */
    private ArrayList<FavouriteEntry> queryAllNotUploadedFavourites() {
        return DataBaseORM.getInstance(mContext).queryAllNotUploadedFavourites();
    }

    private ArrayList<FavouriteEntry> queryAllUploadedLongFavourites() {
        return DataBaseORM.getInstance(mContext).queryAllUploadedLongFavourites(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
    }

    private ArrayList<FavouriteEntry> queryAllUploadedShortFavourites() {
        return DataBaseORM.getInstance(mContext).queryAllUploadedShortFavourites(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
    }

    public void onDestroy() {
    }

    /**
     * 同步小视频收藏
     */
    public void syncFavouriteFromCloud(final SyncFromCloudListener listener) {
        // Without a logged-in account the listener gets an empty list at once, and pending local
        // uploads are not retried.
        if (!needSyncCloud()) {
            if (listener != null) {
                listener.onSyncFromCloudSuccess(new ArrayList<FavouriteEntry>());
            }
            return;
        }

        // Asks only for the "short" list; when an activity has focus the call is tied to its
        // lifecycle.
        Call<FavouriteListEntry> call = CoreApi.get().getFavouriteList("short");
        if (ActivityFocusManager.getInstance().getCurrentFocusActivity() != null) {
            CallLifecycleManager.attachActivityLifecycle(ActivityFocusManager.getInstance().getCurrentFocusActivity(), call);
        }
        call.enqueue(new Callback<FavouriteListEntry>() {
            @Override
            public void onResponse(Call<FavouriteListEntry> call, Response<FavouriteListEntry> response) {
                // A missing body, or a result other than 1, is reported as success with an empty
                // list, and local rows are left untouched.
                if (response == null || response.body() == null) {
                    if (listener != null) {
                        listener.onSyncFromCloudSuccess(new ArrayList<FavouriteEntry>());
                    }
                    return;
                }

                if (response.body().getResult() != 1) {
                    if (listener != null) {
                        listener.onSyncFromCloudSuccess(new ArrayList<FavouriteEntry>());
                    }
                    return;
                }
                // Local uploaded short rows are read here on the callback thread, before the IO
                // task that compares them with the cloud list.
                shortFavouriteEntries = response.body().getData();
                final ArrayList<FavouriteEntry> allUploadedEntries = queryAllUploadedShortFavourites();
                if (shortFavouriteEntries != null && shortFavouriteEntries.size() > 0) {
                    AsyncTaskUtils.exeIOTask(new Runnable() {
                        @Override
                        public void run() {
                            // Prunes local rows: only category "mini" rows without cp "xigua" are
                            // checked. Each one whose eid (compared ignoring case) is missing from
                            // the cloud list is unsubscribed and deleted.
                            for (FavouriteEntry entry : allUploadedEntries) {
                                // 不删除长视频
                                if (!TextUtils.equals(entry.getCategory(), "mini")) {
                                    continue;
                                }
                                String cp = entry.getCp();
                                LogUtils.i(TAG, "run() called cp=" + cp);
                                // 西瓜视频目前本地同步，不连网
                                if (TextUtils.equals(cp, "xigua")) {
                                    continue;
                                }
                                boolean deleted = true;
                                for (FavouriteEntry favouriteEntry : shortFavouriteEntries) {
                                    if (entry.getEid().equalsIgnoreCase(favouriteEntry.getEid())) {
                                        deleted = false;
                                        break;
                                    }
                                }
                                if (deleted) {
                                    LogUtils.d(TAG, "delete short favor not exist in cloud:" + entry.getTitle());
                                    MiPushClient.unsubscribe(mContext, entry.getEid(), null);
                                    DataBaseORM.getInstance(mContext).deleteFavouriteByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), entry.getEid(), true);
                                }
                            }
                            // Then every cloud entry is stored as uploaded under the current user,
                            // with a push subscription when follow push is on.
                            for (FavouriteEntry favouriteEntry : shortFavouriteEntries) {
                                LogUtils.d(TAG, "syncFavouriteFromCloud_Short:" + favouriteEntry.getTitle());
                                saveUploadedFavourite(favouriteEntry);
                            }
                            // The listener is called only if at least one "mini" row exists
                            // afterwards; if none remain it is never called.
                            final List<FavouriteEntry> allFavourteEntrys = queryAllFavouriteWithCategory("mini");
                            if ((allFavourteEntrys != null && allFavourteEntrys.size() > 0)) {
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSyncFromCloudSuccess(allFavourteEntrys);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // An empty or missing cloud list deletes every row returned by
                    // queryAllUploadedShortFavourites, with no category or cp filter, and
                    // unsubscribes their push topics. It then reports an empty list.
                    AsyncTaskUtils.exeIOTask(new Runnable() {
                        @Override
                        public void run() {
                            // Checks the shared field again inside the task, since a later sync
                            // may have replaced it before the task runs.
                            if ((shortFavouriteEntries == null || shortFavouriteEntries.size() <= 0)) {
                                for (FavouriteEntry entry : allUploadedEntries) {
                                    MiPushClient.unsubscribe(mContext, entry.getEid(), null);
                                    DataBaseORM.getInstance(mContext).deleteFavouriteByEid(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), entry.getEid(), true);
                                }
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSyncFromCloudSuccess(new ArrayList<FavouriteEntry>());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // Network failure only logs; the listener is not called in this case.
            @Override
            public void onFailure(Call<FavouriteListEntry> call, Throwable t) {
                LogUtils.d(TAG, "syncFavouriteFromCloud_Short failure");
            }
        });

        // Runs right after the fetch is enqueued, without waiting for it. It retries rows saved
        // while logged out and marks each one uploaded only when its own request answers 1.
        final ArrayList<FavouriteEntry> entries = queryAllNotUploadedFavourites();
        if (entries != null && entries.size() > 0) {
            for (final FavouriteEntry favouriteEntry : entries) {
                // 如果之前添加收藏时未上传，此处补上
                uploadFavouriteToCloud(favouriteEntry.getEid(), UPLOAD, new SyncToCloudResult() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            saveUploadedFavourite(favouriteEntry);
                        }
                    }
                });
            }
        }
    }

    /**
     * When an account logs in, every row owned by the device MD5 id is given the account name as
     * user id and uploaded one by one. Each is saved again only when its upload answers 1; a null
     * account is ignored.
     */
    private void watchAccountChange() {
        UserManager.getInstance().registAccountUpdateListener(new UserManager.AccountUpdateListener() {
            @Override
            public void changeListener(Account account) {
                if (account != null) {
                    List<FavouriteEntry> favouriteEntries = DataBaseORM.getInstance(mContext).queryAllFavourite(NetParaUtils.getDeviceMd5Id(mContext));
                    if (favouriteEntries != null && favouriteEntries.size() > 0) {
                        for (final FavouriteEntry favouriteEntry : favouriteEntries) {
                            favouriteEntry.setUser_id(account.name);
                            uploadFavouriteToCloud(favouriteEntry.getEid(), UPLOAD, new SyncToCloudResult() {
                                @Override
                                public void onResult(int result) {
                                    if (result == 1) {
                                        DataBaseORM.getInstance(mContext).saveFavourite(favouriteEntry);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Cloud requests are made only while isLoginXiaomiAccount reports true.
     */
    private boolean needSyncCloud() {
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            return false;
        }
        return true;
    }

    /**
     * eids may be a single id or a comma-joined list. The listener is called on every path, so it
     * must not be null; it gets 0 without an account, on a missing body and on failure.
     */
    public void uploadFavouriteToCloud(String eids, int action, final SyncToCloudResult listener) {

        if (!needSyncCloud()) {
            listener.onResult(0);
            return;
        }

        FavouriteEntry.FavouriteUploadEntry favouriteEntry = new FavouriteEntry.FavouriteUploadEntry();
        favouriteEntry.setEid(eids);
        favouriteEntry.setAction(action);

        Call<ResponseEntity> call = CoreApi.get().uploadFavouriteToCloud(favouriteEntry);
        if (ActivityFocusManager.getInstance().getCurrentFocusActivity() != null) {
            CallLifecycleManager.attachActivityLifecycle(ActivityFocusManager.getInstance().getCurrentFocusActivity(), call);
        }
        call.enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                if (response == null || response.body() == null) {
                    listener.onResult(0);
                    return;
                }
                // Passes the server result through unchanged; callers treat only 1 as success.
                listener.onResult(response.body().getResult());
                LogUtils.d(TAG, "upload response:" + response.body().getResult());
            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                listener.onResult(0);
                LogUtils.d(TAG, "upload response failed:0");
            }
        });
    }

    /**
     * result is 1 for success; any other value, including the 0 produced locally, is treated as
     * failure.
     */
    public interface SyncToCloudResult {
        void onResult(int result);
    }

    /**
     * Also receives empty lists when not logged in or when the server reply is missing or not 1.
     */
    public interface SyncFromCloudListener {
        void onSyncFromCloudSuccess(List<FavouriteEntry> favouriteEntries);
    }

    /**
     * isFavourite is true when a row exists for the current user and the queried eid.
     */
    public interface QueryFavouriteCallBack {
        void queryFavouriteResult(boolean isFavourite);
    }

}
