package com.pritenor.video.common.entity;

import java.io.Serializable;

/**
 * The negative-feedback data of a card: its category and tag, and the JSON the feedback dialog
 * sends back.
 */
public class FeedBackEntity implements Serializable {
    private String category;
    private String tag;
    private String feedbackString;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFeedbackString() {
        return feedbackString;
    }

    public void setFeedbackString(String feedbackString) {
        this.feedbackString = feedbackString;
    }
}
