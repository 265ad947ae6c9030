/*
 * Carries local push settings that Gson parses from snake_case JSON keys into private fields, with
 * one plain getter and setter per field. Fields whose keys are missing from the JSON keep their
 * Java defaults of 0 or false.
 */
package com.pritenor.video.core.entity.localpush;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigEntity implements Serializable {

    /**
     * Two frequency values are kept separately, frequency_time and frequency_time_after_close.
     * Nothing in this class chooses between them, so callers decide which one applies.
     */
    @SerializedName(value = "frequency_time")
    private int frequencyTime;

    @SerializedName(value = "frequency_time_after_close")
    private int frequencyTimeAfterClose;

    @SerializedName(value = "interval_time")
    private int intervalTime;

    /**
     * The two max counts are plain ints with no bounds check, so a zero or negative value from the
     * server is stored as given.
     */
    @SerializedName(value = "max_native_notice_num")
    private int maxNativeNoticeNum;

    @SerializedName(value = "max_up_2_top_num")
    private int maxUp2TopNum;

    @SerializedName(value = "show_close_button")
    private boolean showCloseButton;

    public int getFrequencyTime() {
        return frequencyTime;
    }

    public void setFrequencyTime(int frequencyTime) {
        this.frequencyTime = frequencyTime;
    }

    public int getFrequencyTimeAfterClose() {
        return frequencyTimeAfterClose;
    }

    public void setFrequencyTimeAfterClose(int frequencyTimeAfterClose) {
        this.frequencyTimeAfterClose = frequencyTimeAfterClose;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getMaxNativeNoticeNum() {
        return maxNativeNoticeNum;
    }

    public void setMaxNativeNoticeNum(int maxNativeNoticeNum) {
        this.maxNativeNoticeNum = maxNativeNoticeNum;
    }

    public int getMaxUp2TopNum() {
        return maxUp2TopNum;
    }

    public void setMaxUp2TopNum(int maxUp2TopNum) {
        this.maxUp2TopNum = maxUp2TopNum;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }
}
