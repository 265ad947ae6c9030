/*
 * Front end for playback history, working over two stores: DataBaseORM holds full history records
 * and HistorySPHelper keeps a per-video resume offset. Saves go through savePlayPositionToLocal,
 * which uses the completion state and the clamped offset to decide whether to write; it writes the
 * database only when asked to back up. Listing queries strip entries for local files that no
 * longer exist, deleting their history as they go, and also strip entries whose vid comes from the
 * file-explorer provider. Several operations run on IO threads and return before they finish.
 */
package com.pritenor.video.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 播放历史存储管理
 */
public class PlayHistoryManager {

    public static final String HISTORY = "history";
    public static final String TAG = "PlayHistoryManager";
    /**
     * Built once from the application context; Context arguments passed to later getInstance calls
     * are ignored.
     */
    private static volatile PlayHistoryManager mInstance = null;
    private static final String FILEEXPLORER_PATH = "content://com.android.fileexplorer.myprovider/external_files/";

    public static PlayHistoryManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PlayHistoryManager.class) {
                if (mInstance == null) {
                    mInstance = new PlayHistoryManager(context);
                }
            }
        }
        return mInstance;
    }

    public interface SavePlayPositionListener {
        void onHistorySave(PlayHistoryEntry entry);
    }

    public interface IQueryHistoryEntryListener {
        void queryHistoryEntryCallback(PlayHistoryEntry entry);
    }

    private Context mContext;
    /**
     * Holds a single listener: setting a new one replaces the old, and null makes savePlayPosition
     * do nothing.
     */
    private SavePlayPositionListener mSavePlayPositionListener;

    private HistorySPHelper historySPHelper;


    public void setSavePlayPositionListener(SavePlayPositionListener savePlayPositionListener) {
        this.mSavePlayPositionListener = savePlayPositionListener;
    }

    private PlayHistoryManager(Context context) {
        mContext = context.getApplicationContext();
        historySPHelper = new HistorySPHelper(mContext);

    }

    /**
     * Only hands the entry to the listener; nothing is stored here unless the listener does it.
     */
    public void savePlayPosition(PlayHistoryEntry historyEntry) {
        if (mSavePlayPositionListener != null) {
            mSavePlayPositionListener.onHistorySave(historyEntry);
        }
    }

    public void savePlayPositionToLocal(PlayHistoryEntry historyEntry, boolean backup) {
        // Tags the entry with the current account name when one exists; otherwise any user id it
        // already carries stays.
        addUserId(historyEntry);
        // A finished video is stored with offset 0, so it starts from the beginning next time.
        if (historyEntry.isPlayComplete()) {
            historyEntry.setOffset(0);
            if (backup) {
                DataBaseORM.getInstance(mContext).saveHistory(historyEntry);
            }
            historySPHelper.saveHistory(historyEntry);
        } else {
            // Looks up the database copy, with the vid normalized as in queryPlayHistoryByVid.
            PlayHistoryEntry entry = queryPlayHistoryByVid(historyEntry.getVid());
            if (entry != null) {
                // The clamped value only decides whether to save; the stored entry keeps its own
                // offset. Example: duration 600000 and offset 595000 clamp to 0, so the existing
                // record is left untouched.
                int offset = calmpSavePositon(historyEntry.getOffset(), historyEntry.getDuration());
                if (offset > 0) {
                    if (backup) {
                        DataBaseORM.getInstance(mContext).saveHistory(historyEntry);
                    }
                    historySPHelper.saveHistory(historyEntry);
                }
            } else {

                // With no earlier record, the entry is saved however close to the end playback
                // stopped.
                if (backup) {
                    DataBaseORM.getInstance(mContext).saveHistory(historyEntry);
                }
                historySPHelper.saveHistory(historyEntry);
            }
        }
    }

    private void addUserId(PlayHistoryEntry historyEntry) {
        String currentUsrId = UserManager.getInstance().getAccountName(FrameworkApplication.getAppContext());
        if (!TextUtils.isEmpty(currentUsrId)) {
            historyEntry.setUsrId(currentUsrId);
        }
    }

    public void deletPlayHistoryByEid(final String eid, final boolean delFromDb) {
        // Runs on an IO thread, and the SharedPreferences delete posts another IO task of its own,
        // so both deletes finish after this returns.
        AsyncTaskUtils.runOnIOThread(new Runnable() {

            @Override
            public void run() {

                if (delFromDb) {
                    DataBaseORM.getInstance(mContext).deletePlayHistoryByEid(eid);
                }
                historySPHelper.deleteHistoryByEid(eid);

            }
        });
    }

    public void deletePlayHistoryListSynced() {
        DataBaseORM.getInstance(mContext).deletePlayHistoryListSynced();
    }

    public void clearUserPlayHistoryList(String userId) {
        DataBaseORM.getInstance(mContext).clearUserPlayHistoryList(userId);
    }

    public PlayHistoryEntry queryPlayHistoryByVid(String vid) {
        if (vid != null && (vid.startsWith("file:///storage") || vid.startsWith("content:///storage"))) {
            vid = vid.substring(vid.indexOf("/storage"), vid.length());
        }
        return DataBaseORM.getInstance(mContext).queryHistoryByVid(vid);
    }

    /**
     * 从SP中读取当前播放到的位置，以 file:///storage 或 content:///storage 开头的路径
     * 会截取为以 /storage 开头的真实路径后再查询
     */
    public int queryHistoryOffsetByVid(String vid) {
        if (TextUtils.isEmpty(vid))
            return 0;
        return historySPHelper.queryHistoryOffsetByVid(vid);
    }

    /**
     * The listener runs on the IO thread, not on the caller's, and receives whatever the database
     * lookup returns.
     */
    public void queryPlayHistoryByVid(final String vid, final IQueryHistoryEntryListener listener) {
        AsyncTaskUtils.exeIOTask(new Runnable() {

            @Override
            public void run() {


                String video = vid;
                if (video != null && (video.startsWith("file:///storage")
                        || vid.startsWith("content:///storage"))) {
                    video = video.substring(video.indexOf("/storage"), vid.length());
                }

                PlayHistoryEntry entry = DataBaseORM.getInstance(mContext).queryHistoryByVid(video);
                listener.queryHistoryEntryCallback(entry);
            }

        });
    }

    public int queryLastPlayHistoryIndexByEid(String eid) {
        PlayHistoryEntry entry = DataBaseORM.getInstance(mContext).queryLastHistoryByEid(eid);
        // No record, or an index of zero or less, gives 0.
        if (entry != null && entry.getSub_value() > 0) {
            return entry.getSub_value();
        }
        return 0;
    }

    public ArrayList<PlayHistoryEntry> queryHistoryListToSync(int size) {
        return DataBaseORM.getInstance(mContext).queryHistoryListToSync(size);
    }

    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllHistory() {
        List<PlayHistoryEntry> dbEntryList =
                DataBaseORM.getInstance(mContext).queryOrderPlayTimeAllHistory();
        return removeFileExplorerData(dbEntryList);
    }

    /**
     * Unlike the other listing queries, this one returns the database result without filtering.
     */
    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllHistory(boolean ascending) {
        return DataBaseORM.getInstance(mContext).queryOrderPlayTimeAllHistory(ascending);
    }

    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllHistoryByDesc() {
        List<PlayHistoryEntry> dbEntryList =
                DataBaseORM.getInstance(mContext).queryOrderPlayTimeAllHistoryByDesc();
        return removeFileExplorerData(dbEntryList);
    }

    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllDistinctHistoryByDesc() {
        List<PlayHistoryEntry> dbEntryList =
                DataBaseORM.getInstance(mContext).queryOrderPlayTimeAllDistinctHistoryByDesc();
        return removeFileExplorerData(dbEntryList);
    }

    /**
     * addUserId runs on the caller's thread. The IO task then saves the entry as unsynced, with
     * opt type 1 and a fresh last play time, and clears its SharedPreferences offsets by eid.
     */
    public void markPlayHistoryDel(final PlayHistoryEntry historyEntry) {
        addUserId(historyEntry);
        AsyncTaskUtils.runOnIOThread(new Runnable() {

            @Override
            public void run() {
                historyEntry.setSync(false);
                historyEntry.setOptType(1);
                historyEntry.setLast_play_time(System.currentTimeMillis());
                DataBaseORM.getInstance(mContext).saveHistory(historyEntry);
                historySPHelper.deleteHistoryByEid(historyEntry.getEid());

            }
        });
    }

    public void updatePlayHistory(PlayHistoryEntry entry) {
        DataBaseORM.getInstance(mContext).updatePlayHistory(entry);
    }

    private ArrayList<PlayHistoryEntry> removeFileExplorerData(List<PlayHistoryEntry> data) {
        if (EntityUtils.isNotEmpty(data)) {
            // Removing at i shifts the next entry into i, so i is decremented to revisit that
            // slot. A missing file also starts an async delete of that eid's history from both
            // stores.
            for (int i = 0; i < data.size(); i++) {
                PlayHistoryEntry entry = data.get(i);
                if (EntityUtils.isNotNull(entry))
                    if (!TxtUtils.isEmpty(entry.getVideo_uri())
                            && TxtUtils.equals(entry.getCategory(), "local")) {// 判断本地视频是否有效
                        if (!FileUtils.isFileExist(entry.getVideo_uri())) {
                            deletPlayHistoryByEid(entry.getEid(), true); // 视频不存在，则删除历史
                            data.remove(i);
                            if (data.size() == 0)
                                break;
                            i--;
                        }
                    }
            }
        }

        // The second pass drops entries whose vid starts with the file-explorer provider prefix.
        if (data != null && data.size() > 0) {
            Iterator<PlayHistoryEntry> it = data.iterator();
            while (it.hasNext()) {
                PlayHistoryEntry playHistoryEntry = it.next();
                if (!TextUtils.isEmpty(playHistoryEntry.getVid()) &&
                        playHistoryEntry.getVid().startsWith(FILEEXPLORER_PATH))
                    it.remove();
            }
            return (ArrayList<PlayHistoryEntry>) data;
        } else {
            // Null or empty input yields a new empty list.
            return new ArrayList<PlayHistoryEntry>();
        }
    }

    public int getHistoryCount() {
        int size = 0;
        try {
            // Uses the filtered descending list, so missing local files and file-explorer entries
            // are not counted; eids are compared case-insensitively and each is counted once.
            ArrayList<PlayHistoryEntry> entryList = queryOrderPlayTimeAllHistoryByDesc();
            if (entryList != null && entryList.size() > 0) {
                // 按eid去重计数
                ArrayList<PlayHistoryEntry> newlist = new ArrayList<PlayHistoryEntry>();
                for (PlayHistoryEntry entry : entryList) {
                    boolean isequals = false;
                    for (PlayHistoryEntry e : newlist) {
                        if (e.getEid().equalsIgnoreCase(entry.getEid())) {
                            isequals = true;
                            break;
                        }
                    }

                    if (!isequals) {
                        newlist.add(entry);
                    }
                }
                size = newlist.size();
            }
        } catch (Exception e) {
            // Any exception during the query or the count yields 0.
            e.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Returns 0 when playback is effectively at the end, and otherwise the offset unchanged.
     * Example: duration 600000 and offset 595000 leave 5000, within the 10 s rule for videos over
     * 5 minutes, so 0. Duration 120000 and offset 119500 leave 500, within 1 s, so 0. Duration 0
     * returns the offset.
     */
    public int calmpSavePositon(int offset, int duration) {
        if (duration > 5 * 60 * 1000 && duration - offset <= 10 * 1000) {
            return 0;
        }
        if (duration > 0 && duration - offset <= 1000) {
            return 0;
        }

        return offset;
    }

}
