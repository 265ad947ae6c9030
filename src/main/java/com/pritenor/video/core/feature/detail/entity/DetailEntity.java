/*
 * Carries the data for one detail page: the media item, a pageable list of feed rows, header
 * cards, top cards, a style entity and the index last played. It extends PageEntity over
 * FeedRowEntity and overrides its list and next accessors, so generic paging code reads and writes
 * the fields declared here. Every member is a plain getter or setter with no validation, and the
 * class is Serializable so it can be passed whole between components.
 */
package com.pritenor.video.core.feature.detail.entity;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.BaseStyleEntity;

import java.io.Serializable;
import java.util.List;

public class DetailEntity extends PageEntity<FeedRowEntity> implements Serializable {
    private MediaData.Media media;
    /**
     * Backs the overridden getList and setList; like every object field here it is null until set.
     */
    private List<FeedRowEntity> list;
    /**
     * Backs the overridden getNext and setNext of PageEntity.
     */
    private String next;
    private int lastPlayIndex; // 上次播放的下标
    private List<TinyCardEntity> headerList;
    private List<FeedRowEntity> topCardList;
    private BaseStyleEntity styleEntity;

    public MediaData.Media getMedia() {
        return media;
    }

    public void setMedia(MediaData.Media media) {
        this.media = media;
    }

    @Override
    public String getNext() {
        return next;
    }

    @Override
    public void setNext(String next) {
        this.next = next;
    }

    @Override
    public List<FeedRowEntity> getList() {
        return list;
    }

    @Override
    public void setList(List<FeedRowEntity> list) {
        this.list = list;
    }

    public int getLastPlayIndex() {
        return lastPlayIndex;
    }

    public void setLastPlayIndex(int lastPlayIndex) {
        this.lastPlayIndex = lastPlayIndex;
    }

    public List<TinyCardEntity> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List<TinyCardEntity> headerList) {
        this.headerList = headerList;
    }

    public List<FeedRowEntity> getTopCardList() {
        return topCardList;
    }

    public void setTopCardList(List<FeedRowEntity> topCardList) {
        this.topCardList = topCardList;
    }

    public BaseStyleEntity getStyleEntity() {
        return styleEntity;
    }

    public void setStyleEntity(BaseStyleEntity styleEntity) {
        this.styleEntity = styleEntity;
    }

}
