/*
 * Holds the history list's edit state in one process-wide instance: whether edit mode is on, which
 * entries are checked, and a total show amount set by callers. check and uncheck test with
 * List.contains, so check never adds an entry that is already present, and reset returns all three
 * fields to their starting values.
 */
package com.pritenor.video.feature.mine.history.utils;

import com.pritenor.video.common.data.table.PlayHistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryPlayEditor {
    private List<PlayHistoryEntry> mList;
    private int mTotalShowAmount = 0;
    private boolean mIsInEditMode;

    private static class Holder {
        static HistoryPlayEditor INSTANCE = new HistoryPlayEditor();
    }

    public static HistoryPlayEditor getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The constructor is public, so instances separate from the shared one can be created.
     */
    public HistoryPlayEditor() {
        mList = new ArrayList<PlayHistoryEntry>();
    }

    public int getTotalShowAmount() {
        return mTotalShowAmount;
    }

    public void setTotalShowAmount(int totalShowAmount) {
        this.mTotalShowAmount = totalShowAmount;
    }

    public void check(PlayHistoryEntry playHistoryEntry) {
        if (!mList.contains(playHistoryEntry)) {
            mList.add(playHistoryEntry);
        }
    }

    public void uncheck(PlayHistoryEntry playHistoryEntry) {
        if (mList.contains(playHistoryEntry)) {
            mList.remove(playHistoryEntry);
        }
    }

    public int getCheckCount() {
        return mList.size();
    }

    public void uncheckAll() {
        mList.clear();
    }

    /**
     * Replaces the checked entries with the given list's contents, and duplicates in that list are
     * kept, unlike with check.
     */
    public void checkAll(List<PlayHistoryEntry> list) {
        mList.clear();
        mList.addAll(list);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the checked set.
     */
    public List<PlayHistoryEntry> getCheckList() {
        return mList;
    }

    public void enableEditMode(boolean isInEditMode) {
        this.mIsInEditMode = isInEditMode;
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    public void reset() {
        mIsInEditMode = false;
        mList.clear();
        mTotalShowAmount = 0;
    }
}
