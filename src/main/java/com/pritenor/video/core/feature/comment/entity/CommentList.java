/*
 * Gson response envelope for one page of comments; paging values, totals, hot comments and the ban
 * flag all sit in the nested Data object under "data".
 */
package com.pritenor.video.core.feature.comment.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

public class CommentList extends ResponseEntity {
    @SerializedName("data")
    public Data data;

    public static final class Data {
        @SerializedName("page_no")
        public int index;
        /**
         * Maps "page_size", so it holds the size of a page, not a count of pages.
         */
        @SerializedName("page_size")
        public int pageCount;
        @SerializedName("has_more")
        public boolean hasMore;
        @SerializedName("all_comment_num")
        public int allCommentNum;
        @SerializedName("page_data")
        public List<Comment> commentList;
        @SerializedName("hot_comment")
        public List<Comment> hotCommentList;
        @SerializedName("ban_comment")
        public boolean isBanComment;
    }
}
