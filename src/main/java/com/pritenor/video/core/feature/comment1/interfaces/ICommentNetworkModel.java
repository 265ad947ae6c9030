package com.pritenor.video.core.feature.comment1.interfaces;

import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;

/**
 * Requests return nothing, and results arrive through ICommentNetworkCallback. The "more" requests
 * take the list entity already loaded, and replies take the reply target separately from the
 * uncompleted comment.
 */
public interface ICommentNetworkModel {

    /**
     * 点赞网络请求
     */
    void like(boolean isPraise, CommentEntity item);

    /**
     * 获取评论列表
     */
    void getCommentList();

    /**
     * 获取更多评论列表
     */
    void getMoreCommentList(CommentListEntity commentList);

    /**
     * 获取子评论列表
     * @param parentItem 父评论
     */
    void getSubCommentList(CommentEntity parentItem);

    /**
     * 获取更多子评论列表
     * @param parentItem 父评论
     * @param subCommentList 子评论列表
     */
    void getSubMoreCommentList(CommentEntity parentItem, CommentListEntity subCommentList);

    /**
     * 发布评论
     * @param uncompletedComment 初始化的未完成的评论
     * @param replyItem 评论项
     */
    void sendComment(CommentEntity uncompletedComment, CommentEntity replyItem);

    /**
     * 删除评论
     * @param item 删除的评论对象
     */
    void deleteComment(CommentEntity item);
}
