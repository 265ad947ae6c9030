/*
 * Plain data holder for the login answer, filled from JSON by key name through the annotations on
 * each field. The outer object carries the token and a nested UserInfo, and both levels have
 * setters as well as getters, so an instance can be parsed from the server or built and filled by
 * hand. Keys missing from the JSON leave object fields null and numeric fields 0.
 */
package com.pritenor.video.feature.smallvideo.network;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the code exchange in SmallVideoApi.login: the OAuth token and the signed-in user,
 * as SmallVideoDbManager stores them.
 */
public class OAuthEntity {

    /**
     * Read from "oauth_token"; null when the answer has no such key, so callers must check it
     * before use.
     */
    @SerializedName("oauth_token")
    private String oAuthToken;

    /**
     * Nested object under "user_info"; null when the key is absent, so every UserInfo getter call
     * needs a null check first.
     */
    @SerializedName("user_info")
    private UserInfo userInfo;

    public String getoAuthToken() {
        return oAuthToken;
    }

    public void setoAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static class UserInfo {
        /**
         * Held as long, not int, so ids above the int range parse without overflow; 0 when the key
         * is missing.
         */
        @SerializedName("user_id")
        private long userId;
        /**
         * An int, unlike the long ids, so a value above the int range would not fit here.
         */
        @SerializedName("app_id")
        private int appId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("screen_name")
        private String screenName;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("email")
        private String email;
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("description")
        private String description;
        /**
         * Parsed as a plain number with no unit conversion; 0 when absent.
         */
        @SerializedName("create_time")
        private long createTime;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getScreenName() {
            return screenName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
