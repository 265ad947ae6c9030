package com.midavia.apps.boss.account.oauth;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login replies (/user/login and /user/login2): err_code 200 means success,
 * and the rest describes the signed-in user.
 */
public class AccountServiceResponse {
    private int err_code;
    private String channel;
    private String id;
    @SerializedName("nick_name")
    private String nickName;
    private String icon;
    private String gender;
    @SerializedName("service_token")
    private String serviceToken;

    public int getErr_code() {
        return err_code;
    }

    public String getChannel() {
        return channel;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getGender() {
        return gender;
    }

    public String getServiceToken() {
        return serviceToken;
    }
}
