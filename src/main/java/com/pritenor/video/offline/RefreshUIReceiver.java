/*
 * Receives broadcasts carrying "VID" and "EID" extras and turns them into refresh calls on two
 * listeners that the owner sets beforehand. It walks DataUtils' strong UI list and then its weak
 * UI list, identifying each entry by the class-name part of its toString. Detail, finished-offline
 * and search screens trigger refreshUIChoiceItemStatus, and a MineFragment triggers
 * refreshOfflineRecyclerView. An unset listener is skipped.
 */
package com.pritenor.video.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.feature.mine.offline.FinishedOfflineActivity;
import com.pritenor.video.feature.search.SearchActivityOld;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.utils.DataUtils;

import java.lang.ref.WeakReference;

/**
 * 刷新列表状态广播接收器
 *
 */

public class RefreshUIReceiver extends BroadcastReceiver {

    /**
     * Shared by all three grid screens; the boolean passed to it is true only when the matched
     * entry is the short-video detail screen.
     */
    private UIGridChoice.IVRefreshListener mUIGridChoiceListener;
    private UIGridChoice.IVRefreshListener mineOfflineVideoListener;

    public void setUIGridChoiceListener(UIGridChoice.IVRefreshListener uiGridChoiceListener) {
        this.mUIGridChoiceListener = uiGridChoiceListener;
    }

    public void setMineOfflineVideoListener(UIGridChoice.IVRefreshListener mineOfflineVideoListener) {
        this.mineOfflineVideoListener = mineOfflineVideoListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String vid = intent.getStringExtra("VID");
        String eid = intent.getStringExtra("EID");
        // Both ids must be non-null and non-empty, otherwise the broadcast is ignored.
        if(eid != null && vid != null && !"".equals(eid)  && !"".equals(vid)) {
            for (IActivityListener listener : DataUtils.getInstance().getUIList()) {
                // Splitting at "@" relies on the default Object.toString form "ClassName@hash"; a
                // listener that overrides toString would not match. Each matching entry triggers
                // its own call, so with two matching screens open the same listener is called
                // twice with the same ids.
                String name = listener.toString().split("@")[0];
                if (name.contains(NewShortVideoDetailActivity.class.getSimpleName()) || name.contains(FinishedOfflineActivity.class.getSimpleName()) || name.contains(SearchActivityOld.class.getSimpleName())) {
                    if (mUIGridChoiceListener != null) {
                        mUIGridChoiceListener.refreshUIChoiceItemStatus(eid, vid, name.contains(NewShortVideoDetailActivity.class.getSimpleName()));
                    }
                } else if (name.contains("MineFragment")) {
                    if (mineOfflineVideoListener != null) {
                        mineOfflineVideoListener.refreshOfflineRecyclerView();
                    }
                }
            }
            // The weak list gets the same matching; an entry present in both lists triggers its
            // listener once per list.
            for (WeakReference<IActivityListener> weakReference : DataUtils.getInstance().getWeakUIList()) {
                IActivityListener listener = weakReference.get();
                // Listeners already collected by the garbage collector are skipped.
                if (listener == null) {
                    continue;
                }

                String name = listener.toString().split("@")[0];
                if (name.contains(NewShortVideoDetailActivity.class.getSimpleName()) || name.contains(FinishedOfflineActivity.class.getSimpleName()) || name.contains(SearchActivityOld.class.getSimpleName())) {
                    if (mUIGridChoiceListener != null) {
                        mUIGridChoiceListener.refreshUIChoiceItemStatus(eid, vid, name.contains(NewShortVideoDetailActivity.class.getSimpleName()));
                    }
                } else if (name.contains("MineFragment")) {
                    if (mineOfflineVideoListener != null) {
                        mineOfflineVideoListener.refreshOfflineRecyclerView();
                    }
                }
            }
        }

    }
}
