/*
 * Holds integer switches read by Gson from the server, with typed accessors. Most flags default to
 * 0, while mobileNotiOpen starts at 1 so it stays on when its key is missing. Two flags,
 * nativeNoticeForceOpen and pushForceOpen, are exposed as booleans and stored back as 1 or 0.
 * Several accessors have names that differ from their field or key, so match each one by its key.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;

public class SwitchTabEntity extends ResponseEntity implements Serializable {

    @SerializedName("ab_gs_open")
    private int abGsOpen;

    /**
     * Defaults to 1, the only switch here that is on when its key is absent.
     */
    @SerializedName("ab_mobile_noti")
    private int mobileNotiOpen = 1;

    /**
     * Read and written through getAbVideoSizeOpen and setAbVideoSizeOpen, whose names do not match
     * this field.
     */
    @SerializedName("ab_dc_open")
    private int abDataConsumeOpen;

    /**
     * Filled from "search_find_page_style"; it has a getter but no setter.
     */
    @SerializedName("search_find_page_style")
    private int abNsOpen = 0;

    @SerializedName("eng_mode")
    private int engineImeiOpen;

    @SerializedName("ab_short_entity_sty")
    private int shortVideoDetailStyleAbTest;
    @SerializedName("ab_long_entity_sty")
    private int longVideoDetailStyleAbTest;

    @SerializedName("show_banner_mask")
    private int showBannerMask = 0;

    /**
     * Filled from "show_new_entity" and read through getLongVideoRankAbtest.
     */
    @SerializedName("show_new_entity")
    private int longVideoRankAbtest;

    @SerializedName("native_notice_force_open")
    private int nativeNoticeForceOpen;

    @SerializedName("push_force_open")
    private int pushForceOpen;

    @SerializedName("show_keyboard")
    private int showKeyboard;

    public int getShowKeyboard() {
        return showKeyboard;
    }

    public void setShowKeyboard(int showKeyboard) {
        this.showKeyboard = showKeyboard;
    }

    public int getAbGsOpen() {
        return abGsOpen;
    }

    public void setAbGsOpen(int abGsOpen) {
        this.abGsOpen = abGsOpen;
    }

    public void setMobileNotiOpen(int mobileNotiOpen) {
        this.mobileNotiOpen = mobileNotiOpen;
    }

    public int getMobileNotiOpen() {
        return mobileNotiOpen;
    }

    public int getAbVideoSizeOpen() {
        return abDataConsumeOpen;
    }

    public void setAbVideoSizeOpen(int abDataConsumeOpen) {
        this.abDataConsumeOpen = abDataConsumeOpen;
    }

    public int getAbNsOpen() {
        return abNsOpen;
    }

    public int getEngineImeiOpen() {
        return engineImeiOpen;
    }

    public void setEngineImeiOpen(int engineImeiOpen) {
        this.engineImeiOpen = engineImeiOpen;
    }

    public int getShortVideoDetailStyleAbTest() {
        return shortVideoDetailStyleAbTest;
    }

    public void setShortVideoDetailStyleAbTest(int shortVideoDetailStyleAbTest) {
        this.shortVideoDetailStyleAbTest = shortVideoDetailStyleAbTest;
    }

    public int getLongVideoDetailStyleAbTest() {
        return longVideoDetailStyleAbTest;
    }

    public void setLongVideoDetailStyleAbTest(int longVideoDetailStyleAbTest) {
        this.longVideoDetailStyleAbTest = longVideoDetailStyleAbTest;
    }

    public int getShowBannerMask() {
        return showBannerMask;
    }

    public void setShowBannerMask(int showBannerMask) {
        this.showBannerMask = showBannerMask;
    }

    public int getLongVideoRankAbtest() {
        return longVideoRankAbtest;
    }

    public void setLongVideoRankAbtest(int longVideoRankAbtest) {
        this.longVideoRankAbtest = longVideoRankAbtest;
    }

    /**
     * True only for exactly 1; a server value of 2 or -1 reads as false.
     */
    public boolean isNativeNoticeForceOpen() {
        return nativeNoticeForceOpen == 1;
    }

    /**
     * Writes 1 or 0, so a value set here reads back unchanged through isNativeNoticeForceOpen.
     */
    public void setNativeNoticeForceOpen(boolean nativeNoticeForceOpen) {
        this.nativeNoticeForceOpen = nativeNoticeForceOpen ? 1 : 0;
    }

    /**
     * Follows the same rule as the native-notice flag: only 1 is true.
     */
    public boolean isPushForceOpen() {
        return pushForceOpen == 1;
    }

    /**
     * Stores 1 for true and 0 for false.
     */
    public void setPushForceOpen(boolean pushForceOpen) {
        this.pushForceOpen = pushForceOpen ? 1 : 0;
    }
}
