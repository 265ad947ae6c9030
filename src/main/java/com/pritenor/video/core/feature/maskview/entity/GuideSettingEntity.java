package com.pritenor.video.core.feature.maskview.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One guide of a tab's "guide_setting" list: its type (1 mask, 2 bubble, 3 Lottie), art, a token
 * that changes with its content, and the interval rules whose schedule MainData sets up and
 * GuideAnimationManager keeps up to date in the stored copy.
 */
public class GuideSettingEntity implements Serializable {
    private String id;
    private String token;
    @SerializedName("guide_type")
    private int guideType;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("tab_image_url")
    private String tabImageUrl;
    @SerializedName("anim_url")
    private String animUrl;
    @SerializedName("interval")
    private GuideIntervalEntity intervalEntity;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public int getGuideType() {
        return guideType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTabImageUrl() {
        return tabImageUrl;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    public GuideIntervalEntity getIntervalEntity() {
        return intervalEntity;
    }

    /**
     * A guide shows at most frequency times in a window of day days, timestamp seconds apart.
     */
    public static class GuideIntervalEntity implements Serializable {
        private int day;
        private int frequency;
        private long timestamp;
        private int leftFrequency;
        private long startShowTime;
        private long lastShowTime;
        private long nextShowTime;

        public int getDay() {
            return day;
        }

        public int getFrequency() {
            return frequency;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getLeftFrequency() {
            return leftFrequency;
        }

        public void setLeftFrequency(int leftFrequency) {
            this.leftFrequency = leftFrequency;
        }

        public long getStartShowTime() {
            return startShowTime;
        }

        public void setStartShowTime(long startShowTime) {
            this.startShowTime = startShowTime;
        }

        public long getLastShowTime() {
            return lastShowTime;
        }

        public void setLastShowTime(long lastShowTime) {
            this.lastShowTime = lastShowTime;
        }

        public long getNextShowTime() {
            return nextShowTime;
        }

        public void setNextShowTime(long nextShowTime) {
            this.nextShowTime = nextShowTime;
        }
    }
}
