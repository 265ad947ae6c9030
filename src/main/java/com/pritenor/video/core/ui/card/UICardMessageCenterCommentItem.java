/*
 * Message-center row for a reply to the user. It reads a MessageEntity from a FeedRowEntity's tag
 * and shows the replier's avatar, name, time and text, plus the user's own comment. A tap opens an
 * operate dialog through CoreDialogUtils, and its callbacks close the dialog, open the target
 * comment's detail page, open the video link, or report a delete. Delete reaches the outside only
 * through the optional OnMessageCommentEventListener, which receives the row's adapter position.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.core.feature.comment.CommentDetailActivity;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.ui.UIMessageCenterOperateCommentItemDialog;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.ToastUtils;

/**
 * <br/>类描述:消息中心回复信息条目
 */
public class UICardMessageCenterCommentItem extends UIRecyclerBase {

    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvAlphaComment;
    private TextView mTvBetaComment;

    /**
     * Optional listener. When it is null, a delete still closes the dialog and shows the success
     * toast.
     */
    private OnMessageCommentEventListener eventListener;

    public interface OnMessageCommentEventListener {
        /**
         * 删除消息
         *
         * @param position 位置
         * @param entity   消息实体
         */
        void onDelete(int position, MessageCenterListEntity.MessageEntity entity);
    }

    public UICardMessageCenterCommentItem(Context mContext, ViewGroup vGroup, int resourceId) {
        super(mContext, vGroup, R.layout.ui_card_message_center_comment, resourceId);
    }

    public void setEventListener(OnMessageCommentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void initFindViews() {
        mIvAvatar = (ImageView) findViewById(R.id.v_user_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvAlphaComment = (TextView) findViewById(R.id.tv_alpha_comment);
        mTvBetaComment = (TextView) findViewById(R.id.tv_beta_comment);
    }

    @Override
    public void onUIRefresh(String action, int resourceId, Object value) {
        // The value must be a non-null FeedRowEntity whatever the action is. Any other type makes
        // this cast throw.
        FeedRowEntity feedRowEntity = (FeedRowEntity) value;
        Object valueTag = feedRowEntity.getTag();
        // Rows with another tag are left unchanged and keep any earlier text and click listener.
        if (valueTag == null || !(valueTag instanceof MessageCenterListEntity.MessageEntity)) {
            return;
        }
        MessageCenterListEntity.MessageEntity messageEntity = (MessageCenterListEntity.MessageEntity) valueTag;
        // Used without a null check, so every message needs comment user info.
        MessageCenterListEntity.UserInfo userInfo = messageEntity.getCommentUserInfo();
        // 头像
        ImgUtils.load(mIvAvatar, userInfo.getAvatarUrl());
        // 昵称
        mTvName.setText(Html.fromHtml(mContext.getString(R.string.message_comment_item_reply, TextUtils.htmlEncode(String.valueOf(userInfo.getNickName())))));
        // 消息时间
        mTvTime.setText(FormatUtils.getStandardDate(messageEntity.getMessageCreateTime()));
        // 评论我的内容
        mTvAlphaComment.setText(messageEntity.getReplyCommentContent());
        // 我的回复
        Spanned betaContent;
        // User text is HTML-escaped before it goes into the HTML templates, so a name such as a<b
        // renders literally. String.valueOf turns a null content into the text "null". The first
        // template is used when the other user's info has a nickname; otherwise a template with
        // only the content is used.
        if (messageEntity.getLaowangUserInfo() != null && !TextUtils.isEmpty(messageEntity.getLaowangUserInfo().getNickName())) {
            betaContent = Html.fromHtml(mContext.getString(R.string.message_comment_item_my_reply_content,
                    TextUtils.htmlEncode(messageEntity.getLaowangUserInfo().getNickName()), TextUtils.htmlEncode(String.valueOf(messageEntity.getCommentContent()))));
        } else {
            betaContent = Html.fromHtml(mContext.getString(R.string.message_comment_item_my_content, TextUtils.htmlEncode(String.valueOf(messageEntity.getCommentContent()))));
        }
        mTvBetaComment.setText(betaContent);
        // 设置条目点击事件
        vView.setTag(messageEntity);
        // The tag carries the message to the shared click listener, so one listener serves every
        // bound row.
        vView.setOnClickListener(clickListener);
    }

    /**
     * Does nothing unless the tapped view is tagged with a MessageEntity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object view = v.getTag();
            if (!(view instanceof MessageCenterListEntity.MessageEntity)) {
                return;
            }
            final MessageCenterListEntity.MessageEntity messageEntity = (MessageCenterListEntity.MessageEntity) view;
            // Describes the reply being answered: the reply comment's id, the video id, and the
            // replier's name, uid and VIP level.
            Comment comment = new Comment();
            comment.id = messageEntity.getReplyCommentId();
            comment.vid = messageEntity.getVid();
            comment.userName = messageEntity.getCommentUserInfo().getNickName();
            comment.uid = messageEntity.getCommentUserInfo().getUid();
            comment.vipLevel = messageEntity.getCommentUserInfo().getVipLevel();
            // Every callback captures this row's message, so its actions apply to the tapped item
            // even though the listener is shared.
            CoreDialogUtils.showOperateMessageCenterCommentItemDialog(mContext, messageEntity.getVideoName(), comment, new UIMessageCenterOperateCommentItemDialog.OnEventListener() {
                @Override
                public void onTouchOutside() {
                    // Each dismissing callback uses this same tag string to close the dialog.
                    String tag = "showOperateMessageCenterCommentItem";
                    CoreDialogUtils.dismiss(mContext, tag);
                }

                @Override
                public void onReplySuccess() {
                    CoreDialogUtils.dismiss(mContext, "showOperateMessageCenterCommentItem");
                }

                @Override
                public void onComment() {
                    // Builds the full target comment for the detail page. When the target info is
                    // missing, it returns silently and leaves the dialog open.
                    MessageCenterListEntity.CommentInfo commentInfo = messageEntity.getTargetCommentInfo();
                    if (commentInfo == null) {
                        return;
                    }
                    Comment comment = new Comment();
                    comment.id = commentInfo.getId();
                    comment.vid = messageEntity.getVid();
                    comment.uid = commentInfo.getUid();
                    comment.userName = commentInfo.getUserName();
                    comment.userAvatar = commentInfo.getUserAvatar();
                    comment.praiseNum = commentInfo.getPraiseNum();
                    comment.subNum = commentInfo.getSubNum();
                    comment.commemtMilis = commentInfo.getCommemtMilis();
                    comment.content = commentInfo.getContent();
                    comment.isPraised = commentInfo.isPraised();
                    comment.isHot = commentInfo.isHot;
                    mContext.startActivity(CommentDetailActivity.createIntent(mContext, comment));
                }

                @Override
                public void onVideo() {
                    // Opens the message's target together with its extra target data, as eClick
                    // does for cards.
                    CUtils.getInstance().openLink(mContext, messageEntity.getTarget(),
                            messageEntity.getTargetAddition(), null, null, 0);
                }

                @Override
                public void onDelete() {
                    // The toast is shown before the listener check. The position is read when the
                    // delete happens, not when the row was bound.
                    CoreDialogUtils.dismiss(mContext, "showOperateMessageCenterCommentItem");
                    ToastUtils.getInstance().showToast(R.string.toast_operate_message_delete_success);
                    if (eventListener == null) {
                        return;
                    }
                    eventListener.onDelete(getAdapterPosition(), messageEntity);
                }
            });
        }
    };
}
