/*
 * A data holder for one local-push notification card. Gson fills the server fields by their
 * SerializedName keys, and the md5Id, showNum and clicked fields carry state kept on the device
 * through their setters. Title, target and md5Id also have setters, so a caller can rewrite them;
 * the other server fields have getters only. Being Serializable, a card can be stored or put in an
 * Intent together with that state.
 */
package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A local-push notification card from the server, with the state kept on the device while it is
 * shown (md5Id identifies its content, showNum counts its showings, clicked once opened).
 */
public class LocalNotificationEntity implements Serializable {
    @SerializedName("push_id")
    private String pushId;
    private String title;
    @SerializedName("top_title")
    private String topTitle;
    @SerializedName("lock_sub_title")
    private String lockSubTitle;
    @SerializedName("image_url")
    private String imageUrl;
    private String target;
    @SerializedName("video_id")
    private String videoId;
    private String duration;
    @SerializedName("play_count")
    private String playCount;
    @SerializedName("card_style")
    private String cardStyle;
    @SerializedName("btn_style")
    private String btnStyle;
    /**
     * Null when the JSON has no btn_config.
     */
    @SerializedName("btn_config")
    private List<BtnConfigEntity> btnConfig;
    /**
     * Boxed, so it stays null when the JSON has no timestamp, instead of becoming 0.
     */
    private Long timestamp;
    /**
     * Filled from md5_id, and can be replaced through setMd5Id.
     */
    @SerializedName("md5_id")
    private String md5Id;
    /**
     * Starts at 0 unless the JSON carries showNum, the field's own name, since it has no
     * SerializedName.
     */
    private int showNum;
    /**
     * False on a freshly parsed card unless the JSON carries clicked.
     */
    private boolean clicked;
    /**
     * Whether the notification shows its close button, from the local-push config.
     */
    public boolean showCloseButton;

    public String getPushId() {
        return pushId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public String getLockSubTitle() {
        return lockSubTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getCardStyle() {
        return cardStyle;
    }

    public String getBtnStyle() {
        return btnStyle;
    }

    public List<BtnConfigEntity> getBtnConfig() {
        return btnConfig;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getMd5Id() {
        return md5Id;
    }

    public void setMd5Id(String md5Id) {
        this.md5Id = md5Id;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
