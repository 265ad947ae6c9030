package com.pritenor.video.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.CipherUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 播放历史存储在本地的SharedPreferences配置文件中
 */
public class HistorySPHelper {

    private SharedPreferences sp;

    private static final String TAG = "HistorySPHelper";

    public static final String SP_HISTORY = "history";
    /**
     * Eviction starts once the file holds more than this many keys; each save removes at most one
     * key.
     */
    private static final int HISTORY_ITEM_MAX_COUNT = 100;

    public HistorySPHelper(Context context) {
        sp = context.getSharedPreferences(SP_HISTORY, Context.MODE_PRIVATE);
    }


    public void saveHistory(PlayHistoryEntry historyEntry) {
        if (historyEntry == null)
            return;

        try {
            String vid = historyEntry.getVid();
            if (!TextUtils.isEmpty(vid) && (vid.startsWith("file:///storage") || vid.startsWith("content:///storage"))) {
                if (vid.indexOf("/storage") != -1) {

                    vid = vid.substring(vid.indexOf("/storage"), vid.length());
                }
            }

            SPHistoryEntry spHistory = new SPHistoryEntry(historyEntry.getEid(), vid, historyEntry.getOffset());
            LogUtils.d(TAG, spHistory.toString());
            SharedPreferences.Editor editor = sp.edit();
            String vidmd5 = CipherUtils.MD5(vid);
            // Drops any entry left under the raw id, so the same video is not stored under two
            // keys.
            editor.remove(vid);
            editor.putString(vidmd5, GlobalGson.get().toJson(spHistory)).apply();

            // 超出最大条数时移除最早保存的一条（或一条空记录）
            Map<String, ?> map = sp.getAll();
            // apply() updates the in-memory map at once, so the count already includes the entry
            // just written.
            if (map.size() > HISTORY_ITEM_MAX_COUNT) {

                String mIndex = null;

                long min = Long.MAX_VALUE;

                Set<String> set = map.keySet();
                Iterator<String> iterator = set.iterator();

                // An empty value is chosen at once and the scan stops; otherwise the entry with
                // the smallest saveTime wins.
                while (iterator.hasNext()) {
                    String index = iterator.next();
                    String itemHistoryStr = sp.getString(index, null);
                    if (!TextUtils.isEmpty(itemHistoryStr)) {

                        SPHistoryEntry itemSpHistoryEntry = GlobalGson.get().fromJson(itemHistoryStr,
                                SPHistoryEntry.class);
                        long itemTime = itemSpHistoryEntry.getSaveTime();
                        if (itemTime < min) {
                            min = itemTime;
                            mIndex = index;
                        }
                    } else {
                        mIndex = index;
                        break;
                    }

                }

                // Stays null when the map held no entry to choose, and then nothing is removed.
                if (!TextUtils.isEmpty(mIndex)) {
                    sp.edit().remove(mIndex).apply();
                }

            }
        } catch (JsonSyntaxException e) {
            // Bad JSON in any stored value ends this save after the new entry is written, so no
            // eviction happens that time.
            e.printStackTrace();
        }
    }

    public int queryHistoryOffsetByVid(String vid) {
        try {
            if (!TextUtils.isEmpty(vid)) {
                if (vid.startsWith("file:///storage") || vid.startsWith("content:///storage")) {
                    vid = vid.substring(vid.indexOf("/storage"), vid.length());
                }
                String mdvid = CipherUtils.MD5(vid);
                // 旧数据以原始vid为键，读取时迁移到MD5键
                String itemHistoryStr = sp.getString(vid, null);
                // A legacy entry is moved to the MD5 key in one edit, and its value is used for
                // this read.
                if (itemHistoryStr != null) {
                    sp.edit().remove(vid).putString(mdvid, itemHistoryStr).apply();
                } else {
                    itemHistoryStr = sp.getString(mdvid, null);
                }

                // Gson returns null for a null string, so a video with no entry yields offset 0.
                SPHistoryEntry itemSpHistoryEntry = GlobalGson.get().fromJson(
                        itemHistoryStr, SPHistoryEntry.class);
                if (itemSpHistoryEntry != null) {
                    return itemSpHistoryEntry.getOffset();
                }
                return 0;
            } else {
                return 0;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs asynchronously, so entries may still be present right after this returns. Eids match
     * case-insensitively, and all matching keys are removed in one apply.
     */
    public void deleteHistoryByEid(final String eid) {

        AsyncTaskUtils.exeIOTask(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(eid)) {
                        Map<String, ?> map = sp.getAll();

                        SharedPreferences.Editor editor = sp.edit();

                        if (map != null && map.size() > 0) {
                            Set<String> set = map.keySet();
                            Iterator<String> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                String index = iterator.next();
                                String itemHistoryStr = sp.getString(index, null);
                                if (!TextUtils.isEmpty(itemHistoryStr)) {
                                    SPHistoryEntry itemSpHistoryEntry = GlobalGson.get().fromJson(itemHistoryStr,
                                            SPHistoryEntry.class);
                                    String elid = itemSpHistoryEntry.getEid();
                                    if (eid.equalsIgnoreCase(elid)) {
                                        editor.remove(index);
                                    }
                                }
                            }
                        }

                        editor.apply();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 播放历史
     */
    public class SPHistoryEntry implements Serializable {

        private static final long serialVersionUID = 1l;

        private String eid;
        private String vid;
        private int offset;
        /**
         * Set to the creation time; eviction removes the entry with the smallest value.
         */
        private long saveTime;

        public SPHistoryEntry(String eid, String vid, int offset) {
            this.eid = eid;
            this.vid = vid;
            this.offset = offset;
            this.saveTime = System.currentTimeMillis();
        }

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public long getSaveTime() {
            return saveTime;
        }

        public void setSaveTime(long saveTime) {
            this.saveTime = saveTime;
        }

        @Override
        public String toString() {
            return "SPHistoryEntry{" +
                    "eid='" + eid + '\'' +
                    ", vid='" + vid + '\'' +
                    ", offset=" + offset +
                    ", saveTime=" + saveTime +
                    '}';
        }
    }
}
