/*
 * Merges the server's play history with locally stored history into one list ordered newest first
 * by last play time, and both inputs must already be sorted that way. The remote list is walked
 * with an index while the local list is consumed from its head. Along the way, newer local entries
 * are inserted, older remote copies are replaced, and remote items are removed when their newer
 * local copy carries optType 1, the deletion mark. Entries are matched through indexOf, which uses
 * PlayHistoryEntry.equals. Both input lists are modified, and the list returned is one of them.
 */
package com.pritenor.video.feature.mine.history.utils;

import com.pritenor.video.VPreference;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史本地数据与服务端返回数据合并的逻辑类
 */
public class HistoryDataMerger {
    private static final String TAG = "HistoryDataMerger";

    /**
     * 将两部分数据进行合并,合并后根据上次播放时间降序排列,相同id只保留一条
     *
     * @param remoteSourceList 服务端返回的列表（按照播放时间降序）
     * @param localSourceList  本地查询到的列表（按照播放时间降序）
     * @param isEnd            是否把local中剩余的数据追加到结果末尾
     * @return remote和local合并后按照播放时间降序排列并去掉重复id的list
     */
    public static List<PlayHistoryEntry> merge(List<PlayHistoryEntry> remoteSourceList, List<PlayHistoryEntry> localSourceList, boolean isEnd) {
        List<PlayHistoryEntry> historyList;
        // 过滤短视频时，移除本地的短视频
        boolean isFilterShortVideo = VPreference.getInstance().isHistoryFilterShortVideo();
        // Only local entries with category "mini" are removed here. The loop runs backwards so
        // that removals do not shift positions still to be visited.
        if (!EntityUtils.isEmpty(localSourceList) && isFilterShortVideo) {
            for (int i = localSourceList.size() - 1; i >= 0; i--) {
                PlayHistoryEntry playHistoryEntry = localSourceList.get(i);
                if ("mini".equals(playHistoryEntry.getCategory())) {
                    localSourceList.remove(playHistoryEntry);
                }
            }
        }
        // remoteSourceList为空时，移除本地已标记删除的数据后直接返回local
        if (EntityUtils.isEmpty(remoteSourceList)) {
            LogUtils.e(TAG, "remoteSourceList is empty");
            // With no remote data, local entries with optType 1 are dropped and the modified local
            // list is returned, whatever isEnd is.
            if (!EntityUtils.isEmpty(localSourceList)) {
                for (int i = localSourceList.size() - 1; i >= 0; i--) {
                    PlayHistoryEntry playHistoryEntry = localSourceList.get(i);
                    if (playHistoryEntry.getOptType() == 1) {
                        localSourceList.remove(playHistoryEntry);
                    }
                }
            }
            return localSourceList;
        }
        //LocalSourceList为空直接返回remoteSourceList
        if (EntityUtils.isEmpty(localSourceList)) {
            return remoteSourceList;
        }
        // remoteIndex is the next output position. remoteLength and localLength are kept by hand
        // and adjusted on each insert or removal so the loop bound stays correct.
        int remoteIndex = 0;
        int remoteLength = remoteSourceList.size();
        int localLength = localSourceList.size();
        // Each pass either consumes a local entry or advances remoteIndex, so the loop ends once
        // either side runs out.
        while (remoteLength > remoteIndex && localLength > 0) {
            //在local中查找remote的当前元素，然后在remote中查找local的第一个元素
            int localIndex = localSourceList.indexOf(remoteSourceList.get(remoteIndex));
            int remoteIndex2 = remoteSourceList.indexOf(localSourceList.get(0));
            if (localIndex == -1) {//localSourceList中没有remoteSourceList的当前元素
                if (remoteIndex2 != -1) {
                    //remoteSourceList中有localSourceList的第一个元素
                    PlayHistoryEntry remotefirstEntry = remoteSourceList.get(remoteIndex2);
                    PlayHistoryEntry nextlocalEntry = localSourceList.get(0);
                    // The local head also appears later in the remote list. If the local copy is
                    // at least as recent, it either deletes that remote copy (optType 1) or moves
                    // into the current position; otherwise the older local copy is discarded.
                    if (nextlocalEntry.getLast_play_time() >= remotefirstEntry.getLast_play_time()) {
                        if (nextlocalEntry.getOptType() == 1) {//本地已删除，从合并结果中移除
                            remoteSourceList.remove(remoteIndex2);
                            remoteLength--;
                            localSourceList.remove(0);
                        } else {
                            PlayHistoryEntry temp = remoteSourceList.get(remoteIndex2);
                            // This is reached only when both copies have the same play time,
                            // because the outer check already ensured local >= remote. Ties keep
                            // the remote copy and move on without consuming the local head.
                            if (temp.getLast_play_time() >= nextlocalEntry.getLast_play_time()) {
                                //不处理
                                remoteIndex++;
                                continue;
                            } else {
                                remoteSourceList.remove(remoteIndex2);
                                // remoteLength is unchanged because one remote item was removed
                                // for this insert. remoteIndex is not advanced, so the inserted
                                // entry is compared again on the next pass.
                                remoteSourceList.add(remoteIndex, nextlocalEntry);
                                localSourceList.remove(0);
                            }

                        }

                    } else {
                        localSourceList.remove(0);
                    }
                } else {
                    // Neither side holds the other's current item, so the heads are compared like
                    // a sorted merge. For example, with a remote item at 400 and a local head at
                    // 900, the local entry is inserted before it unless it is marked deleted, and
                    // the 400 item is then checked against the next local head.
                    PlayHistoryEntry remotePlayHistoryEntry = remoteSourceList.get(remoteIndex);
                    PlayHistoryEntry localPlayHistoryEntry = localSourceList.get(0);
                    if (remotePlayHistoryEntry.getLast_play_time() >= localPlayHistoryEntry.getLast_play_time()) {
                        remoteIndex++;
                        continue;
                    } else {
                        if (localPlayHistoryEntry.getOptType() != 1) {//不等于删除，则需要将元数据加入同步列表
                            remoteSourceList.add(remoteIndex, localPlayHistoryEntry);
                            remoteLength++;
                            remoteIndex++;
                        }
                        localSourceList.remove(0);

                    }
                }
                localLength--;
            } else {
                PlayHistoryEntry remotePlayHistoryEntry = remoteSourceList.get(remoteIndex);
                PlayHistoryEntry localPlayHistoryEntry = localSourceList.get(localIndex);
                // A newer local copy replaces the remote one in place, or removes it when marked
                // deleted, and ties keep the remote copy. The local copy is consumed either way,
                // so it cannot be appended again.
                if (localPlayHistoryEntry.getLast_play_time() > remotePlayHistoryEntry.getLast_play_time()) {
                    remoteSourceList.remove(remoteIndex);
                    if (localPlayHistoryEntry.getOptType() == 1) {
                        remoteLength--;
                    } else {
                        remoteSourceList.add(remoteIndex, localPlayHistoryEntry);
                    }
                }
                localSourceList.remove(localIndex);
                localLength--;
            }
        }
        // With isEnd false, local entries not yet merged stay in localSourceList after the call.
        // With isEnd true, those not marked deleted are appended and the local list is emptied.
        if (isEnd) {
            /*
             * localSourceList可能还有剩余元素，未标记删除的追加到结果末尾
             */
            for (PlayHistoryEntry item : localSourceList) {
                if (item.getOptType() != 1) {
                    remoteSourceList.add(item);
                }
            }
            localSourceList.clear();
        }

        historyList = remoteSourceList;

        return historyList;
    }

    /**
     * 本地测试合并逻辑
     */
    public static void main(String args[]) {
        // Remote ids 1 to 4 have times 400 down to 100. Local has newer ids 5 and 6, a newer copy
        // of id 3, and a deletion-marked copy of id 2 at time 600.
        PlayHistoryEntry e1 = new PlayHistoryEntry();
        e1.setEid("1");
        e1.setLast_play_time(400);
        PlayHistoryEntry e2 = new PlayHistoryEntry();
        e2.setEid("2");
        e2.setLast_play_time(300);
        PlayHistoryEntry e3 = new PlayHistoryEntry();
        e3.setEid("3");
        e3.setLast_play_time(200);
        PlayHistoryEntry e4 = new PlayHistoryEntry();
        e4.setEid("4");
        e4.setLast_play_time(100);

        List<PlayHistoryEntry> remoteSourceList = new ArrayList<>();
        remoteSourceList.add(e1);
        remoteSourceList.add(e2);
        remoteSourceList.add(e3);
        remoteSourceList.add(e4);

        PlayHistoryEntry e5 = new PlayHistoryEntry();
        e5.setEid("5");
        e5.setLast_play_time(900);
        PlayHistoryEntry e6 = new PlayHistoryEntry();
        e6.setEid("6");
        e6.setLast_play_time(800);
        PlayHistoryEntry e7 = new PlayHistoryEntry();
        e7.setEid("3");
        e7.setLast_play_time(700);
        PlayHistoryEntry e8 = new PlayHistoryEntry();
        e8.setEid("2");
        e8.setOptType(1);
        e8.setLast_play_time(600);

        List<PlayHistoryEntry> localSourceList = new ArrayList<>();
        localSourceList.add(e5);
        localSourceList.add(e6);
        localSourceList.add(e7);
        localSourceList.add(e8);

        // When equals matches entries by eid, the printout is ids 5, 6, 3, 1, 4 at times 900, 800,
        // 700, 400, 100. Id 2 is removed because its local copy is newer and marked deleted.
        List<PlayHistoryEntry> finalList = HistoryDataMerger.merge(remoteSourceList, localSourceList, true);


        for (PlayHistoryEntry item : finalList) {
            System.out.println("PlayHistoryEntry test: id " + item.getEid() + " ,time:" + item.getLast_play_time());
        }
    }

}
