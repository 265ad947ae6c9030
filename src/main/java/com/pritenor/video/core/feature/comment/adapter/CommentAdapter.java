/*
 * Renders a comment list in a RecyclerView from one flat list of entities. The list holds an
 * optional header (origin comment, divider, "all" title), then comments, then one loading row that
 * exists only as an extra count past the list. setData replaces the list and records whether the
 * header is present, addData appends pages, and addTop inserts just below the header.
 * getItemViewType maps positions to view types, onCreateViewHolder picks the holder, and
 * onBindViewHolder fills comment rows and routes their clicks to the OnEventListener.
 */
package com.pritenor.video.core.feature.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} subclass to support the comment recycler view type rendering
 */
public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * View type ids: divider and title values are stored as layout types on placeholder entities
     * and returned as they are, entities without a positive layout type become TYPE_COMMENT, and
     * positions past the list become TYPE_LOADING.
     */
    private final int TYPE_LOADING    = 1;
    private final int TYPE_COMMENT    = 2;
    private final int TYPE_DIVIDER    = 3;
    private final int TYPE_TITLE_ALL  = 4;
    private final int USER_NAME_COLOR_DEFAULT = Color.parseColor("#E6000000");
    private final int USER_NAME__COLOR_VIP = Color.parseColor("#FF7E24");

    /**
     * True when the list starts with the three header entries; addTop and getItemCount rely on
     * that fixed offset of 3.
     */
    private boolean             mHasOriginComment = false;
    /**
     * Comments and header placeholders share this list, so adapter positions equal list indexes;
     * the loading row has no entry here.
     */
    private List<BaseEntity>    mDataList  = new ArrayList<>();
    private boolean             mIsCommentDetail = false;
    private Context             mContext;
    // For listener
    private OnEventListener mOnEventListener;

    public CommentAdapter(Context ctx, boolean isCommentDetail) {
        mIsCommentDetail = isCommentDetail;
        mContext = ctx;
    }

    /**
     * Replaces all content; a null data list leaves only the header, if any. Example: an origin
     * plus 5 comments gives 8 entries and 9 rows.
     */
    public void setData(List<Comment> data, Comment originComment) {
        mDataList.clear();

        if(originComment != null){
            mHasOriginComment = true;
            mDataList.add(originComment);

            BaseEntity divider = new BaseEntity() {};
            divider.setLayoutType(TYPE_DIVIDER);
            mDataList.add(divider);

            BaseEntity title = new BaseEntity() {};
            title.setLayoutType(TYPE_TITLE_ALL);
            mDataList.add(title);
        }else{
            mHasOriginComment = false;
        }

        if (data != null) {
            mDataList.addAll(data);
        }

        notifyDataSetChanged();
    }

    /**
     * A null page changes nothing and triggers no refresh.
     */
    public void addData(List<Comment> data) {
        if (data != null) {
            mDataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * With a header, index 3 skips origin, divider and title; setData adds all three together, so
     * index 3 is always in bounds.
     */
    public void addTop(Comment comment){
        if(mHasOriginComment){
            mDataList.add(3, comment);
        }else{
            mDataList.add(0, comment);
        }
        notifyDataSetChanged();
    }

    /**
     * Unknown view types fall back to the loading holder; the divider uses a plain holder because
     * nothing is bound on it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingVH(LayoutInflater.from(mContext).inflate(R.layout.ui_card_loadingbar, parent, false));
        }else if(viewType == TYPE_TITLE_ALL){
            return new TitleVH(LayoutInflater.from(mContext).inflate(R.layout.ui_comment_title, parent, false));
        }else if(viewType == TYPE_COMMENT){
            return new CommentVH(LayoutInflater.from(mContext).inflate(R.layout.ui_comment_list_item, parent, false));
        }else if(viewType == TYPE_DIVIDER){
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ui_card_space,
                    parent, false)){};
        }else{
            return new LoadingVH(LayoutInflater.from(mContext).inflate(R.layout.ui_card_loadingbar,
                    parent, false));
        }
    }

    /**
     * Loading and divider rows are not bound. Holders are reused, so each comment view is set in
     * both branches of every condition to overwrite the previous comment's values.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hd, int position) {
        if(hd instanceof LoadingVH){

        }else if(hd instanceof CommentVH){
            final CommentVH commentVH = (CommentVH) hd;
            final Comment comment = (Comment)mDataList.get(position);
            ImgUtils.load(commentVH.vUserAvatar, comment.userAvatar);

            commentVH.vVipIcon.setVisibility(comment.isVip() ? View.VISIBLE : View.GONE);
            // 二级评论
            if(TxtUtils.isEmpty(comment.toUsername)) {
                // Only a top-level name can take the VIP colour; a reply row always uses the
                // default colour.
                commentVH.vUserName.setTextColor(comment.isVip() ? USER_NAME__COLOR_VIP
                        : USER_NAME_COLOR_DEFAULT);
            }else{
                commentVH.vUserName.setTextColor(USER_NAME_COLOR_DEFAULT);
            }
            // Names are HTML-escaped before going into comment_reply, so markup in a name shows as
            // text instead of being parsed by Html.fromHtml.
            commentVH.vUserName.setText(TxtUtils.isEmpty(comment.toUsername) ? comment.userName
                    : Html.fromHtml(mContext.getResources().getString(R.string.comment_reply,
                    TextUtils.htmlEncode(String.valueOf(comment.userName)), TextUtils.htmlEncode(comment.toUsername))));

            commentVH.vHot.setVisibility(comment.isHot ? View.VISIBLE : View.GONE);
            commentVH.vContent.setText(comment.content);

            commentVH.vTime.setText(FormatUtils.getStandardDate(comment.commemtMilis));

            // Hidden at zero; subNum is both the plural quantity and the format argument.
            if(comment.subNum > 0) {
                commentVH.vCommentNum.setVisibility(View.VISIBLE);
                commentVH.vCommentNum.setText(mContext.getResources().getQuantityString(R.plurals.comment_sub_count,
                        comment.subNum, comment.subNum));
            }else{
                commentVH.vCommentNum.setVisibility(View.GONE);
            }

            commentVH.vPraiseNum.setText(String.valueOf(comment.praiseNum));
            commentVH.vPraiseNum.setSelected(comment.isPraised);
            // Disabled while comment.isPraising is set, so the praise click cannot fire again
            // until the row is rebound with it cleared.
            commentVH.vPraiseNum.setEnabled(!comment.isPraising);

            setSumComments(commentVH.vSubCommentContainer, comment);

            // Handlers are created on each bind so they capture this row's comment, not the one
            // the reused holder showed before.
            if(mOnEventListener != null) {
                // Item Click
                commentVH.vRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEventListener.onItemClick(comment, commentVH);
                    }
                });
                // Item LongClick
                commentVH.vRoot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnEventListener.onItemLongClick(comment, commentVH);
                        // Returning true consumes the long press, so the plain click listener does
                        // not also fire.
                        return true;
                    }
                });
                // Block sub Item Click
                commentVH.vSubCommentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEventListener.onSubCommentBlockClick(comment, commentVH);
                    }
                });
                // Praise
                commentVH.vPraiseNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEventListener.onPraiseClick(comment, commentVH);
                    }
                });
            }

        }else if(hd instanceof TitleVH){
            TitleVH vh = (TitleVH)hd;
            vh.vTitle.setText(mContext.getString(R.string.comment_type_all));
        }
    }



    /**
     * The extra row is the loading footer. With a header and no comments this returns 3, so no
     * footer; with 5 comments, 8 entries give 9 rows. Without a header, an empty list returns 0.
     */
    @Override
    public int getItemCount() {
        // 一级评论页面并且有一级评论对象，需要添加 最热/全部以及分割线
        if(mHasOriginComment){
            return mDataList.size() > 3? mDataList.size() + 1: 3;
        }else {
            return mDataList.size() <= 0 ? 0: mDataList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position >= mDataList.size()){
            return TYPE_LOADING;
        }

        BaseEntity o = mDataList.get(position);
        // An entity whose layout type is 0 or negative renders as a comment.
        return o.getLayoutType() > 0? o.getLayoutType(): TYPE_COMMENT;
    }

    /**
     * Only rows bound after this call get handlers for the new listener.
     */
    public void setOnEventListener(OnEventListener listener){
        mOnEventListener = listener;
    }

    // Show sum comments
    private void setSumComments(LinearLayout container, Comment data) {
        // Cleared first because the container belongs to a reused holder and would otherwise keep
        // the previous comment's sub-comment views.
        container.removeAllViews();

        if (mIsCommentDetail || data == null || data.subComments == null || data.subComments.size() <= 0) {
            container.setVisibility(View.GONE);
            return;
        }

        for (Comment comment : data.subComments) {
            TextView itemTxt = createSubCommentItem(comment);
            container.addView(itemTxt);
        }

        // Every listed sub-comment is shown; the view-all tip depends only on the total subNum
        // being above 2.
        if (data.subNum > 2) {
            TextView tip = createAllCommentTip(data.subNum);
            container.addView(tip);
        }

        container.setVisibility(View.VISIBLE);
    }

    private TextView createSubCommentItem(Comment comment) {
        TextView txtView = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_6);
        txtView.setLayoutParams(lp);
        txtView.setTextColor(mContext.getResources().getColor(R.color.core_c_2));
        // getDimensionPixelSize already returns pixels, so the unit is given as pixels to avoid
        // scaling the size twice.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen
                .sp_12));
        if(TxtUtils.isEmpty(comment.toUsername)){
            txtView.setText(comment.userName + ":" + comment.content);
        }else{
            // In the reply form the content is joined to the target name and escaped with it as
            // the second argument of comment_reply.
            txtView.setText(Html.fromHtml(mContext.getResources().getString(R.string.comment_reply,
                    TextUtils.htmlEncode(String.valueOf(comment.userName)),
                    TextUtils.htmlEncode(comment.toUsername + ":" + comment.content))));
        }

        return txtView;
    }

    private TextView createAllCommentTip(int subNum) {
        TextView txtView = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        txtView.setLayoutParams(lp);
        txtView.setTextColor(mContext.getResources().getColor(R.color.c_grey));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen
                .sp_12));
        String format = mContext.getResources().getQuantityString(R.plurals.comment_view_all_comment, subNum, subNum);
        txtView.setText(format);

        return txtView;
    }

    /**
     * Comment item click events listener
     */
    public interface OnEventListener{
        /**
         * Each callback receives the row's comment and its holder, so the receiver can reach that
         * row's views.
         */
        void onItemClick(Comment comment, CommentVH vh);
        void onItemLongClick(Comment comment, CommentVH vh);
        void onSubCommentBlockClick(Comment comment, CommentVH vh);
        void onPraiseClick(Comment comment, CommentVH vh);
    }

}
