/*
 * Holds the play-history list shown to the user and keeps it split into dated groups. Entries load
 * from the local database on an IO task, get tagged with a group (today, within seven days,
 * earlier), and have a title row inserted before each run of one group; the listener is then told
 * to refresh on the UI thread. Selection, deletion and the merge of a just-played entry all work
 * on the same mList: title rows are stripped, the content rows are changed, and grouping runs
 * again. Subclasses supply the storage side, such as how entries are deleted.
 */
package com.pritenor.video.feature.mine.history.data;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.feature.mine.history.entity.HistoryGroup;
import com.pritenor.video.feature.mine.history.utils.HistoryDataMerger;
import com.pritenor.video.feature.mine.history.utils.HistoryPlayEditor;
import com.pritenor.video.feature.mine.history.utils.HistoryStatics;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.DateUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 播放记录数据基类
 */
public abstract class HistoryPlayBaseData extends CBaseData implements IHistoryPlayData {
    protected static final String TAG = "HistoryPlayData";
    /**
     * One week in milliseconds: 7 × 86,400,000 = 604,800,000.
     */
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000L;
    protected List<PlayHistoryEntry> mList = new ArrayList<>();
    /**
     * Static, so one pending entry is shared by every instance; a subclass sets it when a play is
     * saved, and updateListAfterPlay consumes it and resets it to null.
     */
    protected static PlayHistoryEntry mPlayHistoryEntryUpdate;

    /* 播放记录第一页的数据 */
    protected List<PlayHistoryEntry> mFirstPageDataList = new ArrayList<>();

    protected int mPageFrom = HistoryStatics.FROM_PAGE_MAIN;

    public HistoryPlayBaseData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
        // A page_from parameter of "2" selects the personal page; any other value, or no link
        // entity, keeps the main-page default.
        if (mLinkEntity != null) {
            String pageFrom = mLinkEntity.getParams("page_from");
            if ("2".equals(pageFrom)) {
                mPageFrom = HistoryStatics.FROM_PAGE_PERSONAL;
            }
        }
    }

    @Override
    public void initData() {
        // Assigns a new list rather than clearing the old one, so a reference a caller took
        // earlier keeps its old rows.
        mList = new ArrayList<>();
    }

    @Override
    public void clearData(String userId) {
        // 清除播放记录
        PlayHistoryManager manager = PlayHistoryManager.getInstance(VApplication.getAppContext());
        manager.clearUserPlayHistoryList(userId);
    }

    /**
     * A title row is inserted wherever the group name differs from the last one seen, so rows of
     * one group must be adjacent to get a single title; rows loaded ordered by play time meet
     * this.
     */
    protected void groupHistoryList() {
        String groupName = "";
        PlayHistoryEntry entry;
        for (int i = 0; i < mList.size(); i++) {
            entry = mList.get(i);
            // 1: 内容项
            entry.setLayoutType(1);
            // With no context the group is null: the row stays a content row but gets no group and
            // adds no title.
            HistoryGroup group = getHistoryGroup(entry.getLast_play_time());
            if (group == null) {
                continue;
            }
            String curGroupName = group.getName();
            entry.setGroupName(curGroupName);
            entry.setGroupId(group.getId());

            // 插入分组数据
            if (!curGroupName.equals(groupName)) {
                groupName = curGroupName;
                PlayHistoryEntry groupEntity = new PlayHistoryEntry();
                // 0: 分组标题项
                groupEntity.setLayoutType(0);
                groupEntity.setGroupName(groupName);
                // Inserting at i shifts the current entry to i+1, so the next pass visits it
                // again; its name then equals groupName and nothing more is inserted. Example:
                // [A(today), B(today), C(earlier)] becomes [Today title, A, B, Earlier title, C].
                mList.add(i, groupEntity);
            }
        }
    }

    @Override
    public void selectAll() {
        if (mList != null) {
            for (PlayHistoryEntry entry : mList) {
                entry.setChecked(true);
            }
        }
    }

    @Override
    public void unSelectAll() {
        if (mList != null) {
            for (PlayHistoryEntry entry : mList) {
                entry.setChecked(false);
            }
        }
    }

    /**
     * 删除所有被选中的内容
     */
    @Override
    public void deleteSelect() {
        // The entries to delete come from the editor singleton, not from the checked flags on the
        // mList rows.
        List<PlayHistoryEntry> checkedList = HistoryPlayEditor.getInstance().getCheckList();
        if (!EntityUtils.isEmpty(checkedList)) {

            /* 在本地列表中删除选中项 */
            for (PlayHistoryEntry entry : checkedList) {
                mList.remove(entry);
            }

            // Title rows are stripped after the removal, so the regrouping below rebuilds titles
            // only for groups that still have rows.
            ArrayList<PlayHistoryEntry> filterList = filterTitleItemList();

            // 从数据库中删除
            delPlayHistoryList(checkedList);

            // filterList is a separate list, so clearing mList does not empty it.
            mList.clear();
            mList.addAll(filterList);

            groupHistoryList();
        }
    }

    //过滤掉标题项，只保留内容项
    @Override
    public ArrayList<PlayHistoryEntry> filterTitleItemList() {
        ArrayList<PlayHistoryEntry> list = new ArrayList<>();
        List<PlayHistoryEntry> beforeFiltList = getHistoryList();
        if (!EntityUtils.isEmpty(beforeFiltList)) {
            for (PlayHistoryEntry entry : beforeFiltList) {
                // Layout type 1 is a content row and 0 a title row, as set in groupHistoryList.
                if (entry.getLayoutType() == 1) {
                    list.add(entry);
                }

            }
        }
        return list;
    }

    @Override
    public List<PlayHistoryEntry> getHistoryList() {
        return mList;
    }

    public void getPlayHistoryListFromDb(boolean hiddenShortVideo) {
        AsyncTaskUtils.exeIOTask(() -> {
            PlayHistoryManager manager = PlayHistoryManager.getInstance(VApplication.getAppContext());
            // Runs off the UI thread and replaces mList wholesale; the order comes from the
            // database query, which also receives the short-video flag.
            mList = manager.queryOrderPlayTimeAllHistory(hiddenShortVideo);

            /* 保存第一页数据 */
            mFirstPageDataList = new ArrayList<>();
            // Copied before grouping, so the first-page list holds content rows only, without
            // titles.
            mFirstPageDataList.addAll(mList);

            groupHistoryList();

            // The refresh is posted to the UI thread and is skipped if no listener is attached by
            // then.
            AsyncTaskUtils.runOnUIHandler(() -> {
                IActivityListener listener = getActivityListener();
                if (listener != null) {
                    listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
                }
            });
        });
    }

    /**
     * 单条播放后，将更新的播放记录合并到列表中并重新分组
     */
    @Override
    public void updateListAfterPlay() {
        // Does nothing unless a saved play left a pending entry.
        if (mPlayHistoryEntryUpdate != null) {
            LogUtils.i(TAG, "updateListAfterPlay start");
            List<PlayHistoryEntry> updateDataList = new ArrayList<>();
            HistoryGroup group = getHistoryGroup(mPlayHistoryEntryUpdate.getLast_play_time());
            if (group != null) {
                mPlayHistoryEntryUpdate.setGroupName(group.getName());
                mPlayHistoryEntryUpdate.setGroupId(group.getId());
            }
            updateDataList.add(mPlayHistoryEntryUpdate);

            // Title rows are removed before the merge and rebuilt by groupHistoryList after it, so
            // the updated entry lands under the right title.
            mList = HistoryDataMerger.merge(filterTitleItemList(), updateDataList, true);
            groupHistoryList();// 分组

            if (getActivityListener() != null) {
                getActivityListener().onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
            }
            // Cleared after the refresh so a second call does not merge the same entry again.
            mPlayHistoryEntryUpdate = null;
        }
    }

    /**
     * Picks a group by calendar day, then by elapsed time. Example: a play three days ago is not
     * the same day and 259,200,000 ms ≤ WEEK, so group 1; eight days ago is 691,200,000 ms > WEEK,
     * so group 2. A future time on another day gives a negative gap and also lands in group 1.
     */
    protected HistoryGroup getHistoryGroup(long showTime) {
        if (getContext() == null) {
            return null;
        }
        HistoryGroup group = new HistoryGroup();

        long timeClip = System.currentTimeMillis() - showTime;
        Calendar current = Calendar.getInstance();
        Calendar showDate = Calendar.getInstance();
        showDate.setTimeInMillis(showTime);

        // 0: 今天, 1: 一周内, 2: 更早
        int groupId;
        String groupName;
        if (DateUtils.isSameDay(current, showDate)) {
            groupId = 0;
            groupName = getContext().getString(R.string.history_today_play_video);
        } else if (timeClip <= WEEK) {
            groupId = 1;
            groupName = getContext().getString(R.string.history_week_play_video);
        } else {
            groupId = 2;
            groupName = getContext().getString(R.string.history_early_play_video);
        }
        group.setId(groupId);
        group.setName(groupName);
        return group;
    }
}
