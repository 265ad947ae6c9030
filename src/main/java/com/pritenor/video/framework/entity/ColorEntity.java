/*
 * Gson holder for a nested colour style object with six strings: a background colour, a background
 * image URL, and a title colour and an icon URL that are each paired with a variant read from a
 * key ending in _p. No field has an initializer and nothing is derived, so any key absent from the
 * JSON reads back as null. Callers must check for null before they parse a colour or load a URL.
 */
package com.pritenor.video.framework.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ColorEntity implements Serializable {
    @SerializedName("bg_color")
    private String bgColor;
    @SerializedName("bg_url")
    private String bgUrl;
    @SerializedName("title_color")
    private String titleColor;
    @SerializedName("title_color_p")
    private String titleColorP;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("icon_url_p")
    private String iconUrlP;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleColorP() {
        return titleColorP;
    }

    public void setTitleColorP(String titleColorP) {
        this.titleColorP = titleColorP;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrlP() {
        return iconUrlP;
    }

    public void setIconUrlP(String iconUrlP) {
        this.iconUrlP = iconUrlP;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }
}
