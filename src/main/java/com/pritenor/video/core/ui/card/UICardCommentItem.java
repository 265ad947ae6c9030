/*
 * Binds one comment row from a FeedRowEntity whose tag holds a Comment. The row shows the avatar,
 * VIP badge and name color, a reply-style name, the hot marker, content, time, reply count and
 * praise count, with each provided sub-comment shown inline. Sub-comment lines and the view-all
 * tip are built as plain TextViews and rebuilt on every bind. Taps on the row, the sub-comment
 * block and the praise count go to an OnEventListener, which must be set before binding for any of
 * these handlers to be attached.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardCommentItem extends UIRecyclerBase {

    /**
     * Name color for ordinary users; VIP users get the second constant.
     */
    private final int USER_NAME_COLOR_DEFAULT = Color.parseColor("#E6000000");
    private final int USER_NAME__COLOR_VIP = Color.parseColor("#FF7E24");

    private OnEventListener mOnEventListener;


    public UICardCommentItem(Context context, ViewGroup parent, int resLayoutId) {
        super(context, parent, R.layout.ui_card_comment_item, resLayoutId);
    }

    public ImageView vUserAvatar;
    public ImageView vVipIcon;
    public TextView vPraiseNum;
    public TextView vUserName;
    public TextView vContent;
    public TextView vTime;
    public TextView vCommentNum;////查看#条回复
    public View vHot;
    public LinearLayout vSubCommentContainer;

    public View vRoot;

    @Override
    public void initFindViews() {
        vRoot = itemView;
        vUserAvatar = (ImageView) itemView.findViewById(R.id.v_user_avatar);
        vVipIcon = (ImageView) itemView.findViewById(R.id.iv_vip_icon);
        vPraiseNum = (TextView) itemView.findViewById(R.id.v_praise_num);
        vUserName = (TextView) itemView.findViewById(R.id.v_user_name);
        vHot = itemView.findViewById(R.id.v_hot);
        vContent = (TextView) itemView.findViewById(R.id.v_content);
        vTime = (TextView) itemView.findViewById(R.id.v_time);
        vCommentNum = (TextView) itemView.findViewById(R.id.v_comment_num);
        vSubCommentContainer = (LinearLayout) itemView.findViewById(R.id.v_sub_comment_container);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    @Override
    public void onUIRefresh(String action, int flag, Object object) {
        // The action and flag are ignored. The payload must be a FeedRowEntity, and a tag that is
        // not a Comment returns before anything on the row is changed.
        FeedRowEntity listModel = (FeedRowEntity) object;
        Object entity = listModel.getTag();
        if (entity == null || !(entity instanceof Comment)) {
            return;
        }
        final Comment comment = (Comment) entity;
        ImgUtils.load(vUserAvatar, comment.userAvatar);
        vVipIcon.setVisibility(comment.isVip() ? View.VISIBLE : View.GONE);
        vUserName.setTextColor(comment.isVip() ? USER_NAME__COLOR_VIP : USER_NAME_COLOR_DEFAULT);
        // Without a reply target, the plain user name is shown. Otherwise both names are
        // HTML-escaped, placed into the comment_reply string and parsed with Html.fromHtml, so any
        // markup inside a name appears as text rather than formatting.
        vUserName.setText(TxtUtils.isEmpty(comment.toUsername) ? comment.userName :
                Html.fromHtml(mContext.getResources().getString(R.string.comment_reply,
                        TextUtils.htmlEncode(String.valueOf(comment.userName)), TextUtils.htmlEncode(comment.toUsername))));
        vHot.setVisibility(comment.isHot ? View.VISIBLE : View.GONE);
        vContent.setText(comment.content);
        vTime.setText(FormatUtils.getStandardDate(comment.commemtMilis));


        // The reply count label is shown only for a positive subNum, and that same number picks
        // the plural form.
        if (comment.subNum > 0) {
            vCommentNum.setVisibility(View.VISIBLE);
            vCommentNum.setText(mContext.getResources().getQuantityString(R.plurals.comment_sub_count, comment.subNum, comment.subNum));
        } else {
            vCommentNum.setVisibility(View.GONE);
        }

        vPraiseNum.setText(String.valueOf(comment.praiseNum));
        vPraiseNum.setSelected(comment.isPraised);
        // While a praise is in progress the count is disabled, so further taps on it are not
        // delivered.
        vPraiseNum.setEnabled(!comment.isPraising);

        setSumComments(vSubCommentContainer, comment);

        // Without a listener, binding stops here and no click handlers are attached. Each bind
        // that reaches the handlers creates new ones that capture this row's comment, replacing
        // the handlers set for the previous comment.
        if (mOnEventListener == null) return;
        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEventListener.onItemClick(comment);
            }
        });

        vSubCommentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEventListener.onSubCommentBlockClick(comment);
            }
        });

        vPraiseNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEventListener.onPraiseClick(comment);
            }
        });
    }

    private void setSumComments(LinearLayout subCommentLayout, Comment comment) {
        // Clearing first keeps a rebound row from collecting the previous comment's sub-comment
        // views.
        subCommentLayout.removeAllViews();
        if (comment != null && comment.subComments != null && comment.subComments.size() > 0) {
            for (Comment commentEntity : comment.subComments) {
                subCommentLayout.addView(createSubCommentItem(commentEntity));
            }
            // Every sub-comment in the list gets a line, and the tip is added when the total count
            // is above 3. For example, subNum 7 with three sub-comments gives three lines plus a
            // tip for 7, while subNum 3 gives only the lines.
            if (comment.subNum > 3) {
                subCommentLayout.addView(createAllCommentTip(comment.subNum));
            }
            subCommentLayout.setVisibility(View.VISIBLE);
        } else {
            subCommentLayout.setVisibility(View.GONE);
        }
    }

    private TextView createSubCommentItem(Comment comment) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_6);
        textView.setLayoutParams(params);
        textView.setTextColor(mContext.getResources().getColor(R.color.core_c_2));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.sp_12));
        // A sub-comment reads "name:content". For a reply, the colon and content are appended to
        // the target name, and that text is escaped as one piece before it goes into
        // comment_reply.
        if (TxtUtils.isEmpty(comment.toUsername)) {
            textView.setText(comment.userName + ":" + comment.content);
        } else {
            textView.setText(Html.fromHtml(mContext.getResources().getString(R.string.comment_reply, TextUtils.htmlEncode(String.valueOf(comment.userName)),
                    TextUtils.htmlEncode(comment.toUsername + ":" + comment.content))));
        }
        return textView;
    }

    /**
     * Builds the trailing tip, whose plural text is chosen from the total sub-comment count.
     */
    private TextView createAllCommentTip(int num) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(mContext.getResources().getColor(R.color.c_grey));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.sp_12));
        textView.setText(mContext.getResources().getQuantityString(R.plurals.comment_view_all_comment, num, num));
        return textView;
    }

    /**
     * Receives the row's Comment for each of the three tap targets attached in onUIRefresh.
     */
    public interface OnEventListener {
        void onItemClick(Comment comment);

        void onSubCommentBlockClick(Comment comment);

        void onPraiseClick(Comment comment);
    }
}
