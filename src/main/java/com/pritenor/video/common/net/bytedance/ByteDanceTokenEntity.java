/*
 * Gson-mapped result of the token request. Its data object carries the flags that
 * ByteDanceTokenInterceptor copies into the report headers and into SmallVideoConfig.
 */
package com.pritenor.video.common.net.bytedance;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;

/**
 * 火山token实体类
 */

public class ByteDanceTokenEntity extends ResponseEntity implements Serializable {
    private static final long serialVersionUID = 8044239930055209631L;
    private TokenResponse data;

    public TokenResponse getData() {
        return data;
    }

    public void setData(TokenResponse data) {
        this.data = data;
    }

    /**
     * token数据返回
     */
    public static class TokenResponse implements Serializable {
        @SerializedName("auto_play")
        private boolean autoPlay;

        /**
         * This becomes the xigua_report header value that lets or blocks non-small-video reports.
         * It has no setter and is filled only by deserialization.
         */
        @SerializedName("xigua_report")
        private boolean xiGuaReport;

        /**
         * If the key is missing, the field stays false, so caching is turned off through
         * SmallVideoConfig.setUseCache.
         */
        @SerializedName("pre_load")
        private boolean preLoad = false;
        /**
         * This field has no SerializedName, so the default Gson mapping reads it from the JSON key
         * "report". It gates the small-video log endpoint.
         */
        private boolean report;

        public boolean getReport() {
            return report;
        }

        public void setReport(boolean report) {
            this.report = report;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public boolean isPreLoad() {
            return preLoad;
        }

        public void setPreLoad(boolean preLoad) {
            this.preLoad = preLoad;
        }

        public boolean isXiGuaReport() {
            return xiGuaReport;
        }
    }
}
