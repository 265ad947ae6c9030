/*
 * Gson model for one video's detail: poster, status, duration, id, and a list of playable
 * variants. Each VideoDescription variant carries main and backup URLs, size, dimensions and a URL
 * expiry time in seconds. getUrl chooses the URL to play and returns null when the expiry has
 * passed and the device uses automatic time. getMainUrl makes the same main-then-backup choice
 * without the expiry check.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.feature.smallvideo.network.SmallVideoContentEntity;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;

import java.io.Serializable;
import java.util.List;

public class SmallVideoDetailEntity extends SmallVideoContentEntity implements Serializable {

    private static final long serialVersionUID = -375219442474361378L;

    @SerializedName("poster_url")
    private String posterUrl;

    @SerializedName("status")
    private String status;

    @SerializedName("video_duration")
    private float videoDuration;

    @SerializedName("video_id")
    private String videoId;

    /**
     * The field name starts with a capital letter, but Gson maps it by the "video_list"
     * annotation, so the JSON key is unaffected.
     */
    @SerializedName("video_list")
    private List<VideoDescription> VideoList;

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(float videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public List<VideoDescription> getVideoList() {
        return VideoList;
    }

    public void setVideoList(List<VideoDescription> videoList) {
        VideoList = videoList;
    }


    public static class VideoDescription implements Serializable {

        @SerializedName("backup_http_url")
        private String backupHttpUrl;

        @SerializedName("main_http_url")
        private String mainHttpUrl;

        @SerializedName("size")
        private long size;

        @SerializedName("vheight")
        private int height;

        @SerializedName("vwidth")
        private int width;

        /**
         * Compared in getUrl against the current epoch time in whole seconds.
         */
        @SerializedName("url_expire")
        private long urlExpire;

        public String getBackupHttpUrl() {
            return backupHttpUrl;
        }

        public void setBackupHttpUrl(String backupHttpUrl) {
            this.backupHttpUrl = backupHttpUrl;
        }

        public String getMainHttpUrl() {
            return mainHttpUrl;
        }

        public void setMainHttpUrl(String mainHttpUrl) {
            this.mainHttpUrl = mainHttpUrl;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public long getUrlExpire() {
            return urlExpire;
        }

        public void setUrlExpire(long urlExpire) {
            this.urlExpire = urlExpire;
        }

        /**
         * Worked example: now 1,700 s and urlExpire 1,600 s with automatic time on gives null;
         * with manual time the same values return a URL. An expiry of 0, when the JSON omits the
         * field, counts as expired whenever automatic time is on.
         */
        public String getUrl() {
            Log.d("@@@@@@@", System.currentTimeMillis() / 1000 + "---" + urlExpire);
            boolean isTimeAutomatic = SmallVideoUtils.isTimeAutomatic(FrameworkApplication.getAppContext());
            LogUtils.i("isTimeAutomatic:" + isTimeAutomatic);
            if (System.currentTimeMillis() / 1000 > urlExpire && isTimeAutomatic) {
                Log.w("SmallVideo", "url timeout .");
                return null;
            }
            // An empty or null main URL falls back to the backup URL, which may itself be null.
            if (!TextUtils.isEmpty(mainHttpUrl)) {
                return mainHttpUrl;
            }
            return backupHttpUrl;
        }

        /**
         * Same fallback as getUrl but never returns null because of expiry; the result is null
         * only when the backup URL is null.
         */
        public String getMainUrl() {
            if (!TextUtils.isEmpty(mainHttpUrl)) {
                return mainHttpUrl;
            }
            return backupHttpUrl;
        }
    }

}
