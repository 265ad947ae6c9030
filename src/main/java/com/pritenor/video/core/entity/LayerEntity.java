package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.CoreEntity;

/**
 * One floating layer of a channel's "float_list": a full-screen image, a float icon or a search
 * icon, shown after a delay for a duration.
 */
public class LayerEntity extends CoreEntity {
    private String type;
    @SerializedName("image_url")
    private String imageUrl;
    private int delay;
    private int duration;
    private transient boolean isShow;
    private transient boolean isClose;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }
}
