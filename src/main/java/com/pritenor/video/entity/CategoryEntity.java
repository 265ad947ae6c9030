/*
 * A page of TinyCardEntity cards that keeps its own list field and overrides PageEntity's getList
 * and setList to read and write that field.
 */
package com.pritenor.video.entity;

import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;

import java.util.List;

/**
 * The category page: its cards.
 */
public class CategoryEntity extends PageEntity<TinyCardEntity> {
    private List<TinyCardEntity> list;

    @Override
    public List<TinyCardEntity> getList() {
        return list;
    }

    @Override
    public void setList(List<TinyCardEntity> list) {
        this.list = list;
    }
}
