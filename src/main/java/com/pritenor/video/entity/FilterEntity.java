/*
 * Paged feed-row data with two row lists. list backs PageEntity's getList and setList, keyList is
 * a separate list kept alongside it, and queryFormat is a string stored as given.
 */
package com.pritenor.video.entity;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;

import java.util.List;

public class FilterEntity extends PageEntity<FeedRowEntity> {
    private String queryFormat;
    private List<FeedRowEntity> keyList;
    /**
     * The overrides below make PageEntity's getList and setList read and write this field, not
     * keyList.
     */
    private List<FeedRowEntity> list;

    public String getQueryFormat() {
        return queryFormat;
    }

    public void setQueryFormat(String queryFormat) {
        this.queryFormat = queryFormat;
    }

    public List<FeedRowEntity> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<FeedRowEntity> keyList) {
        this.keyList = keyList;
    }

    @Override
    public List<FeedRowEntity> getList() {
        return list;
    }

    @Override
    public void setList(List<FeedRowEntity> datas) {
        this.list = datas;
    }
}
