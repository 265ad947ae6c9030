/*
 * Parsed by Gson from a response whose "data" array holds per-episode summaries, each Summary
 * mapping "vid" to vid and "desc" to summary. There are no setters, so the fields are set through
 * deserialization.
 */
package com.pritenor.video.core.feature.detail.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

/**
 * 正片分集简介
 */

public class EpisodeSummaryEntity extends ResponseEntity {

    @SerializedName("data")
    private List<Summary> summaryList;

    public List<Summary> getSummaryList() {
        return summaryList;
    }

    public static class Summary {
        @SerializedName("vid")
        private String vid;
        @SerializedName("desc")
        private String summary;

        public String getVid() {
            return vid;
        }

        public String getSummary() {
            return summary;
        }
    }

}
