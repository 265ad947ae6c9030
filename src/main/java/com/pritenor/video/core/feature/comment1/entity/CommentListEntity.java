/*
 * Flat page of comments that uses the same keys as CommentList.Data but maps them directly on the
 * ResponseEntity, so no "data" wrapper is read.
 */
package com.pritenor.video.core.feature.comment1.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

public class CommentListEntity extends ResponseEntity {
    @SerializedName("page_no")
    public int index;
    @SerializedName("page_size")
    public int pageCount;
    @SerializedName("has_more")
    public boolean hasMore;
    @SerializedName("all_comment_num")
    public int allCommentNum;
    @SerializedName("page_data")
    public List<CommentEntity> commentList;
    @SerializedName("hot_comment")
    public List<CommentEntity> hotCommentList;
    @SerializedName("ban_comment")
    public boolean isBanComment;
}
