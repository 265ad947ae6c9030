/*
 * Holds one page of episodes for the episode picker, the episodes in that page and a title for the
 * page, both as plain unchecked properties.
 */
package com.pritenor.video.core.feature.detail.entity;

import com.pritenor.video.common.model.MediaData;

import java.util.List;

/**
 * 选集分页实体
 */
public class EpisodePageEntity {

    private List<MediaData.Episode> episodeList;
    private String pagerTitle;

    public List<MediaData.Episode> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(List<MediaData.Episode> episodeList) {
        this.episodeList = episodeList;
    }

    public String getPagerTitle() {
        return pagerTitle;
    }

    public void setPagerTitle(String pagerTitle) {
        this.pagerTitle = pagerTitle;
    }
}
