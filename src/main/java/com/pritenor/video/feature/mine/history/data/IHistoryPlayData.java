package com.pritenor.video.feature.mine.history.data;

import com.pritenor.video.common.data.table.PlayHistoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史数据管理接口
 */
public interface IHistoryPlayData {
    /**
     * 全选
     */
    void selectAll();

    /**
     * 取消全选
     */
    void unSelectAll();

    /**
     * 删除选上的
     */
    void deleteSelect();

    /**
     * 删除播放历史
     */
    void delPlayHistoryList(List<PlayHistoryEntry> entryList);

    /**
     * 获取播放历史
     */
    void getPlayHistoryList();

    /**
     * 保存历史
     */
    void saveOrUpdatePlayPosition(PlayHistoryEntry currentEntry);

    /**
     * 获取历史列表
     */
    List<PlayHistoryEntry> getHistoryList();

    /**
     * 清空数据
     */
    void clearData(String type);

    /**
     * 是否还有更多数据
     */
    boolean hasMoreData();


    /**
     * 初始化数据
     */
    void initData();

    /**
     * 过滤标题项
     */
    ArrayList<PlayHistoryEntry> filterTitleItemList();

    /**
     * 更新列表
     */
    void updateListAfterPlay();
}
