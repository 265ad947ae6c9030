package com.pritenor.video.feature.smallvideo.network;

import com.google.gson.annotations.SerializedName;

/**
 * The payload of a small-video answer that carries its own status: ret 0 is success, msg tells why
 * not.
 */
public class SmallVideoContentEntity {

    @SerializedName("ret")
    private int ret;

    @SerializedName("msg")
    private String msg;

    public boolean isSuccess() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
