/*
 * Gson maps a subscribed-author page response onto this class by its SerializedName keys: a paging
 * flag, an isNew flag, a total count and a list of author entries, next to the result and message
 * that ResponseEntity carries. PMySubscribedAuthorList is the reader shown here. It copies the
 * result, message and hasMore, then turns each MySubscribedItem into one card. The total and both
 * isNew flags are kept here but are not copied by that converter.
 */
package com.pritenor.video.core.feature.subscribe.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MySubscribedRowEntity extends ResponseEntity implements Serializable {

    /**
     * PMySubscribedAuthorList copies this value into SubscribeAuthorFeedEntity.setHasMore. That is
     * the only paging signal the subscribed-list feed gets.
     */
    @SerializedName("hasMore")
    private boolean hasMore;
    @SerializedName("isNew")
    private boolean isNew;
    @SerializedName("total")
    private int total;
    /**
     * Stays null when the key is absent, so callers check it with EntityUtils.isNotEmpty before
     * they iterate.
     */
    @SerializedName("authorList")
    private List<MySubscribedItem> authorList;


    public void setAuthorList(List<MySubscribedItem> authorList) {
        this.authorList = authorList;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Gson fills isNew straight from the "isNew" key. This accessor's name plays no part in that
     * mapping.
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isNew() {
        return isNew;
    }


    public int getTotal() {
        return total;
    }


    public List<MySubscribedItem> getAuthorList() {
        return authorList;
    }

    /**
     * One author entry. JSON keys are renamed onto fields here, for example "avatar" becomes
     * authorIcon and "description" is later used as a card subtitle.
     */
    public class MySubscribedItem implements Serializable {

        @SerializedName("author_id")
        private String authorId;
        @SerializedName("author_name")
        private String authorName;
        @SerializedName("avatar")
        private String authorIcon;
        @SerializedName("description")
        private String description;
        @SerializedName("follow")
        private boolean follow;
        @SerializedName("isNew")
        private boolean isNew;
        @SerializedName("author_type")
        private int authorType;

        @SerializedName("offset")
        private String offset;
        @SerializedName("target")
        private String target;
        /**
         * Gson can leave a JSON null in this field, so reads should go through getTargetAddition
         * rather than the field.
         */
        @SerializedName("target_addition")
        private List<String> targetAddition = Collections.emptyList();


        public String getAuthorId() {
            return authorId;
        }

        public String getAuthorName() {
            return authorName;
        }

        public int getAuthorType() {
            return authorType;
        }

        public String getAuthorIcon() {
            return authorIcon;
        }

        public String getDescription() {
            return description;
        }

        public boolean isFollow() {
            return follow;
        }

        public boolean isNew() {
            return isNew;
        }

        public String getOffset() {
            return offset;
        }

        public String getTarget() {
            return target;
        }

        public List<String> getTargetAddition() {
            // Falls back to an empty list when the field is null, so the converter can pass the
            // result to TinyCardEntity without a null check.
            return targetAddition != null ? targetAddition : Collections.<String>emptyList();
        }
    }

}
