/*
 * Gson model for a user list response whose data object carries a JSON array named list, mapped
 * onto UserInfo entries.
 */
package com.pritenor.video.common.account.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户信息数据结构
 */
public class XiaomiUserResponse {
    public static final class Data {
        @SerializedName("list")
        public List<UserInfo> xiaomiUserInfoList;
    }

    public XiaomiUserResponse.Data data;
}
