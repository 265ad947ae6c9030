/*
 * Gson model for a login response: the session details are read from the JSON field "data" of a
 * response that extends ResponseEntity.
 */
package com.pritenor.video.common.account.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.framework.entity.BaseEntity;

public class LoginInfo extends ResponseEntity {

    /**
     * Session payload read from that data object; the JSON key token fills token while app_token
     * fills session, so the two values stay in separate fields.
     */
    public static class SessionInfo extends BaseEntity {
        @SerializedName("uid")
        public String uid;
        @SerializedName("nick_name")
        public String nickName;
        @SerializedName("avatal_url")
        public String headerUrl;
        @SerializedName("token")
        public String token;
        @SerializedName("app_token")
        public String session;

    }

    @SerializedName("data")
    public SessionInfo userInfo;
}
