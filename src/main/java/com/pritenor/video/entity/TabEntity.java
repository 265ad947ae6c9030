package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One tab of the home bar from "tab_list": its link, title and colours, normal and pressed icons,
 * an optional animation zip, and the skins (other looks of the same tabs, by id).
 */
public class TabEntity extends BaseEntity implements Serializable {
    private String id;
    private String title;
    private String link;
    private String icon;
    private String icon_p;
    private String title_color;
    private String title_color_p;
    @SerializedName("anim_zip_url")
    private String animZipUrl;
    private List<TabEntity> skin;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_p() {
        return icon_p;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getTitle_color_p() {
        return title_color_p;
    }

    public String getAnimZipUrl() {
        return animZipUrl;
    }

    public List<TabEntity> getSkin() {
        return skin;
    }
}
