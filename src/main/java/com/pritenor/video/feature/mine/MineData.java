/*
 * Builds and keeps the data for a personal-center list: a fixed local list of rows made at
 * construction, later rebuilt and merged with rows fetched from a server URL. Play history,
 * favourites and offline downloads are refreshed by background tasks that write into row objects
 * kept in fields, so the list already handed to the UI changes in place. Each background task
 * reports through eTask, which passes its task name to the activity listener's onUIRefresh.
 * Network and account callbacks call onUIRefresh directly with their own action strings. The
 * current user info is a static field shared by every instance.
 */
package com.pritenor.video.feature.mine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.feature.mine.history.utils.HistoryDataConverter;
import com.pritenor.video.feature.mine.offline.FinishedOfflineActivity;
import com.pritenor.video.feature.mine.offline.UnfinishedOfflineActivity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.ITaskListener;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the merged list in mMineEntity and the last server list in mMineServerEntity. Keeps direct
 * references to the history row, the offline row and the favourite card so that later tasks can
 * refill them without searching the list.
 */
public class MineData extends CBaseData implements IMineAction {

    private static final String TAG = "MineData";

    /**
     * merge list index offset.
     */
    private static final int MERGE_INDEX_OFFSET = 1;
    /**
     * The list the UI reads through getMineEntity. runGetServerMineListInternal replaces it with a
     * fresh local list before each server load, so merged rows do not pile up across loads.
     */
    private ChannelEntity mMineEntity;
    /**
     * Set by getMineItem when the history row is built. runUpdateHistoryList swaps in a new card
     * list on this same object.
     */
    private FeedRowEntity mHistoryEntity;
    /**
     * Holds the favourite card, not its row, because runGetFavorList writes the card's subtitle.
     * It is set when initMineList builds the favourite row.
     */
    private TinyCardEntity mFavorEntity;
    /**
     * Only set by getMineItem for the offline drawable, which initMineList does not request.
     * runGetOfflineList creates a new row here when it is still null.
     */
    private FeedRowEntity mOfflineEntity;
    private FeedRowEntity mLocalEntity;
    /**
     * Last server list, or the cached copy after a failed request. A non-null value makes
     * runGetServerMineList skip the fetch unless it is forced.
     */
    private ChannelEntity mMineServerEntity;
    /**
     * The request in flight for the server list. It is cancelled before a new one is sent, so only
     * the latest response is merged.
     */
    private Call mMineListCall;
    /**
     * Static, so a value set by one instance or by setUserInfo is seen by every MineData.
     */
    private static UserInfo mUserInfo;

    /**
     * Builds the local list right away, so getMineEntity returns a non-null entity straight after
     * construction.
     */
    public MineData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
        startData();
    }

    /**
     * Builds the list only when none exists, so a repeat call keeps any server rows already merged
     * in.
     */
    public void startData() {
        if (mMineEntity == null) {
            mMineEntity = initMineList();
        }
    }

    /**
     * The background task methods read eTask when they are called, so tasks started after this get
     * a null listener.
     */
    public void stopData() {
        eTask = null;
    }

    // 初始化个人中心列表
    private ChannelEntity initMineList() {
        // Five rows in fixed order: user head, history, favourite, feedback, setting. Index 0 is
        // the user-head row, which is why merged server rows are placed at MERGE_INDEX_OFFSET or
        // after it. As a side effect getMineItem resets mHistoryEntity and mFavorEntity on each
        // call.
        ChannelEntity entity = new ChannelEntity();
        List<FeedRowEntity> list = new LinkedList<>();
        list.add(getMineItem(R.drawable.bg_user_head));
        list.add(getMineItem(R.drawable.ic_mine_video_history));
        list.add(getMineItem(R.drawable.ic_mine_favorite));
        list.add(getMineItem(R.drawable.ic_mine_feedback));
        list.add(getMineItem(R.drawable.ic_mine_setting));
        entity.setList(list);

        return entity;
    }

    private List<String> TargetAddition(String data) {
        List<String> results = new ArrayList<>();
        results.add("mine_to");
        results.add("action");
        return results;
    }

    /**
     * Maps a drawable id to a row and its layout type. Returns null when there is no context or
     * when resId is not positive. In every case the shared tinyEntity is appended after the
     * switch, so each row holds at least that one card.
     */
    private FeedRowEntity getMineItem(int resId) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (resId <= 0) {
            return null;
        }
        FeedRowEntity item = new FeedRowEntity();
        item.setList(new LinkedList<>());
        TinyCardEntity tinyEntity = new TinyCardEntity();
        switch (resId) {
            // The user-head row gets layout 64 and no target. Its list holds only the empty card
            // added after the switch.
            case R.drawable.bg_user_head:
                item.setLayoutType(64);
                break;

            case R.drawable.ic_search_find:
                item.setLayoutType(70);
                break;

            // The same card instance is added 14 times here and once more after the switch. The
            // row therefore ends with 15 references to one object.
            case R.drawable.ic_grid_gift:
                item.setLayoutType(71);
                tinyEntity.setTarget(CEntitys.createLinkHost(
                        "Setting", "op-mine"));
                tinyEntity.setLayoutType(72);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                item.getList().add(tinyEntity);
                break;

            // Unlike the favourite or setting rows, title and target sit on the row itself. The
            // ext JSON and page_from are appended straight after the link.
            case R.drawable.ic_mine_video_history:
                item.setBaseId(resId);
                item.setLayoutType(167);
                item.setTitleRes(R.string.v_play_history);
                String historyIntent = CEntitys.createLinkHost(
                        "History", "op-mine") +
                        "&ext={\"caID\":\"playhistory_personal\"}&page_from=2";
                item.setTarget(historyIntent);
                // 记录历史
                mHistoryEntity = item;
                break;

            case R.drawable.ic_mine_video_offline:
                item.setBaseId(resId);
                item.setLayoutType(66);
                item.setTitleRes(R.string.v_my_offline);
                item.setTarget(CEntitys.createLinkHost("Offline", "op-mine"));
                mOfflineEntity = item;
                break;

            case R.drawable.ic_mine_coin:
                item.setLayoutType(65);
                tinyEntity.setBaseId(resId);
                tinyEntity.setTitle(context.getResources().getString(R.string.v_my_coin));
                tinyEntity.setTarget(CEntitys.createLinkHost("UserCoin", "op-mine"));
                break;

            case R.drawable.ic_mine_favorite:
                item.setLayoutType(67);
                tinyEntity.setBaseId(resId);
                tinyEntity.setTitle(context.getResources().getString(R.string.v_my_favorite));
                tinyEntity.putExtra("statistic_flag", "favorites_bar");
                tinyEntity.setTarget(CEntitys.createLinkHost(
                        "Favor", "op-mine"));
                // The card is stored, not the row, because only the card's subtitle is updated
                // later.
                mFavorEntity = tinyEntity;
                break;

            case R.drawable.ic_mine_feedback:
                item.setLayoutType(67);
                tinyEntity.setBaseId(resId);
                tinyEntity.setTitle(context.getResources().getString(R.string.feedback_activity_title));
                tinyEntity.setTarget(CEntitys.createLinkHost(
                        "UserFeedback", "op-mine"));
                break;

            case R.drawable.ic_mine_vip:
                item.setLayoutType(67);
                tinyEntity.setBaseId(resId);
                tinyEntity.setTitle(context.getResources().getString(R.string.v_clubber));
                tinyEntity.setSubTitle(context.getResources().getString(R.string.v_clubber_center));
                tinyEntity.setTarget(CEntitys.createLinkHost(
                        "VipCenter", "op-mine"));
                break;

            case R.drawable.ic_mine_setting:
                item.setLayoutType(67);
                tinyEntity.setBaseId(resId);
                tinyEntity.setTitle(context.getResources().getString(R.string.v_setting));
                tinyEntity.setTarget(CEntitys.createLinkHost(
                        "Setting", "op-mine"));
                break;

           case R.drawable.icon_my_video_share_device:
                item.setLayoutType(67);
                tinyEntity.setBaseId(resId);
                tinyEntity.setTitle(context.getResources().getString(R.string.v_share_device));
                tinyEntity.setTarget(CEntitys.createLinkHost(
                        "shareDevice", "op-mine"));
                break;
            default:
                break;
        }
        // Runs for the default case too. An unknown id therefore yields a row with one empty card
        // and no layout type set.
        item.getList().add(tinyEntity);
        return item;
    }

    // 获取视频数量
    private String loadMediaVideoCount() {
        // Counts external-storage video entries whose SIZE is over 100 bytes. Returns "0" when
        // there is no context, but "" when the count is zero or the query throws. For example, 3
        // matching rows give "3".
        Context context = getContext();
        if (context == null) {
            return "0";
        }
        String[] VIDEO_COLUMNS = new String[]{MediaStore.Video.Media._ID};
        int videoCount = 0;
        Cursor mCursor = null;
        try {
            if (context != null) {
                mCursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS,
                        MediaStore.Video.Media.SIZE + " > 100", null, null);
            }
            if (mCursor != null) {
                videoCount = mCursor.getCount();
                mCursor.close();
            }
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
        return videoCount == 0 ? "" : String.valueOf(videoCount);
    }

    /**
     * {@code url}是否可以跳转(Linker协议)
     */
    public boolean isLinkerTargetAvaialbe(Context context, String url) {
        // True only for a Linker link where either an installed app supports the
        // package_name/deeplink pair, or a non-empty link_url exists. For example, a Linker link
        // with no matching app but a link_url still returns true.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        LinkEntity linkEntity = new LinkEntity(url);
        String mainHost = linkEntity.getHost();
        // 判断SDK内部的交互协议
        if (!"Linker".equals(mainHost)) {
            return false;
        }

        // 判断是否跳转APP,而非H5页面
        String pkg = linkEntity.getParams("package_name");
        String reserve = linkEntity.getParams("deeplink");
        boolean hasApp = AppUtils.haveAppSupportDeepLink(context, pkg,
                reserve);
        if (hasApp) {
            return true;
        }

        // 判断是否访问H5页面
        String link = linkEntity.getParams("link_url");
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return true;
    }

    /**
     * {@code url}是否可以跳转(h5internal协议)
     */
    public boolean isH5InternalTargetAvaiable(Context context, String url) {
        // Checks only the host; no parameters of the link are read.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        LinkEntity linkEntity = new LinkEntity(url);
        String mainHost = linkEntity.getHost();
        if (!"h5internal".equals(mainHost)) {
            return false;
        }

        return true;
    }

    /**
     * 将网络获取的list merge后显示
     */
    private void mergeMineList() {
        // Merges server rows into mMineEntity. It returns early when there is no context, no
        // server entity or an empty server list. Rows with layout 71 keep only cards whose target
        // passes either link check. Such a row is appended at the end even if no cards remain.
        // Every other row is forced to layout 67 unless it is 65, and is placed by its index. An
        // exception stops the loop, but rows already merged stay.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!EntityUtils.isNotNull(mMineServerEntity)) {
            return;
        }
        if (!EntityUtils.isNotEmpty(mMineServerEntity.getList())) {
            return;
        }

        try {
            for (FeedRowEntity entity : mMineServerEntity.getList()) {
                if (entity.getLayoutType() == 71) {
                    List<TinyCardEntity> tinyCardEntityList = new ArrayList<>();
                    for (TinyCardEntity tinyCardEntity : entity.getList()) {
                        if (isLinkerTargetAvaialbe(context, tinyCardEntity.getTarget())) {
                            tinyCardEntityList.add(tinyCardEntity);
                            continue;
                        }
                        if (isH5InternalTargetAvaiable(context, tinyCardEntity.getTarget())) {
                            tinyCardEntityList.add(tinyCardEntity);
                        }
                    }
                    entity.setList(tinyCardEntityList);
                    mMineEntity.getList().add(entity);
                } else {
                    // Only layout 65 is kept as sent. Every other non-71 row is shown with layout
                    // 67.
                    if (entity.getLayoutType() != 65) {
                        entity.setLayoutType(67);
                    }
                    if (!EntityUtils.isNotEmpty(entity.getList(), 0)) {
                        continue;
                    }

                    // A row whose index is zero or negative goes right after the user-head row. It
                    // is appended instead when the list holds only one entry or none.
                    if (entity.getIndex() <= 0) {
                        if (MERGE_INDEX_OFFSET < mMineEntity.getList().size()) {
                            mMineEntity.getList().add(MERGE_INDEX_OFFSET, entity);
                        } else {
                            mMineEntity.getList().add(entity);
                        }
                        continue;
                    }

                    // Positions are shifted by one for the user-head row and are checked against
                    // the list as it grows. With 5 local rows, index 2 goes to position 3 (3 < 5).
                    // Index 4 gives 5, which is not below 5, so that row is appended.
                    if ((entity.getIndex() + MERGE_INDEX_OFFSET) >= mMineEntity.getList().size()) {
                        mMineEntity.getList().add(entity);
                    } else if ((entity.getIndex() + MERGE_INDEX_OFFSET) < mMineEntity.getList().size()) {
                        mMineEntity.getList().add(entity.getIndex() + MERGE_INDEX_OFFSET, entity);
                    } else {
                        mMineEntity.getList().add(entity);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "mergeMineList fail:" + LogUtils.getErrorInfo(e));
        }
    }

    /**
     * 从后台获取个人中心的信息
     */
    public void runGetServerMineList(final Bundle bundle, final boolean bFroceLoad) {
        // Fetches only when a bundle is given and either no server list exists or bFroceLoad is
        // set. A null bundle never fetches, even when forced. When no fetch starts, the listener
        // is told to redraw the current list.
        if (bundle != null && (!EntityUtils.isNotNull(mMineServerEntity) || bFroceLoad)) {
            AsyncTaskUtils.exeIOTask(new Runnable() {
                @Override
                public void run() {
                    runGetServerMineListInternal(bundle);
                }
            });
            return;
        }
        IActivityListener aListener = getActivityListener();
        if (aListener != null) {
            aListener.onUIRefresh("ACTION_INIT_MINE_LIST", 0, null);
        }
    }

    /**
     * 从后台获取个人中心的信息
     */
    private void runGetServerMineListInternal(Bundle bundle) {
        // Runs on an IO thread. It rebuilds the local list before reading the link, so each merge
        // starts from the five fixed rows. Without a link or a "url" parameter it returns after
        // that reset and does not notify the listener.
        Context context = getContext();
        if (context == null) {
            return;
        }
        mMineEntity = initMineList();

        String strLink = bundle.getString("link");
        if (TxtUtils.isEmpty(strLink)) {
            return;
        }
        LinkEntity linkEntity = CEntitys.getLinkEntity(strLink);
        String strTarget = linkEntity.getParams("url");
        if (!TxtUtils.isEmpty(strTarget)) {

            // Cancels the earlier request so its late response cannot merge into the newly rebuilt
            // list.
            if (mMineListCall != null) {
                mMineListCall.cancel();
                mMineListCall = null;
            }
            mMineListCall = VideoApi.get().getMineListFromUrl(strTarget);
            // Ties the call to the activity's lifecycle through CallLifecycleManager.
            CallLifecycleManager.attachActivityLifecycle(context, mMineListCall);
            mMineListCall.enqueue(new HttpCallback<ChannelEntity>() {
                @Override
                protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                    // Both callbacks switch to the UI handler, so changes to the list and the
                    // listener calls happen on the UI thread.
                    AsyncTaskUtils.runOnUIHandler(() -> {
                        // A body that is not a ChannelEntity, such as a null body, causes no merge
                        // and no refresh.
                        if (response.body() instanceof ChannelEntity) {
                            mMineServerEntity = response.body();
                            // Copies the server's feed colour onto the local entity. The
                            // ACTION_SET_BG_COLOR refresh then reads it from there.
                            mMineEntity.setFeedColorItem(mMineServerEntity.getFeedColorItem());
                            // Caches the response so a later failed request can fall back to it in
                            // onFail.
                            CEntitys.setMineChannelEntity(mMineServerEntity);
                            mergeMineList();
                            IActivityListener aListener = getActivityListener();
                            if (aListener != null) {
                                aListener.onUIRefresh("ACTION_INIT_MINE_LIST", 0, null);
                                aListener.onUIRefresh("ACTION_SET_BG_COLOR", 0, null);
                                aListener.onUIRefresh("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE", 0, null);
                            }
                        }
                    });
                }

                @Override
                protected void onFail(Call<ChannelEntity> call, HttpException e) {
                    AsyncTaskUtils.runOnUIHandler(() -> {
                        // Falls back to the cached server list. If nothing was cached,
                        // mergeMineList returns early and only the local rows are shown.
                        mMineServerEntity = CEntitys.getMineChannelEntity();
                        mergeMineList();
                        IActivityListener aListener = getActivityListener();
                        if (aListener != null) {
                            aListener.onUIRefresh("ACTION_INIT_MINE_LIST", 0, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * 检查用户登录状态
     */
    public void runCheckAccountLogin() {
        // When the isForMiUi config flag is set, the check goes through UserManager's async
        // refresh, and eUserInfo handles the result. The account-factory path below is then
        // skipped.
        if (AppMagicConfig.isForMiUi) {
            UserManager.getInstance().asyncRefreshUserInfo(eUserInfo);
            return;
        }

        int authType = UserManager.getInstance().getSavedAuthType();
        // A saved auth type of -1 returns before any callback, so mUserInfo keeps its previous
        // value and no refresh is sent.
        if (authType == -1) {
            // 没有登录任何帐号
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Builds the account handler for the saved auth type and asks it to check the user. Both
        // outcomes send ACTION_REFRESH_ACCOUNT: success stores the info, and failure clears it.
        new AccountFactory().create(context, AccountTypeContans.getType(UserManager.getInstance().getSavedAuthType()))
                .checkUserInfo(context, new AccountFactory.IAccountResultCallback() {
            @Override
            public void onLoginSuccess(int authType, UserInfo info) {
                mUserInfo = info;
                IActivityListener aListener = getActivityListener();
                if (aListener != null) {
                    aListener.onUIRefresh("ACTION_REFRESH_ACCOUNT", 0, null);
                }
            }

            @Override
            public void onFailed(int authType, int msgRes, String errorString) {
                mUserInfo = null;
                IActivityListener aListener = getActivityListener();
                if (aListener != null) {
                    aListener.onUIRefresh("ACTION_REFRESH_ACCOUNT", 0, null);
                }
            }
        });
    }

    /**
     * 任务完成后通知界面刷新
     */
    private ITaskListener eTask = new ITaskListener() {

        // Passes the background task name on as the UI action. The task names, such as
        // ACTION_GET_HISTORY_LIST, are therefore the action strings the listener receives. Errors,
        // progress and start events send nothing, so a failed task causes no refresh.
        @Override
        public void onTaskFinished(String taskName, Object param1, Object param2) {
            IActivityListener activityListener = getActivityListener();
            if (activityListener != null) {
                activityListener.onUIRefresh(taskName, 0, null);
            }
        }

        @Override
        public void onTaskError(String taskName, Object param1, int errorCode) {
        }

        @Override
        public void onTaskProgress(String taskName, int process, Object param2) {
        }

        @Override
        public void onTaskBegin(String taskName, Object param) {
        }
    };

    /**
     * 查询用户登录状态的返回
     */
    private UserManager.OnGetUserInfoCallback eUserInfo = new UserManager.OnGetUserInfoCallback() {
        // The info is kept only when UserManager's account-login check passes; otherwise it is
        // cleared. The listener is notified either way.
        @Override
        public void onSuccess(UserInfo info) {
            if (UserManager.getInstance().isLoginXiaomiAccount()) {
                mUserInfo = info;
            } else {
                mUserInfo = null;
            }
            IActivityListener aListener = getActivityListener();
            if (aListener != null) {
                aListener.onUIRefresh("ACTION_REFRESH_ACCOUNT", 0, null);
            }
        }

        @Override
        public void onFail() {
            // Clears the user but sends no refresh, so the UI keeps showing its last state until
            // another refresh.
            mUserInfo = null;
        }
    };

    // 获取更新观看历史列表
    public synchronized void runUpdateHistoryList(final List<PlayHistoryEntry> list, final boolean isLocal) {
        // synchronized covers only the scheduling; the body runs later on a background thread. The
        // list is replaced with an empty one before filling, so cards never pile up across calls.
        // When isLocal is set, the given list is ignored and history is read from
        // PlayHistoryManager, newest play first. Only the first 25 entries are used, so 40 entries
        // give cards for indexes 0 to 24.
        TaskUtils.getInstance().runDoInBackground("ACTION_GET_HISTORY_LIST", eTask, null, new IBackgroundToDo() {

            @Override
            public Object runBackground(String taskName, Object param, ICancelListener cancelListener, IUIListener uiListener) {
                if (mHistoryEntity == null) {
                    mHistoryEntity = new FeedRowEntity();
                }
                mHistoryEntity.setList(new ArrayList<TinyCardEntity>());
                List<PlayHistoryEntry> cardList = list;
                if (isLocal) {
                    cardList = PlayHistoryManager.getInstance(VApplication.getAppContext()).queryOrderPlayTimeAllDistinctHistoryByDesc();
                }
                if (cardList.size() > 25) {
                    cardList = cardList.subList(0, 25);
                }
                updateHistoryCard(cardList);
                return null;
            }
        });
    }

    /**
     * Appends to mHistoryEntity's current list, so calling it without the reset in
     * runUpdateHistoryList adds to the existing cards. Entries that are null or have no video URI
     * are skipped. First and last flags follow the input index, not the kept cards: in a list of 3
     * whose entry 0 is skipped, no card is marked first. A single entry is marked first only,
     * because of the else-if. An exception skips just that entry.
     */
    public synchronized void updateHistoryCard(final List<PlayHistoryEntry> list) {
        if (EntityUtils.isNotEmpty(list)) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                try {
                    PlayHistoryEntry entry = list.get(i);
                    if (!EntityUtils.isNotNull(entry) || TxtUtils.isEmpty(entry.getVideo_uri())) {
                        continue;
                    }
                    final TinyCardEntity card = createHistoryTinyCardEntity(entry);
                    if (i == 0) {
                        card.setFirst(true);
                    } else if (i == size - 1) {
                        card.setLast(true);
                    }

                    mHistoryEntity.getList().add(card);
                } catch (Exception e) {
                    LogUtils.e(TAG, "updateHistoryCard fail:" + LogUtils.getErrorInfo(e));
                }
            }
        }
    }

    /**
     * Reuses card fields: topic holds the eid, desc the cp, startTime the play offset and endTime
     * the duration. Other code reads them back under these names.
     */
    private TinyCardEntity createHistoryTinyCardEntity(PlayHistoryEntry entry) {
        TinyCardEntity card = new TinyCardEntity();
        // set card.layoutType
        card.setLayoutType(69);
        card.setId(entry.getVid());
        card.setType(entry.getCategory());
        card.setTopic(entry.getEid());
        card.setDesc(entry.getCp());
        card.setTitle(entry.getTitle());
        card.setSubTitle(entry.getSub_title());
        card.setImageUrl(entry.getPoster());
        card.setStartTime(entry.getOffset());
        card.setEndTime(entry.getDuration());
        card.setTarget(getHistoryTargetIntent(entry));
        return card;
    }

    /**
     * Uses an offline-play link when the entry has a video URI and Utils reports it as offline.
     * Falls back to the online link when the offline link is empty. The tracking parameters are
     * appended only to a non-empty link, so an entry without an eid yields null.
     */
    private String getHistoryTargetIntent(PlayHistoryEntry entry) {
        String targetIntent;
        if (!TextUtils.isEmpty(entry.getVideo_uri()) && Utils.isOfflineVideo(entry)) {
            // 离线播放协议判断
            targetIntent = CEntitys.createLinkPlayDownloadOffline(entry.getEid(), entry.getVid(),
                    entry.getCp(), entry.getCategory());
            if (TextUtils.isEmpty(targetIntent)) {
                targetIntent = playOnLineVideo(entry);
            }
        } else {
            targetIntent = playOnLineVideo(entry);
        }
        if (!TextUtils.isEmpty(targetIntent)) {
            // 附加统计参数
            targetIntent = targetIntent + "&ext={\"caID\":\"playhistory_personal\"}" + "&" + "video_type" + "=" + HistoryDataConverter.toVideoType(entry.getCategory()) + "&media_id=" + entry.getVid() + "&history_time=" + entry.getGroupId();

        }
        return targetIntent;
    }

    /**
     * Returns null when the entry has no eid. A "mini" category opens the VideoShort host and any
     * other category opens VideoLong, both with the same entity path and _lp parameter.
     */
    private String playOnLineVideo(PlayHistoryEntry entry) {
        String playIntent = null;
        if (!TextUtils.isEmpty(entry.getEid())) {
            String eid = "";
            if (TxtUtils.equals("mini", entry.getCategory())) {
                eid = "entity/" + entry.getEid() + "&_lp={\"path\":\"\u64ad\u653e\u5386\u53f2\"}";
                playIntent = CEntitys.createLinkHostUrlParam("VideoShort", eid);
            } else {
                eid = "entity/" + entry.getEid() + "&_lp={\"path\":\"\u64ad\u653e\u5386\u53f2\"}";
                playIntent = CEntitys.createLinkHostUrlParam("VideoLong", eid);
            }
        }
        return playIntent;
    }


    /**
     * Reads the favourites count from DataBaseORM using the account name when logged in, or else
     * the MD5 of the device id, then clears the favourite card's subtitle. It relies on
     * mFavorEntity having been set by initMineList.
     */
    public void runGetFavorList() {
        TaskUtils.getInstance().runDoInBackground("ACTION_GET_FAOUR_LIST", eTask, null, new IBackgroundToDo() {

            @Override
            public Object runBackground(String taskName, Object param, ICancelListener cancelListener, IUIListener uiListener) {
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                DataBaseORM.getInstance(context).getFavoritesCount((UserManager.getInstance().isLoginXiaomiAccount()) ?
                        UserManager.getInstance().getAccountName(context) : DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(context)));
                mFavorEntity.setSubTitle("");

                return null;
            }
        });
    }

    /**
     * Rebuilds the offline row from every download task. Completed tasks are grouped into one card
     * per eid. All unfinished tasks share a single summary card at index 0. The finished task then
     * sends ACTION_GET_OFFLINE_LIST through eTask.
     */
    public void runGetOfflineList() {
        TaskUtils.getInstance().runDoInBackground("ACTION_GET_OFFLINE_LIST", eTask, null, new IBackgroundToDo() {

            @Override
            public Object runBackground(String taskName, Object param, ICancelListener cancelListener, IUIListener uiListener) {
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                if (mOfflineEntity == null) {
                    mOfflineEntity = new FeedRowEntity();
                }
                mOfflineEntity.setList(new ArrayList<TinyCardEntity>());
                TinyCardEntity firstCard = null;
                List<OfflineDataModule.ActionRecord> allList = MVDownloadManager.getInstance(context).getAllTask(context);

                SparseArray<TinyCardEntity> array = new SparseArray<TinyCardEntity>();
                if (EntityUtils.isNotEmpty(allList)) {
                    final int size = allList.size();
                    for (int i = 0; i < size; i++) {
                        OfflineDataModule.ActionRecord vRec = allList.get(i);
                        if (!EntityUtils.isNotNull(vRec) || TxtUtils.isEmpty(vRec.eid)) {
                            continue;
                        }
                        // The eid's hash is the grouping key in the SparseArray, so later
                        // completed records with the same eid update the first card instead of
                        // adding another.
                        int eid = vRec.eid.hashCode();
                        // 6: 下载成功
                        if (OfflineConstants.STATUS_SUCCESS == vRec.download_status) {
                            TinyCardEntity card = array.get(eid, null);
                            if (card == null) {
                                card = createOfflineTinyCardEntity(vRec);
                                // Short-video actions get an offline link with the "mini"
                                // category. Other completed cards get show type 2 and a link with
                                // no category.
                                if (VUtils.getInstance().checkHost("VideoShort", vRec.action)) {
                                    String target = CEntitys.createLinkPlayDownloadOffline(vRec.eid, vRec.vid,
                                            vRec.cp, "mini");
                                    card.setTarget(target);
                                } else {
                                    card.setShowType(2);
                                    String target = CEntitys.createLinkPlayDownloadOffline(vRec.eid, vRec.vid,
                                            vRec.cp, null);
                                    card.setTarget(target);
                                }
                                mOfflineEntity.getList().add(card);
                                array.put(eid, card);
                            } else {
                                // startTime counts the extra episodes of the same eid. With three
                                // finished records for one eid the card ends at 2, and its target
                                // opens FinishedOfflineActivity for that eid.
                                card.setStartTime(card.getStartTime() + 1);
                                card.setTarget(VEntitys.createLinkIntentToUriParam(
                                        FinishedOfflineActivity.createIntent(context, vRec.eid).toUri(0)));
                            }
                        } else {
                            // The first unfinished record creates the summary card with show type
                            // 3. Later ones only raise its startTime, so three unfinished records
                            // leave it at 2. Its title is built from the whole task list, and its
                            // target always opens UnfinishedOfflineActivity.
                            if (firstCard == null) {
                                firstCard = createOfflineTinyCardEntity(vRec);
                                firstCard.setShowType(3);
                                firstCard.setFirst(true);
                                firstCard.setTitle(getDownloadingDes(allList));
                                mOfflineEntity.getList().add(0, firstCard);
                            } else {
                                firstCard.setStartTime(firstCard.getStartTime() + 1);
                            }
                            firstCard.setTarget(VEntitys.createLinkIntentToUriParam(UnfinishedOfflineActivity.createIntent(context).toUri(0)));
                        }
                    }
                    if (EntityUtils.isNotEmpty(mOfflineEntity.getList())) {
                        // Iterates over a copy of the cards. A show-type-2 card whose startTime is
                        // still 0 holds a single episode, so it gets its direct offline-play link
                        // from the topic, id and desc fields.
                        List<TinyCardEntity> list = new ArrayList<>();
                        list.addAll(mOfflineEntity.getList());
                        for (TinyCardEntity t : list) {
                            if (t != null) {
                                if (2 == t.getShowType()) {
                                    if (t.getStartTime() == 0) {
                                        String target = CEntitys.createLinkPlayDownloadOffline(t.getTopic(), t.getId(),
                                                t.getDesc(), null);
                                        t.setTarget(target);
                                    }
                                }
                            }
                        }
                    }

                    // Flags the first and last cards of the row; a single card is marked both
                    // first and last.
                    if (mOfflineEntity.size() > 0) {
                        mOfflineEntity.get(0).setFirst(true);
                        mOfflineEntity.get(mOfflineEntity.size() - 1).setLast(true);
                    }
                }
                return null;
            }

            // The VideoLong target set here is a default that the caller replaces with an offline
            // or activity link.
            private TinyCardEntity createOfflineTinyCardEntity(OfflineDataModule.ActionRecord vRec) {
                TinyCardEntity card = new TinyCardEntity();
                card.setLayoutType(68);
                card.setId(vRec.vid);
                card.setTopic(vRec.eid);
                card.setDesc(vRec.cp);
                card.setTitle(vRec.title);
                card.setSubTitle(vRec.sub_title);
                card.setImageUrl(vRec.poster);
                card.setTarget(VEntitys.createLinkHostUrlParam("VideoLong", vRec.vid));
                return card;
            }
        });
    }

    public ChannelEntity getMineEntity() {
        return mMineEntity;
    }

    /**
     * @return the mUserInfo
     */
    public UserInfo getUserInfo() {
        // Returns the static value, so it reflects whatever any instance or setUserInfo stored
        // last.
        return mUserInfo;
    }

    /**
     * @param mUserInfo the mUserInfo to set
     */
    public static void setUserInfo(UserInfo mUserInfo) {
        MineData.mUserInfo = mUserInfo;
    }

    /**
     * Describes unfinished downloads only. With none running or pending, it returns the shared
     * status text when all statuses match, and "" otherwise. With exactly one running or pending,
     * it names the first such title. With more than one, the plural is sized by every unfinished
     * task: 3 downloading out of 4 unfinished gives the text for 4. A missing context returns null
     * in those last two branches.
     */
    private String getDownloadingDes(List<OfflineDataModule.ActionRecord> allList) {
        List<OfflineDataModule.ActionRecord> unCompleteList = getUnCompleteOfflineList(allList);
        if (unCompleteList.size() <= 0) {
            return "";
        }
        int downloadingNum = getDownloadingNum(unCompleteList);
        if (downloadingNum == 0) {//has no video is downloading
            if (isAllStatusUniform(unCompleteList)) {
                return getDesByStatus(unCompleteList.get(0).download_status);
            }
        } else if (downloadingNum == 1) {//has one video is downloading
            Context context = getContext();
            if (context == null) {
                return null;
            }
            return context.getResources().getString(R.string.offline_downloading, getFirstDownloadingTitle(unCompleteList));
        } else if (downloadingNum > 1) {//has more than one videos are downloading
            Context context = getContext();
            if (context == null) {
                return null;
            }
            return context.getResources().getQuantityString(R.plurals.offline_num, unCompleteList.size(), unCompleteList.size());
        }
        return "";
    }

    /**
     * Keeps every record except successful ones, in their original order.
     */
    private List<OfflineDataModule.ActionRecord> getUnCompleteOfflineList(List<OfflineDataModule.ActionRecord> actionRecords) {
        List<OfflineDataModule.ActionRecord> unCompleteList = new ArrayList<>();
        for (OfflineDataModule.ActionRecord actionRecord : actionRecords) {
            if (actionRecord.download_status == OfflineConstants.STATUS_SUCCESS) {
                continue;
            }
            unCompleteList.add(actionRecord);
        }
        return unCompleteList;
    }

    /**
     * @param taskList a list containing the download information of all tasks
     * @return the first video's title which is the first one matching the pattern of downloading
     */
    private String getFirstDownloadingTitle(List<OfflineDataModule.ActionRecord> taskList) {
        // Returns the title of the first running or pending record, or "" if there is none.
        for (OfflineDataModule.ActionRecord record : taskList)
            if (record.download_status == OfflineConstants.STATUS_RUNNING || record.download_status == OfflineConstants.STATUS_PENDING)
                return record.title;
        return "";
    }

    /**
     * Counts running and pending records together as downloading.
     */
    private int getDownloadingNum(List<OfflineDataModule.ActionRecord> allList) {
        int downloadingNum = 0;
        for (OfflineDataModule.ActionRecord actionRecord : allList) {
            if (actionRecord.download_status == OfflineConstants.STATUS_RUNNING || actionRecord.download_status == OfflineConstants.STATUS_PENDING) {
                downloadingNum++;
            }
        }
        return downloadingNum;
    }

    private boolean isAllStatusUniform(List<OfflineDataModule.ActionRecord> allList) {
        // Reads element 0 without a size check; getDownloadingDes calls it only after checking
        // that the list is not empty.
        int firstStatus = allList.get(0).download_status;
        boolean uniform = true;
        for (OfflineDataModule.ActionRecord actionRecord : allList) {
            if (actionRecord.download_status != firstStatus) {
                uniform = false;
            }
        }
        return uniform;
    }

    private String getDesByStatus(int status) {
        // Maps a download status to its display text. Statuses not listed here, or a missing
        // context, give "".
        Context context = getContext();
        if (context == null) {
            return "";
        }
        String des = "";
        switch (status) {
            case OfflineConstants.STATUS_PENDING:// 发起下载请求状态
                des = context.getResources().getString(R.string.download_queue);
                break;
            case OfflineConstants.STATUS_PAUSE:// 下载暂停
                des = context.getResources().getString(R.string.download_paused);
                break;
            case OfflineConstants.STATUS_FAIL:// 下载失败
                des = context.getResources().getString(R.string.download_fail);
                break;
            case OfflineConstants.STATUS_STARTING:// 下载开始
                des = context.getResources().getString(R.string.download_starting);
                break;
            case OfflineConstants.STATUS_WAITING_RETRY:// 下载中
                des = context.getResources().getString(R.string.download_running);
                break;
            case OfflineConstants.STATUS_SUCCESS:// 下载成功
                des = context.getResources().getString(R.string.download_finished);
                break;
            case OfflineConstants.STATUS_STORAGE_UNMOUNTED:// 存储不可用
                des = context.getResources().getString(R.string.download_storage_invalid);
                break;
            case OfflineConstants.STATUS_INSUFFICIENT_SPACE:// 空间不足
                des = context.getResources().getString(R.string.download_insufficient_space);
                break;
            case OfflineConstants.STATUS_WAITING_ON_DATA:
                des = context.getResources().getString(R.string.download_url_waiting_data);
                break;
            case OfflineConstants.STATUS_WAITING_WIFI:
                des = context.getResources().getString(R.string.download_url_waiting_no_wifi);
                break;
            case OfflineConstants.STATUS_FAIL_LIMIT_VIP:
                des = context.getResources().getString(R.string.offline_fail_limit_vip);
                break;
            case OfflineConstants.STATUS_COPYRIGHT_RESTRICT:
                des = context.getResources().getString(R.string.copyright_restrict);
                break;
            default:
                break;
        }
        return des;
    }
}
