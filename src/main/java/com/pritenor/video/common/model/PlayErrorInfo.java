/*
 * Describes a playback error: whether the server crashed, a warning text, a target, and a
 * comma-separated list of banned retry keys. canRetry checks an error type and code against that
 * list.
 */
package com.pritenor.video.common.model;

import com.pritenor.video.framework.utils.TxtUtils;

import java.io.Serializable;

/**
 * 视频播放错误
 */
public class PlayErrorInfo implements Serializable {
    // 禁止重试的错误码 格式 errortype_errorcode
    private String banRetryCodes;
    private boolean isServerCrash;
    private String warnInfo;
    private String target;

    public PlayErrorInfo(String banRetryCodes,boolean isServerCrash,String warnInfo,String target){
        this.banRetryCodes = banRetryCodes;
        this.isServerCrash = isServerCrash;
        this.warnInfo = warnInfo;
        this.target = target;
    }

    public String getBanRetryCodes() {
        return banRetryCodes;
    }

    public void setBanRetryCodes(String banRetryCodes) {
        this.banRetryCodes = banRetryCodes;
    }

    public boolean isServerCrash() {
        return isServerCrash;
    }

    public void setServerCrash(boolean serverCrash) {
        isServerCrash = serverCrash;
    }

    public String getWarnInfo() {
        return warnInfo;
    }

    public void setWarnInfo(String warnInfo) {
        this.warnInfo = warnInfo;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Builds the key type_code and returns false only when it exactly matches one list entry. For
     * example, with banRetryCodes "3_404,5_1", canRetry(3, 404) forms "3_404" and returns false,
     * while canRetry(3, 500) returns true. Entries are not trimmed, so a space after a comma keeps
     * that entry from matching.
     */
    public boolean canRetry(int type,int code) {
        if (TxtUtils.isEmpty(banRetryCodes)) {
            return true;
        }
        String[] banCodes = banRetryCodes.split(",");
        // A list made only of commas, such as ",,", splits into zero elements, so nothing is
        // banned.
        if (banCodes.length <= 0) {
            return true;
        }
        String tmp = type+"_"+code;
        for (String s : banCodes) {
            if (tmp.equals(s)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "PlayErrorInfo{" +
                "banRetryCodes='" + banRetryCodes + '\'' +
                ", isServerCrash=" + isServerCrash +
                ", warnInfo='" + warnInfo + '\'' +
                ", target='" + target + '\'' +
                '}';
    }
}
