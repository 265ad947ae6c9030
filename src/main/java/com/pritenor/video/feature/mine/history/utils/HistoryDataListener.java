/*
 * Registers one callback on the shared PlayHistoryManager, so each history save is passed on to
 * HistoryPlayDataFactory's saveOrUpdatePlayPosition.
 */
package com.pritenor.video.feature.mine.history.utils;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.feature.mine.history.data.HistoryPlayDataFactory;

/**
 * 播放历史保存监听的注册
 */
public class HistoryDataListener {

    /**
     * 设置播放历史保存监听，每次保存播放历史后，把该条播放历史交给HistoryPlayDataFactory处理
     */
    public static void setPlaySavePositionListener() {
        PlayHistoryManager.getInstance(VApplication.getAppContext()).setSavePlayPositionListener(new PlayHistoryManager.SavePlayPositionListener() {
            @Override
            public void onHistorySave(PlayHistoryEntry playHistoryEntry) {
                HistoryPlayDataFactory.getInstance().saveOrUpdatePlayPosition(playHistoryEntry);
            }
        });
    }

}
