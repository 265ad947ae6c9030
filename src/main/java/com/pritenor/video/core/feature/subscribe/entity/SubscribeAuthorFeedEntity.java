/*
 * A page-shaped container that both subscribe converters fill: the main feed rows plus header
 * strings, tab rows, pinned top rows, media meta, color config and a paging flag. It extends
 * PageEntity over FeedRowEntity but holds the main rows in its own list field, which is read and
 * written through the overridden getList and setList. PMySubscribedAuthorList fills only the
 * result, message, hasMore and list. PSubscribeAuthorList fills everything except hasMore and id.
 */
package com.pritenor.video.core.feature.subscribe.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.ColorEntity;

import java.io.Serializable;
import java.util.List;

public class SubscribeAuthorFeedEntity extends PageEntity<FeedRowEntity> implements Serializable {
    private String id;

    /**
     * When Gson maps this class the key is "name", but PSubscribeAuthorList fills the title by
     * hand from the "title" key through setTitle.
     */
    @SerializedName("name")
    private String title;

    /**
     * 副标题
     */
    @SerializedName("sub_title")
    private String subTitle;

    /**
     * 搜索参数
     */
    @SerializedName("search_key")
    private String searchKey;

    /**
     * 数据源
     */
    private List<FeedRowEntity> list;
    /**
     * 数据源中置顶数据项
     */
    private List<FeedRowEntity> topList;

    /**
     * Holds the same FeedRowEntity objects that open tab groups inside list, not copies. A change
     * made through one list shows in the other.
     */
    private List<FeedRowEntity> tabList;

    /**
     * Filled from the response's "meta" object when that key is present, and otherwise left null.
     */
    private MediaData.Media media;
    /**
     * 颜色配置
     */
    private ColorEntity feedColorItem;

    /**
     * 是否还有数据
     */
    private boolean hasMore;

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
     * Returns the list field declared in this class, which the converters fill through setList.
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


    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
