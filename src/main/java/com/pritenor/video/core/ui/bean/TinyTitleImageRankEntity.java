/*
 * Reads the corner-top value from the "corner_top_0" JSON key into its own field, which the
 * overridden getter and setter read and write.
 */
package com.pritenor.video.core.ui.bean;

import com.google.gson.annotations.SerializedName;

public class TinyTitleImageRankEntity extends TinyTitleImageEntity {
    @SerializedName("corner_top_0")
    private String cornerTop;

    @Override
    public String getCornerTop() {
        return cornerTop;
    }

    @Override
    public void setCornerTop(String cornerTop) {
        this.cornerTop = cornerTop;
    }
}
