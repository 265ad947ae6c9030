package com.pritenor.video.common.entity;

import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

/**
 * A server page of items: the items, the link to the next page ("next", empty on the last), the
 * page loaded last and the loading state the list shows. Subclasses hold the items under their own field.
 */
public class PageEntity<T> extends ResponseEntity {

    public enum DataState {
        DATA_NORMAL, DATA_RETRY, DATA_END
    }

    private transient List<T> list;
    private String next;
    private int page;
    private transient DataState dataState = DataState.DATA_NORMAL;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * The page loaded last, counted from 0.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public DataState getDataState() {
        return dataState;
    }

    public void setDataState(DataState dataState) {
        this.dataState = dataState;
    }
}
