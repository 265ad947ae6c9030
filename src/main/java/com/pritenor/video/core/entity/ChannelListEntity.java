/*
 * Gson target for the channel tab list response. The "tab_list" array becomes the page list
 * returned by the overridden getList, next to the selected index, icon channels, top image URLs, a
 * default channel id and an eid.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.PageEntity;

import java.io.Serializable;
import java.util.List;

public class ChannelListEntity extends PageEntity<ChannelEntity> implements Serializable {
    @SerializedName("tab_list")
    private List<ChannelEntity> channelEntityList;
    /**
     * Plain int from "select_index". It is 0 when the key is absent and is not checked against the
     * size of the tab list.
     */
    @SerializedName("select_index")
    private int currentIndex;
    @SerializedName("icon_list")
    private List<ChannelEntity> iconList;
    @SerializedName("top_body")
    private List<String> tabMenuImgUrl;
    /**
     * Has a getter but no setter, so only deserialization from "default_channel" fills it.
     */
    @SerializedName("default_channel")
    private String defaultChannelId;
    @SerializedName("eid")
    private String eid;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public List<ChannelEntity> getIconList() {
        return iconList;
    }

    public void setIconList(List<ChannelEntity> iconList) {
        this.iconList = iconList;
    }

    @Override
    public List<ChannelEntity> getList() {
        return channelEntityList;
    }

    @Override
    public void setList(List<ChannelEntity> channelEntityList) {
        this.channelEntityList = channelEntityList;
    }

    public List<String> getTabMenuImgUrl() {
        return tabMenuImgUrl;
    }

    public void setTabMenuImgUrl(List<String> tabMenuImgUrl) {
        this.tabMenuImgUrl = tabMenuImgUrl;
    }

    public String getDefaultChannelId() {
        return defaultChannelId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
