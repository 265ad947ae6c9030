/*
 * Stores one openid and access token per platform type in an insertion-ordered map. add writes an
 * entry, and the two getters read its fields back, returning null when the type is null, empty or
 * was never added.
 */
package com.pritenor.videoplayer.engine.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第三方认证信息。
 */
public final class AccountAuthInfo {
    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_ACCESS_TOKEN = "access_token";

    /**
     * Keyed by platform type; adding the same type again replaces the earlier openid and token
     * pair.
     */
    private Map<String, Auth> mCPAuthInfo = new LinkedHashMap<>();

    private static final class Auth {
        public String mOpenId;
        public String mAccessToken;

        Auth(String openId, String accessToken) {
            mOpenId = openId;
            mAccessToken = accessToken;
        }
    }

    /**
     * 添加认证信息。
     *
     * @param cpType      平台类型。
     * @param openId      授权id。
     * @param accessToken 授权token。
     */
    public void add(String cpType, String openId, String accessToken) {
        mCPAuthInfo.put(cpType, new Auth(openId, accessToken));
    }

    /**
     * 获取指定平台的openid。
     *
     * @param cpType 平台类型。
     * @return openid
     */
    public String getOpenId(String cpType) {
        // Because of the empty check, a pair added under a null or empty type is never returned by
        // either getter.
        if (!TextUtils.isEmpty(cpType) && mCPAuthInfo.containsKey(cpType)) {
            return mCPAuthInfo.get(cpType).mOpenId;
        }
        return null;
    }

    /**
     * 获取指定平台的授权token。
     *
     * @param cpType 平台类型。
     * @return access token。
     */
    public String getAccessToken(String cpType) {
        if (!TextUtils.isEmpty(cpType) && mCPAuthInfo.containsKey(cpType)) {
            return mCPAuthInfo.get(cpType).mAccessToken;
        }
        return null;
    }
}
