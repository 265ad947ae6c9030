package com.pritenor.video.framework.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One "dislike" of a video: its id, category, item id and kind, when (seconds) and the reasons
 * picked (filter word ids).
 */
public class FeedBackAction {
    @SerializedName("action")
    public String action;
    @SerializedName("category")
    public String category;
    @SerializedName("item_id")
    public String itemId;
    @SerializedName("type")
    public int type;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("filter_words")
    public List<String> filterWords;
    @SerializedName("id")
    public long id;
}
