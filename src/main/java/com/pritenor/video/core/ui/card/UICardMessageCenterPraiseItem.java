/*
 * Binds one praise (like) row of the message center and handles taps on it. onUIRefresh reads a
 * MessageEntity from the FeedRowEntity tag and shows one or two likers, the time, a label that
 * depends on the read state, the liked comment with an optional reply-to name, and the total
 * count. It then stores the entity as the root view's tag. The shared clickListener reads that tag
 * back and opens an operation dialog. From the dialog the user can open the comment detail page,
 * open the video link, or delete the message, which is reported to the listener given to
 * setEventListener.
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
import com.pritenor.video.core.ui.UIMessageCenterOperatePraiseItemDialog;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.List;

/**
 * 消息中心 点赞消息item
 */
public class UICardMessageCenterPraiseItem extends UIRecyclerBase {
    private ImageView mIvAvatar1;
    private View mLayoutAvatar2;
    private ImageView mIvAvatar2;
    private TextView mTvName;
    private TextView mTVTime;
    private TextView mTvAlphaComment;
    private TextView mTvComment;
    private TextView mTvTotalPraise;
    /**
     * This may be null; a delete then still shows its toast but tells no one.
     */
    private OnMessagePraiseEventListener eventListener;

    public UICardMessageCenterPraiseItem(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_message_center_praise, layoutId);
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setEventListener(OnMessagePraiseEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void initFindViews() {
        mIvAvatar1 = (ImageView) findViewById(R.id.v_user_avatar1);
        mLayoutAvatar2 = findViewById(R.id.layout_user_avatar2);
        mIvAvatar2 = (ImageView) findViewById(R.id.v_user_avatar2);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTVTime = (TextView) findViewById(R.id.tv_time);

        mTvAlphaComment = (TextView) findViewById(R.id.tv_alpha_comment);
        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mTvTotalPraise = (TextView) findViewById(R.id.tv_total_praise_count);
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        Object rowEntity = ((FeedRowEntity) object).getTag();
        if (null == rowEntity || !(rowEntity instanceof MessageCenterListEntity.MessageEntity)) {
            return;
        }
        MessageCenterListEntity.MessageEntity messageEntity = (MessageCenterListEntity.MessageEntity) rowEntity;

        List<MessageCenterListEntity.UserInfo> praiseUserInfoList = messageEntity.getPraiseUserInfoList();
        // The list is used without a null check. Only sizes 1 and 2 are handled, so a list of 0 or
        // 3 or more likers leaves the avatars and name from the previous binding.
        if (praiseUserInfoList.size() == 1) {
            mIvAvatar1.setVisibility(View.VISIBLE);
            mLayoutAvatar2.setVisibility(View.GONE);

            MessageCenterListEntity.UserInfo userInfo = praiseUserInfoList.get(0);
            ImgUtils.load(mIvAvatar1, userInfo.getAvatarUrl());
            // With a single liker the plain nickname is shown and the second avatar's layout is
            // hidden.
            mTvName.setText(userInfo.getNickName());
        } else if (praiseUserInfoList.size() == 2) {
            mIvAvatar1.setVisibility(View.VISIBLE);
            mLayoutAvatar2.setVisibility(View.VISIBLE);

            MessageCenterListEntity.UserInfo userInfo1 = praiseUserInfoList.get(0);
            MessageCenterListEntity.UserInfo userInfo2 = praiseUserInfoList.get(1);
            ImgUtils.load(mIvAvatar1, userInfo1.getAvatarUrl());
            ImgUtils.load(mIvAvatar2, userInfo2.getAvatarUrl());
            // The nicknames are HTML-escaped before Html.fromHtml, so a name containing "<" or "&"
            // shows literally instead of being parsed as markup. String.valueOf turns a null
            // nickname into the text "null" rather than passing null to htmlEncode.
            String praiseIncreaseCount = messageEntity.getStrPraiseIncreaseCount();
            Spanned spanned = Html.fromHtml(mContext.getString(R.string.message_praise_item_more, TextUtils.htmlEncode(String.valueOf(userInfo1.getNickName())),
                    TextUtils.htmlEncode(String.valueOf(userInfo2.getNickName())), praiseIncreaseCount));
            mTvName.setText(spanned);
        }

        mTVTime.setText(FormatUtils.getStandardDate(messageEntity.getMessageCreateTime()));
        // The label text depends on the message's read flag.
        if (messageEntity.isAlreadyRead()) {
            mTvAlphaComment.setText(R.string.message_praise_item_praised);
        } else {
            mTvAlphaComment.setText(R.string.message_praise_item_praise);
        }

        Spanned spanned;
        // The reply format is used only when getLaowangUserInfo exists and has a non-empty
        // nickname; otherwise just the comment content is shown.
        if (messageEntity.getLaowangUserInfo() != null && !TextUtils.isEmpty(messageEntity.getLaowangUserInfo().getNickName())) {
            spanned = Html.fromHtml(mContext.getString(R.string.message_praise_item_my_reply_content,
                    TextUtils.htmlEncode(messageEntity.getLaowangUserInfo().getNickName()), TextUtils.htmlEncode(String.valueOf(messageEntity.getCommentContent()))));
        } else {
            spanned = Html.fromHtml(mContext.getString(R.string.message_praise_item_my_content, TextUtils.htmlEncode(String.valueOf(messageEntity.getCommentContent()))));
        }
        mTvComment.setText(spanned);
        // Appending "" turns the int into text, so setText(CharSequence) is called rather than
        // setText(int), which would treat the count as a string resource id.
        mTvTotalPraise.setText(messageEntity.getPraiseTotalCount() + "");

        // The tag lets the single shared clickListener find this row's entity at tap time.
        vView.setTag(messageEntity);

        vView.setOnClickListener(clickListener);

    }

    /**
     * One listener instance serves every binding of this item; the entity comes from the clicked
     * view's tag, not from a captured variable.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A view that was never bound has no MessageEntity tag, so the tap is ignored.
            if (!(tag instanceof MessageCenterListEntity.MessageEntity)) {
                return;
            }
            MessageCenterListEntity.MessageEntity messageEntity = (MessageCenterListEntity.MessageEntity) tag;

            // The dialog shows the video name, and every callback below acts on the messageEntity
            // read from the tag.
            CoreDialogUtils.showOperateMessageCenterPraiseItemDialog(mContext, messageEntity.getVideoName(), new UIMessageCenterOperatePraiseItemDialog.OnEventListener() {
                // The dialog is dismissed with the key "showOperateMessageCenterCommentItem", the
                // same key onDelete uses.
                @Override
                public void onTouchOutside() {
                    //弹窗消失
                    CoreDialogUtils.dismiss(mContext, "showOperateMessageCenterCommentItem");
                }

                @Override
                public void onComment() {
                    //进入评论详情页
                    MessageCenterListEntity.CommentInfo commentInfo = messageEntity.getTargetCommentInfo();
                    // Without target comment info no detail page opens, and the dialog is left as
                    // it is.
                    if (commentInfo == null) {
                        return;
                    }
                    // The message's comment info is copied field by field into a new Comment for
                    // CommentDetailActivity.createIntent. The vid comes from the message itself,
                    // not from the comment info.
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
                    // isHot is read directly as a field, unlike the other values, which come from
                    // getters.
                    comment.isHot = commentInfo.isHot;
                    mContext.startActivity(CommentDetailActivity.createIntent(mContext, comment));
                }

                // Opens the same target link as the one used by the notification card.
                @Override
                public void onVideo() {
                    //进入视频详情页
                    CUtils.getInstance().openLink(mContext, messageEntity.getTarget(),
                            messageEntity.getTargetAddition(), null, null, 0);
                }

                @Override
                public void onDelete() {
                    //删除此条消息
                    CoreDialogUtils.dismiss(mContext, "showOperateMessageCenterCommentItem");

                    // The success toast is shown before the listener check, so it appears even
                    // when no listener is set.
                    ToastUtils.getInstance().showToast(R.string.toast_operate_message_delete_success);

                    if (eventListener == null) {
                        return;
                    }
                    // The position is looked up when delete is chosen, not captured when the row
                    // was bound.
                    eventListener.onDelete(getAdapterPosition(), messageEntity);
                }
            });
        }
    };

    /**
     * Lets the owner of the list remove a deleted praise message from its data.
     */
    public interface OnMessagePraiseEventListener {
        /**
         * 删除通知消息
         *
         * @param position 条目位置
         * @param messageEntity 被删除的消息
         */
        void onDelete(int position, MessageCenterListEntity.MessageEntity messageEntity);
    }
}
