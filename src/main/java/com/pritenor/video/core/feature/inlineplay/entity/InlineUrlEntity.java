/*
 * A plain holder of one address, its resolution value and its size; nothing here checks or
 * converts them.
 */
package com.pritenor.video.core.feature.inlineplay.entity;

/**
 * One playable address of an inline video at one resolution.
 */
public class InlineUrlEntity {
    private String url;
    private int resolution;
    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
