package com.pritenor.video.feature.mine.history.utils;

import android.text.TextUtils;

import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.feature.mine.history.entity.HistoryItemEntity;
import com.pritenor.video.feature.mine.history.entity.HistoryUploadRequest;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理播放历史需要的数据转换逻辑
 */
public class HistoryDataConverter {

    /**
     * 业务线上报短视频类型
     */
    private static int REPORT_VIDEO_TYPE_SHORT = 3;

    /**
     * 业务线上报长视频类型
     */
    private static int REPORT_VIDEO_TYPE_LONG = 0;

    /**
     * 服务端返回的item类型播放历史数据转为本地可使用的数据结构
     *
     * @param itemsSource 服务端返回的播放历史数据
     * @return 转换后的本地数据结构
     */
    public static List<PlayHistoryEntry> toHistoryEntryList(List<HistoryItemEntity> itemsSource) {
        // A new list is always returned, and it stays empty when EntityUtils.isEmpty reports the
        // source as empty.
        List<PlayHistoryEntry> localList = new ArrayList<>();

        if (!EntityUtils.isEmpty(itemsSource)) {
            for (HistoryItemEntity serverItem : itemsSource) {

                PlayHistoryEntry localItem = new PlayHistoryEntry();
                localItem.setUsrId(serverItem.getUserId());
                localItem.setLast_play_time(serverItem.getLastPlayTime());
                localItem.setEid(serverItem.getVideoId());

                //服务端视频类型为2表示短视频，本地用mini类别区分
                if (2 == serverItem.getVideoType()) {
                    localItem.setCategory("mini");
                } else {
                    localItem.setCategory(serverItem.getCategory());
                }
                localItem.setCp(serverItem.getCp());
                //  服务端单位:s,本地:ms
                localItem.setDuration(serverItem.getDuration() * 1000);
                localItem.setPoster(serverItem.getPoster());
                localItem.setRef(serverItem.getRef());
                localItem.setTitle(serverItem.getTitle());
                localItem.setVid(serverItem.getVideo());
                localItem.setSub_title(serverItem.getSubTitle());
                localItem.setSub_value(serverItem.getSubValue());
                localItem.setTotal_num(serverItem.getTotalNum());
                // Offset is the server duration in seconds times progress. For example, 120 s at
                // progress 30 gives offset 3600, and toProgress(3600, 120000) divides by 120 to
                // give 30 back.
                localItem.setOffset(serverItem.getDuration() * serverItem.getProgress());
                if (!TextUtils.isEmpty(serverItem.getLocalPath())) {
                    localItem.setVideo_uri(serverItem.getLocalPath());
                } else {
                    localItem.setVideo_uri("play://" + localItem.getEid() + "/" + localItem.getVid() + "/" + localItem.getCp());
                }

                localList.add(localItem);
            }
        }

        return localList;
    }

    /**
     * 将本地播放历史数据转为服务端需要的播放历史数据
     *
     * @param localList 本地播放历史数据
     * @return 服务端播放历史数据
     */
    public static List<HistoryUploadRequest> toHistoryRequestList(List<PlayHistoryEntry> localList) {
        List<HistoryUploadRequest> requestList = new ArrayList<>();

        if (!EntityUtils.isEmpty(localList)) {
            for (PlayHistoryEntry localItem : localList) {
                requestList.add(toHistoryRequest(localItem));
            }
        }

        return requestList;
    }

    /**
     * Progress comes from toProgress using the stored offset and the millisecond duration. The
     * local path is attached only when HistoryUtils confirms a completed offline download for this
     * entry.
     */
    public static HistoryUploadRequest toHistoryRequest(PlayHistoryEntry localItem) {
        HistoryUploadRequest request = new HistoryUploadRequest();
        request.setLastPlayTime(localItem.getLast_play_time());
        request.setPlayCount(localItem.getPlay_count());
        request.setProgress(toProgress(localItem.getOffset(), localItem.getDuration()));
        request.setRef(localItem.getRef());
        request.setCp(localItem.getCp());
        request.setVideoId(localItem.getEid());
        request.setVideo(localItem.getVid());

        // 离线视频需要把本地路径一并上传
        if (HistoryUtils.isOfflineMovie(localItem)) {
            request.setLocalPath(localItem.getVideo_uri());
        }
        return request;
    }


    /**
     * 一个本地播放历史数据列表转为这个列表中每项的id数据列表
     *
     * @param localList 本地播放历史数据列表
     * @return 本地播放历史数据列表中每项的id数据列表
     */
    public static List<String> toHistoryIdList(List<PlayHistoryEntry> localList) {
        // Collects vid, not eid, for each entry in list order, and duplicates are kept.
        List<String> idList = new ArrayList<>();

        if (!EntityUtils.isEmpty(localList)) {
            for (PlayHistoryEntry localItem : localList) {
                idList.add(localItem.getVid());
            }
        }

        return idList;
    }

    /**
     * Integer division truncates, so offset 3599 with duration 120000 ms gives 29. Durations under
     * 1000 ms make durationSeconds 0, and the method returns 0 instead of dividing by zero.
     */
    public static int toProgress(int durationExpired, int duration) {
        // duration 单位:ms，按秒计算
        int durationSeconds = duration / 1000;
        if (durationSeconds != 0) {
            return (durationExpired / durationSeconds);
        }
        return 0;
    }

    /**
     * 短视频(mini)返回REPORT_VIDEO_TYPE_SHORT，其他返回REPORT_VIDEO_TYPE_LONG
     */
    public static int toVideoType(String type) {
        // Only the exact string "mini" maps to the short type 3. Null and every other category map
        // to 0.
        if ("mini".equals(type)) {
            return REPORT_VIDEO_TYPE_SHORT;
        }
        return REPORT_VIDEO_TYPE_LONG;
    }
}
