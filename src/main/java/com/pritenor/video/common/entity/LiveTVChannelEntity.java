/*
 * Live TV channel page: its id, name, sub-title and search keyword, three row lists (main, top and
 * tab), the channel's media info and its feed colour. It overrides PageEntity's getList and
 * setList, so code that holds it as a PageEntity reads and writes the list field declared here.
 * Every field is a plain getter and setter pair with no defaults, so each one is null until Gson
 * or a setter fills it.
 */
package com.pritenor.video.common.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.ColorEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 直播频道列表的 Entity
 */

public class LiveTVChannelEntity extends PageEntity<FeedRowEntity> implements Serializable{

    /**
     * channel id
     */
    private String id;

    /**
     * channel title
     */
    @SerializedName("name")
    private String title;

    /**
     * channel sub title
     */
    @SerializedName("sub_title")
    private String subTitle;

    /**
     * 搜索关键字
     */
    @SerializedName("search_key")
    private String searchKey;

    /**
     * channel items
     */
    private List<FeedRowEntity> list;

    /**
     * Rows kept apart from the main list; with no annotation, Gson maps them from the key
     * "topList".
     */
    private List<FeedRowEntity> topList;

    /**
     * tab数据
     */
    private List<FeedRowEntity> tabList;

    /**
     * 频道信息
     */
    private MediaData.Media media;

    /**
     * 频道颜色
     */
    private ColorEntity feedColorItem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Returns this class's own field, which can be null, unlike FeedRowEntity's card list, which
     * starts empty.
     */
    @Override
    public List<FeedRowEntity> getList() {
        return list;
    }

    @Override
    public void setList(List<FeedRowEntity> list) {
        this.list = list;
    }

    public List<FeedRowEntity> getTopList() {
        return topList;
    }

    public void setTopList(List<FeedRowEntity> topList) {
        this.topList = topList;
    }

    public List<FeedRowEntity> getTabList() {
        return tabList;
    }

    public void setTabList(List<FeedRowEntity> tabList) {
        this.tabList = tabList;
    }

    /**
     * Channel info as a MediaData.Media object, set only through deserialization or setMedia.
     */
    public MediaData.Media getMedia() {
        return media;
    }

    public void setMedia(MediaData.Media media) {
        this.media = media;
    }

    public ColorEntity getFeedColorItem() {
        return feedColorItem;
    }

    public void setFeedColorItem(ColorEntity feedColorItem) {
        this.feedColorItem = feedColorItem;
    }
}
