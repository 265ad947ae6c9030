package com.pritenor.video.framework.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of a dislike request.
 */
public class FeedBackActions {
    @SerializedName("actions")
    public List<FeedBackAction> actions;
}
