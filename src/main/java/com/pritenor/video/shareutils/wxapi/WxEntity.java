package com.pritenor.video.shareutils.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat answer: the sign-in result (error code, code, state) or the token and user-info
 * replies of its API.
 */
public class WxEntity {
    @SerializedName("errcode")
    private String errCode;
    private String code;
    private String state;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    private String openid;

    public WxEntity() {
    }

    /** A sign-in answer as WeChat hands it to the app's WXEntryActivity. */
    public WxEntity(String errCode, String code, String state) {
        this.errCode = errCode;
        this.code = code;
        this.state = state;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenid() {
        return openid;
    }
}
