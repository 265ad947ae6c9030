/*
 * Extends CommentEntity to request replies: clickType, default TYPE_GET_SUB_COMMENT, chooses a
 * first or a further sub-comment request, and the parent and the loaded list are kept with it.
 */
package com.pritenor.video.core.feature.comment1.entity;

public class MoreEntity extends CommentEntity {
    public static final int TYPE_GET_SUB_COMMENT = 1;
    public static final int TYPE_GET_SUB_COMMENT_MORE = 2;
    /**
     * 点击类型，标识请求哪些子评论
     */
    public int clickType = TYPE_GET_SUB_COMMENT;

    /**
     * 父评论实体
     */
    public CommentEntity parentCommentEntity;

    /**
     * 子评论列表
     */
    public CommentListEntity commentListEntity;
}
