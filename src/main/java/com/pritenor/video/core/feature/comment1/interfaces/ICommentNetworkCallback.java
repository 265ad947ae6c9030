package com.pritenor.video.core.feature.comment1.interfaces;

import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;

/**
 * Each ICommentNetworkModel request has a matching Completed or Failed method here. Like, send and
 * delete failures carry a status code and the affected comment. Reply list failures carry the
 * parent comment; other list failures carry nothing. When delivered through
 * CommentNetworkModelImplBase, calls arrive only while this callback is still reachable.
 */
public interface ICommentNetworkCallback {
    /**
     * 点赞成功的回调
     */
    void likeCompleted(boolean isPraise, CommentEntity item);

    /**
     * 点赞失败的回调
     * @param statusCode 错误码
     */
    void likeFailed(boolean isPraise, CommentEntity item, int statusCode);

    /**
     * 获取评论列表成功
     */
    void getCommentListCompleted(CommentListEntity commentList);

    /**
     * 获取评论列表失败
     */
    void getCommentListFailed();

    /**
     * 获取更多评论列表成功
     */
    void getMoreCommentListCompleted(CommentListEntity commentList);

    /**
     * 获取更多评论列表失败
     */
    void getMoreCommentListFailed();

    /**
     * 获取子评论列表成功
     * @param parentItem 父评论
     */
    void getSubCommentListCompleted(CommentEntity parentItem, CommentListEntity commentListEntity);

    /**
     * 获取子评论列表失败
     * @param parentItem 父评论
     */
    void getSubCommentListFailed(CommentEntity parentItem);

    /**
     * 获取更多子评论列表成功
     * @param parentItem 父评论
     */
    void getSubMoreCommentListCompleted(CommentEntity parentItem, CommentListEntity commentListEntity);

    /**
     * 获取更多子评论列表失败
     * @param parentItem 父评论
     */
    void getSubMoreCommentListFailed(CommentEntity parentItem);

    /**
     * 发布评论成功
     */
    void sendCommentCompleted(CommentEntity commentResult);

    /**
     * 发布评论失败
     * @param uncompletedComment 未完成的评论
     * @param statusCode 错误码
     */
    void sendCommentFailed(CommentEntity uncompletedComment, int statusCode);

    /**
     * 删除评论成功
     * @param item 删除的评论对象
     */
    void deleteCommentCompleted(CommentEntity item);

    /**
     * 删除评论失败
     * @param item 删除的评论对象
     * @param statusCode 错误码
     */
    void deleteCommentFailed(CommentEntity item, int statusCode);
}
