/*
 * Describes one player ad item: its placement type (emc_type), display type, link strings, media
 * urls and a nested settings block. It also carries playback state with setters: progress,
 * started, cover-shown, last logged time and view flag. Several accessors derive values instead of
 * returning fields. The settings-based getters fall back to defaults when settings is absent, link
 * strings are wrapped as LinkEntity objects, and getDuration fills in 15 for video or 5 for image
 * material when no positive duration is set.
 */
package com.pritenor.videoplayer.ads.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.utils.MiStringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerAdItemEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    //广告类型
    //pre_play: 前片
    //middle_play: 贴片
    //corner: 角标
    //pause: 暂停
    //after_play: 后片
    private String emc_type;

    /*text（文字）image（图片）video（视频）gif（ GIF动图）
      row_count:  适宜一次展示的数量*/
    private DisplayType display_type;

    /**
     * Kept as a raw string; getTarget wraps it in a LinkEntity, and isDownLoadAd reads that link's
     * market_data parameter.
     */
    private String target;

    /**
     * Extra link strings; getTarget_addition and getTarget_addition1 convert their non-empty
     * entries into LinkEntity objects.
     */
    private List<String> target_addition;

    private List<String> target_addition1;

    private String verifyTesting;

    private String title;

    private AdSettings settings;

    private String cp;

    @SerializedName("skip_time")
    private int skipAdTime;

    @SerializedName("is_download")
    private int downloadType;

    /**
     * Playback state with setters that starts at zero or false; nothing in this class reads it
     * except the getters and toString.
     */
    private int playProgress = 0;

    private boolean isStartOnce = false;

    private boolean isCoverShowOnce = false;

    private int lastLoggedTime = 0;

    private boolean hasView = false;

    /*以下是区分角标和offline缓存素材*/
    private boolean isOffline = false;
    private boolean isCachedMaterial = false;

    /**
     * Starts as an empty string rather than null.
     */
    private String buttonName = "";

    /**
     * Parses settings.log_time with MiStringUtils.stringToIntegerList; with no settings or an
     * empty string it returns an immutable empty list.
     */
    public List<Integer> getLogTimeList() {
        if (getSettings() != null && !TextUtils.isEmpty(getSettings().getLog_time())) {
            return MiStringUtils.stringToIntegerList(getSettings().getLog_time());
        }
        return Collections.emptyList();
    }

    /**
     * Defaults to true, and only a click_type that parses as an integer changes that. For example,
     * "0" gives true and "2" gives false. A non-numeric value such as "x" throws
     * NumberFormatException, which the catch ignores, so the result stays true.
     */
    public boolean clickOnFullScreen() {
        boolean full = true;
        if (getSettings() != null && !TextUtils.isEmpty(getSettings().getClick_type())) {
            try {
                full = Integer.valueOf(getSettings().getClick_type()) == 0;
            } catch (NumberFormatException ignore) {
            }
        }
        return full;
    }

    /**
     * Returns -1 when settings is absent, the same value as the show_close_at default, so a
     * missing block and an unset value look alike to callers.
     */
    public int getSkipTime() {
        if (getSettings() != null) {
            return getSettings().getShow_close_at();
        }
        return -1;
    }

    /**
     * Same -1 fallback as getSkipTime, widened to long.
     */
    public long getHideSkipTime() {
        if (getSettings() != null) {
            return getSettings().getHide_close_at();
        }
        return -1;
    }


    public String getShowVoice() {
        if (getSettings() != null) {
            return getSettings().getShow_Voice();
        }
        return null;
    }

    /**
     * Only the exact string "1" enables sound; null, "0" or "true" all give false.
     */
    public boolean isSoundEnable() {
        if (getSettings() != null && getSettings().getShow_Voice() != null) {
            String value = getSettings().getShow_Voice();
            if(value.equals("1")){
                return true;
            }
        }
        return false;
    }

    /**
     * Depends only on detail_url being non-null and non-empty.
     */
    public boolean isPlayAdEnabled() {
        return !TextUtils.isEmpty(getDetail_url());
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public boolean isCachedMaterial() {
        return isCachedMaterial;
    }

    public void setCachedMaterial(boolean cachedMaterial) {
        isCachedMaterial = cachedMaterial;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getEmc_type() {
        return emc_type;
    }

    public void setEmc_type(String emc_type) {
        this.emc_type = emc_type;
    }

    public DisplayType getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(DisplayType display_type) {
        this.display_type = display_type;
    }

    /**
     * Builds a new LinkEntity on every call; returns null when target is null or empty.
     */
    public LinkEntity getTarget() {
        if (!TextUtils.isEmpty(target)) {
            return new LinkEntity(target);
        }
        return null;
    }


    public boolean isDownLoadAd() {
        LinkEntity linkEntity = getTarget();
        if (linkEntity == null) {
            return false;
        }
        String url = linkEntity.getParams("market_data");
        return !TextUtils.isEmpty(url) && url.startsWith("market://");
    }

    public String getTargetString() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * getTarget_additionStr and getStringTarget_addition both return the raw list itself, which
     * may be null.
     */
    public List<String> getTarget_additionStr() {
        return target_addition;
    }

    /**
     * Skips null or empty strings, so the result can be shorter than the raw list. A null or empty
     * raw list yields an immutable empty list, while a non-empty one always yields a new
     * ArrayList, even if every entry was skipped.
     */
    public List<LinkEntity> getTarget_addition() {
        if (target_addition != null && target_addition.size() > 0) {
            List<LinkEntity> result = new ArrayList<>();
            for (String str : target_addition) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                result.add(new LinkEntity(str));
            }
            return result;
        }
        return Collections.emptyList();
    }

    public List<String> getStringTarget_addition() {
        return target_addition;
    }

    public void setTarget_addition(List<String> target_addition) {
        this.target_addition = target_addition;
    }

    public List<String> getTarget_additionStr1() {
        return target_addition1;
    }

    /**
     * Same conversion as getTarget_addition, applied to target_addition1.
     */
    public List<LinkEntity> getTarget_addition1() {
        if (target_addition1 != null && target_addition1.size() > 0) {
            List<LinkEntity> result = new ArrayList<>();
            for (String str : target_addition1) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                result.add(new LinkEntity(str));
            }
            return result;
        }
        return Collections.emptyList();
    }

    public List<String> getStringTarget_addition1() {
        return target_addition1;
    }

    public void setTarget_addition1(List<String> target_addition1) {
        this.target_addition1 = target_addition1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdPlayTime() {
        return skipAdTime;
    }

    /**
     * When duration is zero or negative, it is overwritten and stored: 15 for video material, then
     * 5 for image material. If neither check holds, the non-positive value comes back unchanged.
     * Example: duration 0 with display name "video" and a video_url gives 15, and later calls
     * return 15 without rechecking. Both checks require display_type and its name to be set.
     */
    public int getDuration() {
        if (duration <= 0) {
            if (materialIsVideo()) {
                duration = 15;
            } if (materialIsImage()) {
                duration = 5;
            }
        }
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    private int duration;

    private String image_url;

    private String video_url;

    private String id;

    private String detail_url;

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    private String proportion;

    public AdSettings getSettings() {
        return settings;
    }

    public void setSettings(AdSettings settings) {
        this.settings = settings;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public boolean isStartOnce() {
        return isStartOnce;
    }

    public void setIsStartOnce(boolean isStartOnce) {
        this.isStartOnce = isStartOnce;
    }

    public boolean isCoverShowOnce() {
        return isCoverShowOnce;
    }

    public void setCoverShowOnce(boolean isCoverShowOnce) {
        this.isCoverShowOnce = isCoverShowOnce;
    }

    public int getLastLoggedTime() {
        return lastLoggedTime;
    }

    public void setLastLoggedTime(int lastLoggedTime) {
        this.lastLoggedTime = lastLoggedTime;
    }

    public String getVerifyTesting() {
        return verifyTesting;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setIsDownloadType(int isDownloadType) {
        this.downloadType = isDownloadType;
    }

    /**
     * Private static settings block; the item's getters interpret its values and supply fallbacks
     * when it is absent.
     */
    private static class AdSettings implements Serializable {
        private static final long serialVersionUID = 1L;

        //是否全屏点击
        private String click_type;

        /**
         * Both close times start at -1, the same value the item getters return when settings is
         * null.
         */
        private int show_close_at = -1;

        private int hide_close_at = -1;

        /**
         * Has no setter; isSoundEnable compares it with "1", and toString leaves it out.
         */
        private String show_voice;

        //发送心跳的时间点
        private String log_time;

        public String getLog_time() {
            return log_time;
        }

        public void setLog_time(String log_time) {
            this.log_time = log_time;
        }

        public String getClick_type() {
            return click_type;
        }

        public String getShow_Voice() {
            return show_voice;
        }

        public void setClick_type(String click_type) {
            this.click_type = click_type;
        }

        public int getShow_close_at() {
            return show_close_at;
        }

        public void setShow_close_at(int show_close_at) {
            this.show_close_at = show_close_at;
        }

        public int getHide_close_at() {
            return hide_close_at;
        }

        public void setHide_close_at(int hide_close_at) {
            this.hide_close_at = hide_close_at;
        }

        @Override
        public String toString() {
            return "AdSettings{" +
                    "click_type='" + click_type + '\'' +
                    ", show_close_at=" + show_close_at +
                    ", hide_close_at=" + hide_close_at +
                    ", log_time='" + log_time + '\'' +
                    '}';
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing PlayerAdItemEntity.
     */
    public class DisplayType implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;

        private int delay;

        private int row_count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getRow_count() {
            return row_count;
        }

        public void setRow_count(int row_count) {
            this.row_count = row_count;
        }

        @Override
        public String toString() {
            return "DisplayType{" +
                    "name='" + name + '\'' +
                    ", delay=" + delay +
                    ", row_count=" + row_count +
                    '}';
        }
    }

    /**
     * Requires display_type and its name to be non-null; true only for the exact name "video" with
     * a non-empty video_url.
     */
    public boolean materialIsVideo() {
        // 视频
        return  getDisplay_type().getName().equals("video") && !TextUtils.isEmpty(video_url);
    }
    /**
     * Same rule as materialIsVideo, using the name "image" and image_url.
     */
    public boolean materialIsImage() {
        // 图片
        return  getDisplay_type().getName().equals("image") && !TextUtils.isEmpty(image_url);
    }

    public boolean hasView() {
        return hasView;
    }

    public void setHasView(boolean hasView) {
        this.hasView = hasView;
    }

    /**
     * Reads the duration field directly, so logging never triggers getDuration's defaults. It
     * leaves out target_addition1, verifyTesting, skipAdTime, downloadType, proportion and
     * hasView.
     */
    @Override
    public String toString() {
        return "PlayerAdItemEntity{" +
                "emc_type='" + emc_type + '\'' +
                ", display_type=" + display_type +
                ", target='" + target + '\'' +
                ", target_addition=" + target_addition +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", image_url='" + image_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", id='" + id + '\'' +
                ", detail_url='" + detail_url + '\'' +
                ", settings=" + settings +
                ", cp='" + cp + '\'' +
                ", isOffline=" + isOffline +
                ", isCachedMaterial=" + isCachedMaterial +
                ", playProgress=" + playProgress +
                ", isShowCoverOnce = " + isCoverShowOnce +
                ", isStartOnce " + isStartOnce +
                ", lastLoggedTime " + lastLoggedTime +
                ", buttonName " + buttonName +
                '}';
    }

}
