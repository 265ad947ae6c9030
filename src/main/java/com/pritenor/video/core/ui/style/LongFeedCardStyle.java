/*
 * Adds a raw "bar_like" int, default 0, to the inherited "bar_bg_color" string; the getter returns
 * it unconverted.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;

public class LongFeedCardStyle extends ShortNestLongStyle {
    @SerializedName("bar_like")
    private int barLike;

    public int getBarLike() {
        return barLike;
    }

    public void setBarLike(int barLike) {
        this.barLike = barLike;
    }
}
