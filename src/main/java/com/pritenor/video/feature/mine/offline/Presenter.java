/*
 * Keeps the on-screen offline list in step with fresh download records, matching rows by vid, and
 * turns the user's selected rows into identifier lists. It also folds records that share an eid
 * into one summary record, and cancels player loading for a vid. Shared state lives only in the
 * lists passed in: updateList and distinctRecordListByEid change their inputs in place rather than
 * building copies.
 */
package com.pritenor.video.feature.mine.offline;

import android.text.TextUtils;
import android.util.Pair;

import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.videoplayer.VideoPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：下载页面逻辑处理
 */
public class Presenter {

    /**
     * Changes originList in place and returns that same list. Wrappers whose vid is no longer in
     * recordList are dropped, matching wrappers get the new record, and new records are appended
     * or put at the front. If recordList holds a vid twice, the map keeps the later record.
     */
    public List<MineEntityWrapper> updateList(List<MineEntityWrapper> originList
            , List<OfflineDataModule.ActionRecord> recordList
            , boolean insertFirstFlag) {
        Map<String, OfflineDataModule.ActionRecord> recordMap = new HashMap<>();
        Map<String, MineEntityWrapper> originWrapperMap = new HashMap<>();
        for (OfflineDataModule.ActionRecord record : recordList) {
            recordMap.put(record.vid, record);
        }
        for (MineEntityWrapper wrapper : originList) {
            OfflineDataModule.ActionRecord record = (OfflineDataModule.ActionRecord) wrapper.getData();
            // This map is built before removal, so it still holds removed wrappers; that is
            // harmless because their vids are never in recordList and are never looked up below.
            originWrapperMap.put(record.vid, wrapper);
        }
        List<MineEntityWrapper> toBeRemove = new ArrayList<>();
        for (MineEntityWrapper wrapper : originList) {
            if (!recordMap.containsKey(((OfflineDataModule.ActionRecord) wrapper.getData()).vid)) {
                toBeRemove.add(wrapper);
            }
        }
        originList.removeAll(toBeRemove);
        for (OfflineDataModule.ActionRecord record : recordList) {
            if (originWrapperMap.containsKey(record.vid)) {
                // The wrapper object and its position are kept and only its data is swapped, so
                // state held on the wrapper, such as selection, stays.
                originWrapperMap.get(record.vid).setData(record);
            } else {
                // Front insertion applies only when the list had rows before this call; into an
                // empty list records go in their given order. Records are inserted one at a time,
                // so new records A then B end up as B, A, followed by the existing rows.
                if (insertFirstFlag && originWrapperMap.size() != 0) {
                    originList.add(0, new MineEntityWrapper(record));
                } else {
                    originList.add(new MineEntityWrapper(record));
                }
            }
        }
        return originList;
    }

    /**
     * For each selected row, gives (vendor_name, vendor_download_id) when both are non-empty, and
     * ("vid", vid) otherwise, in the order of dataList.
     */
    public List<Pair<String, String>> filterSelectedVidList(List<MineEntityWrapper> dataList) {
        List<Pair<String, String>> vidList = new ArrayList<>();
        for (MineEntityWrapper wrapper : dataList) {
            if (wrapper.isSelected()) {
                OfflineDataModule.ActionRecord record = (OfflineDataModule.ActionRecord) wrapper.getData();
                if (TextUtils.isEmpty(record.vendor_name) || TextUtils.isEmpty(record.vendor_download_id)) {
                    vidList.add(new Pair<>("vid", record.vid));
                } else {
                    vidList.add(new Pair<>(record.vendor_name, record.vendor_download_id));
                }
            }
        }
        return vidList;
    }

    /**
     * Duplicate and null eids are passed through as they are.
     */
    public List<String> filterSelectedEidList(List<MineEntityWrapper> dataList) {
        List<String> eidList = new ArrayList<>();
        for (MineEntityWrapper wrapper : dataList) {
            if (wrapper.isSelected()) {
                eidList.add(((OfflineDataModule.ActionRecord) wrapper.getData()).eid);
            }
        }
        return eidList;
    }

    /**
     * Keeps the first record for each eid, in first-seen order, and adds the later records' bytes
     * and counts into it; the input records are changed. For example, two records with eid X and
     * total_bytes 100 and 50 give one record with all_complete_bytes 150 and all_complete_count 2.
     * A null list gives an empty list.
     */
    public List<OfflineDataModule.ActionRecord> distinctRecordListByEid(List<OfflineDataModule.ActionRecord> recordList) {
        Set<String> eidSet = new HashSet<>();
        List<OfflineDataModule.ActionRecord> distinctList = new ArrayList<>();
        if (recordList != null) {
            for (OfflineDataModule.ActionRecord record : recordList) {
                String eid = record.eid;
                if (!eidSet.contains(eid)) {
                    eidSet.add(record.eid);
                    record.all_complete_bytes = record.total_bytes;
                    record.all_complete_count = 1;
                    distinctList.add(record);
                } else {
                    for (OfflineDataModule.ActionRecord record1 : distinctList) {
                        // A null eid can still enter eidSet and distinctList once, but later
                        // null-eid records find no match here, so they are dropped uncounted.
                        if (record1.eid == null) {
                            continue;
                        }
                        if (record1.eid.equals(eid)) {
                            record1.all_complete_count++;
                            record1.all_complete_bytes += record.total_bytes;
                        }
                    }

                }
            }
        }
        return distinctList;
    }

    public void clearMediaLoad(String vid) {
        // A null vid is ignored rather than passed to the player manager.
        if (vid != null) {
            VideoPlayerManager.getInstance().cancelLoad(vid);
        }
    }
}
