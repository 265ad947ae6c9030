package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One button of a local-push notification card: its title, icon, text colour and link.
 */
public class BtnConfigEntity implements Serializable {
    private String title;
    @SerializedName("icon_url")
    private String iconUrl;
    private String color;
    private String target;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getColor() {
        return color;
    }

    public String getTarget() {
        return target;
    }
}
