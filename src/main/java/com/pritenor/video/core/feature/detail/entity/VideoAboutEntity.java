/*
 * Parsed by Gson from a response whose "data" array holds items, each carrying a "row_list" of
 * feed rows, plus a "count" stored as messageCount. getVideoAboutList flattens the rows of all
 * items into one new list, and on the way each row's layout type is resolved from its layout name
 * by UICoreFactory.
 */
package com.pritenor.video.core.feature.detail.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.factory.UICoreFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoAboutEntity extends ResponseEntity {

    @SerializedName("data")
    private List<VideoAboutItem> videoAboutList;

    @SerializedName("count")
    private int messageCount;

    public List<FeedRowEntity> getVideoAboutList() {
        // Returns null rather than an empty list when there are no items, so callers must check
        // for null; a null row_list in any item would throw inside the loop.
        if (null == videoAboutList || videoAboutList.size() < 1) return null;
        List<FeedRowEntity> feedRowEntityList = new ArrayList<>();
        for (VideoAboutItem videoAboutItem : videoAboutList) {
            feedRowEntityList.addAll(videoAboutItem.getFeedRowEntityList());
        }
        return feedRowEntityList;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public static class VideoAboutItem implements Serializable{
        @SerializedName("row_list")
        private List<FeedRowEntity> feedRowEntityList;

        public List<FeedRowEntity> getFeedRowEntityList() {
            for (FeedRowEntity estRowEntity : feedRowEntityList) {
                UICoreFactory uiCoreFactory = new UICoreFactory();
                estRowEntity.setLayoutType(uiCoreFactory.getUILayoutType(estRowEntity.getLayoutName()));
            }
            return feedRowEntityList;
        }
    }
}
