/*
 * Gson-mapped style for a bottom bar: a background colour string plus three show flags stored as
 * ints. Each show method is true only for exactly 1. Each boolean setter writes 1 or 0, replacing
 * the UNKNOW_INT default that a missing key leaves.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

/**
 * 快视频模块 样式
 */
public class MidaViaStyle extends BaseStyleEntity {

    /**
     * 底部导航背景色
     */
    @SerializedName("bar_bg_color")
    private String barBgColor;

    /**
     * 底部导航评论(1-显示，0-不显示)
     */
    @SerializedName("bar_comment")
    private int barComment = UNKNOW_INT;

    /**
     * 底部导航反馈(1-显示，0-不显示)
     */
    @SerializedName("bar_feedback")
    private int barFeedback = UNKNOW_INT;

    /**
     * 底部导航点赞(1-显示，0-不显示)
     */
    @SerializedName("bar_like")
    private int barLike = UNKNOW_INT;

    /**
     * Returned as stored, null when the key was absent; no colour parsing happens here.
     */
    public String getBarBgColor() {
        return barBgColor;
    }

    public void setBarBgColor(String barBgColor) {
        this.barBgColor = barBgColor;
    }


    /**
     * Example: a stored 1 gives true; 0, 2 or UNKNOW_INT give false.
     */
    public boolean showBarComment() {
        return barComment == 1;
    }

    public void setBarComment(boolean barComment) {
        this.barComment = barComment ? 1 : 0;
    }


    public boolean showBarFeedback() {
        return barFeedback == 1;
    }

    public void setBarFeedback(boolean barFeedback) {
        this.barFeedback = barFeedback ? 1 : 0;
    }

    public boolean showBarLike() {
        return barLike == 1;
    }

    public void setBarLike(boolean barLike) {
        this.barLike = barLike ? 1 : 0;
    }


}
