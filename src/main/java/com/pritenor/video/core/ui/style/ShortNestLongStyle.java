/*
 * Gson-mapped style holding one string from "bar_bg_color", null when absent; LongFeedCardStyle
 * extends it with a like flag.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

/**
 * 短视频嵌长视频模块 样式
 */
public class ShortNestLongStyle extends BaseStyleEntity {

    /**
     * 底部导航背景色
     */
    @SerializedName("bar_bg_color")
    private String barBgColor;

    public String getBarBgColor() {
        return barBgColor;
    }

    public void setBarBgColor(String barBgColor) {
        this.barBgColor = barBgColor;
    }

}
