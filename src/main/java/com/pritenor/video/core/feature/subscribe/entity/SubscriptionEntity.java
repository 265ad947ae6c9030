package com.pritenor.video.core.feature.subscribe.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;

/**
 * Answer of ucenter/do_follow (the result envelope only); SubscriptionRequest is one author in
 * the request body.
 */
public class SubscriptionEntity extends ResponseEntity implements Serializable {

    public static class SubscriptionRequest implements Serializable {
        /**
         * 1 for a short video author, 2 for a small video author.
         */
        @SerializedName("author_type")
        private int authorType;
        @SerializedName("author_id")
        private String authorId;

        public SubscriptionRequest(int authorType, String authorId) {
            this.authorType = authorType;
            this.authorId = authorId;
        }

        public String getAuthorId() {
            return authorId;
        }
    }
}
