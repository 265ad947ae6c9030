/*
 * Play-history data kept only in the local database: the whole list loads at once with no paging,
 * play positions are saved locally, and deleted entries are marked rather than removed.
 */
package com.pritenor.video.feature.mine.history.data;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.VApplication;
import com.pritenor.video.VPreference;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.framework.impl.IActivityListener;

import java.util.List;

public class HistoryPlayOfflineData extends HistoryPlayBaseData {

    public HistoryPlayOfflineData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
    }

    @Override
    public void initData() {
        super.initData();
        IActivityListener listener = getActivityListener();
        if (listener != null) {
            // The listener is told initialization finished as soon as the empty list is created.
            listener.runAction("action_data_init_finish", 0, null);
        }
    }

    @Override
    public void getPlayHistoryList() {
        // Whether short videos are hidden comes from the user preference.
        getPlayHistoryListFromDb(VPreference.getInstance().isHistoryFilterShortVideo());
    }

    @Override
    public void saveOrUpdatePlayPosition(PlayHistoryEntry entry) {
        // 只记录有时长的视频，用于播放后刷新列表
        if (entry.getDuration() != 0) {
            // Entries with zero duration are still saved below but are never merged into the shown
            // list.
            mPlayHistoryEntryUpdate = entry;
        }
        // Each save marks the entry unsynced, stamps the current time (putting it in today's
        // group), adds one play and sets operation type 0 before the local write.
        entry.setSync(false);
        entry.setLast_play_time(System.currentTimeMillis());
        entry.setPlay_count(entry.getPlay_count() + 1);
        entry.setOptType(0);
        PlayHistoryManager.getInstance(VApplication.getAppContext()).savePlayPositionToLocal(entry, true);
    }

    /**
     * 标记删除一条或多条播放记录
     *
     * @param entries List<PlayHistoryEntry> 需要被删除的目标element
     */
    @Override
    public void delPlayHistoryList(List<PlayHistoryEntry> entries) {
        PlayHistoryManager manager;
        for (PlayHistoryEntry entry : entries) {
            manager = PlayHistoryManager.getInstance(VApplication.getAppContext());
            // Deletion marks each entry in the database rather than removing the row.
            manager.markPlayHistoryDel(entry);
        }
    }

    @Override
    public boolean hasMoreData() {
        // 不分页，没有更多数据
        return false;
    }
}
