/*
 * Builds the feedback request body. getPostBody fills message, type, contact and ref, stamps the
 * current time and a nonce, and derives sign from those two values. The chainable setters add
 * optional error and source details.
 */
package com.pritenor.video.core.entity;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.NetParaUtils;

public class UserFeedbackPostEntity {

    public static final class PostBody {
        @SerializedName("message")
        public String message = "";

        @SerializedName("sign")
        public String sign = "";

        @SerializedName("type")
        public String type = "";

        @SerializedName("contact")
        public String contact;

        /**
         * The remaining fields are package-private and start at "" (videoType at -1), so outside
         * this package they change only through the setters, each of which returns this for
         * chaining.
         */
        @SerializedName("err_code")
        String errorCode = "";

        @SerializedName("err_extra")
        String errorExtra = "";

        @SerializedName("cp")
        String cp = "";

        @SerializedName(value = "video_type")
        int videoType = -1;

        @SerializedName(value = "ts")
        long ts;

        @SerializedName(value = "nonce")
        String nonce;

        @SerializedName(value = "ref")
        String ref;

        @SerializedName(value = "plugin_ver")
        String pluginVersion = "";

        @SerializedName(value = "chan_val")
        String ref2 = "";

        public PostBody setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public PostBody setErrorExtra(String errorExtra) {
            this.errorExtra = errorExtra;
            return this;
        }

        public PostBody setCp(String cp) {
            this.cp = cp;
            return this;
        }

        public PostBody setVideoType(int videoType) {
            this.videoType = videoType;
            return this;
        }

        public PostBody setPluginVersion(String pluginVersion) {
            this.pluginVersion = pluginVersion;
            return this;
        }

        public PostBody setRef2(String ref2) {
            this.ref2 = ref2;
            return this;
        }
    }


    public static PostBody getPostBody(String message, String type, String contact, String ref) {
        PostBody body = new PostBody();
        body.message = message;
        body.type = type;
        body.contact = contact;

        // ts and nonce are captured once so the same values go into both the signature and the
        // body fields.
        long ts = System.currentTimeMillis();
        String nonce = NetParaUtils.nonce();
        // Encodes the nonce followed by the decimal time, e.g. nonce "ab" and ts 1000 give the
        // bytes of "ab1000". URL_SAFE swaps + and / for - and _, and NO_WRAP leaves out line
        // breaks.
        body.sign = Base64.encodeToString((nonce + ts).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        body.ts = ts;
        body.nonce = nonce;
        body.ref = ref;
        return body;
    }

}
