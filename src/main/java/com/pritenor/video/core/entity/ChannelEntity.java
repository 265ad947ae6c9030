/*
 * Holds one channel as Gson builds it from JSON, plus state the client keeps on it: cache
 * bookkeeping (cacheTime, applyCache, cacheList), the isDataReady load guard and a loading
 * animation. As a PageEntity of FeedRowEntity rows, it overrides getList and setList to use its
 * own list field, so rows read or written through the PageEntity methods land in this class.
 * Nested data reuses types: iconList holds child ChannelEntity objects, channelCardsEntity holds
 * card blocks of rows, and channelPageEntity holds the page header settings. Every accessor is a
 * plain read or write with no checks.
 */
package com.pritenor.video.core.entity;

import android.graphics.drawable.AnimationDrawable;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.ext.FIFOCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelEntity extends PageEntity<FeedRowEntity> implements Serializable {
    public static final long CACHE_CHANGE_TIME = 3600000;
    public static final long CACHE_POPUP_TIME = 900000;

    @SerializedName("name")
    private String title;
    @SerializedName("base_style")
    private BaseStyleEntity baseStyleEntity;
    @SerializedName("float_list")
    private List<LayerEntity> floatList;
    @SerializedName("target")
    private String link;
    @SerializedName("search_key")
    private String searchKey;
    /**
     * Stays 0 until setCacheTime stores a value; nothing in this class derives or checks it.
     */
    private long cacheTime = 0;
    /**
     * False while a load of this channel is running, so a second one is not started.
     */
    private boolean isDataReady = true;

    @SerializedName("search_target")
    private String searchTarget;
    private List<FeedRowEntity> list = new ArrayList<>();
    private boolean applyCache = false; // 是否使用了缓存数据
    /**
     * Every new entity gets its own cache, created with the argument 32. getCacheList hands out
     * this same instance, so callers change it in place, and setCacheList swaps in another.
     */
    private FIFOCache<FeedRowEntity> cacheList = new FIFOCache<>(32);
    @SerializedName("color_item")
    private ColorEntity colorItem;
    private ColorEntity feedColorItem;

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_list")
    private List<String> imageList;
    private List<String> highLightWords;

    private String id;
    private String eid;
    /**
     * Each icon is a full ChannelEntity, so it can carry every field a channel has.
     */
    @SerializedName("icon_list")
    private List<ChannelEntity> iconList;

    private List<ChannelCardEntity> channelCardsEntity;

    private ChannelPageEntity channelPageEntity;

    /**
     * The transient modifier keeps the drawable out of Java serialization of this Serializable
     * entity and out of Gson's default handling. After either round trip it is null and must be
     * set again.
     */
    private transient AnimationDrawable loadingImage;

    /**
     * Paired with loadingImage; it starts false and changes only through setLoadingImageReady.
     */
    private boolean isLoadingImageReady = false;

    public List<ChannelCardEntity> getChannelCardsEntity() {
        return channelCardsEntity;
    }

    public void setChannelCardsEntity(List<ChannelCardEntity> channelCardsEntity) {
        this.channelCardsEntity = channelCardsEntity;
    }

    public ChannelPageEntity getChannelPageEntity() {
        return channelPageEntity;
    }

    public void setChannelPageEntity(ChannelPageEntity channelPageEntity) {
        this.channelPageEntity = channelPageEntity;
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ColorEntity getColorItem() {
        return colorItem;
    }

    public void setColorItem(ColorEntity colorItem) {
        this.colorItem = colorItem;
    }

    public ColorEntity getFeedColorItem() {
        return feedColorItem;
    }

    public void setFeedColorItem(ColorEntity feedColorItem) {
        this.feedColorItem = feedColorItem;
    }

    public void setBaseStyleEntity(BaseStyleEntity baseStyleEntity) {
        this.baseStyleEntity = baseStyleEntity;
    }

    public BaseStyleEntity getBaseStyleEntity() {
        return baseStyleEntity;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Overrides the PageEntity accessors so page rows are kept in this class's own list field.
     */
    @Override
    public List<FeedRowEntity> getList() {
        return list;
    }

    @Override
    public void setList(List<FeedRowEntity> list) {
        this.list = list;
    }

    public List<LayerEntity> getFloatList() {
        return floatList;
    }

    public void setFloatList(List<LayerEntity> floatList) {
        this.floatList = floatList;
    }

    public boolean isApplyCache() {
        return applyCache;
    }

    public void setApplyCache(boolean applyCache) {
        this.applyCache = applyCache;
    }

    public boolean isDataReady() {
        return isDataReady;
    }

    public void setDataReady(boolean dataReady) {
        isDataReady = dataReady;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public FIFOCache<FeedRowEntity> getCacheList() {
        return cacheList;
    }

    public void setCacheList(FIFOCache<FeedRowEntity> cacheList) {
        this.cacheList = cacheList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public AnimationDrawable getLoadingImage() {
        return loadingImage;
    }

    public void setLoadingImage(AnimationDrawable loadingImage) {
        this.loadingImage = loadingImage;
    }

    public boolean isLoadingImageReady() {
        return isLoadingImageReady;
    }

    public void setLoadingImageReady(boolean loadingImageReady) {
        isLoadingImageReady = loadingImageReady;
    }

    public List<ChannelEntity> getIconList() {
        return iconList;
    }

    /**
     * Unlike the other setters, this one returns this so calls can be chained.
     */
    public ChannelEntity setIconList(List<ChannelEntity> iconList) {
        this.iconList = iconList;
        return this;
    }

    public String getSearchTarget() {
        return searchTarget;
    }

    public void setSearchTarget(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    public List<String> getHighLightWords() {
        return highLightWords;
    }

    public void setHighLightWords(List<String> highLightWords) {
        this.highLightWords = highLightWords;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
