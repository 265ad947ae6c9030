package com.pritenor.video.core.feature.comment1.interfaces;

import android.view.View;

import com.pritenor.video.core.feature.comment1.entity.CommentEntity;

/**
 * Calls from the comment view to its presenter. Sub-comment calls pass the item position along
 * with the parent comment. Only clickSendCommentButton returns a result.
 */
public interface ICommentUIBehavior {
    /**
     * 获取评论列表
     */
    void getCommentList();

    /**
     * 获取更多评论列表
     */
    void getMoreCommentList();

    /**
     * 获取子评论列表（当前展开+）
     * @param position item位置
     * @param item 父评论
     */
    void getSubCommentList(int position, CommentEntity item);

    /**
     * 获取更多子评论列表（点击更多）
     */
    void getSubMoreCommentList(int position, CommentEntity item);

    /**
     * 关闭评论列表（当前展开的-）
     * @param position item位置
     * @param item 父评论
     */
    void closeSubCommentList(int position, CommentEntity item);

    /**
     * 点击评论
     */
    void clickComment(CommentEntity parentComment);

    /**
     * 长按评论
     */
    void longClickComment(View view, int x, int y, CommentEntity item);

    /**
     * 点赞
     */
    void like(boolean praise, int position, CommentEntity item);

    /**
     * 点击头像
     */
    void clickAvatar(String userId, String userName);

    /**
     * 点击名字
     */
    void clickName(String userId, String userName);

    /**
     * 点击评论输入框
     */
    void clickCommentEdit();

    /**
     * 点击发送按钮
     */
    boolean clickSendCommentButton(String content);

    /**
     * 点击表情按钮
     */
    void clickEmojiButton();

    /**
     * 接收软键盘输入的文字
     */
    void receiveSoftKeyboardInputText(String inputText);

    /**
     * 显示表情键盘(可用于键盘表情切换)
     * @param isShow 是否显示
     */
    void showEmojiLayout(boolean isShow);
}
