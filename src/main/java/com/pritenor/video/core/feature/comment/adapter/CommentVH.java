/*
 * Holds the views of one comment row, looked up once in the constructor so CommentAdapter can
 * rebind them on every reuse without searching the layout again.
 */
package com.pritenor.video.core.feature.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;

public class CommentVH extends RecyclerView.ViewHolder {

    public CommentVH(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    public ImageView vUserAvatar;
    public ImageView vVipIcon;
    public TextView vPraiseNum;
    public TextView vUserName;
    public View vHot;
    public TextView vContent;
    public TextView vTime;
    public TextView vCommentNum;
    public LinearLayout vSubCommentContainer;
    public View vRoot;

    /**
     * Each cast assumes ui_comment_list_item has that id with a matching view type; a missing id
     * leaves the field null, and another type throws ClassCastException at construction.
     */
    private void findViews(View itemView) {
        vRoot = itemView;
        vUserAvatar = (ImageView)itemView.findViewById(R.id.v_user_avatar);
        vVipIcon = (ImageView)itemView.findViewById(R.id.iv_vip_icon);
        vPraiseNum = (TextView)itemView.findViewById(R.id.v_praise_num);
        vUserName = (TextView)itemView.findViewById(R.id.v_user_name);
        vHot = itemView.findViewById(R.id.v_hot);
        vContent = (TextView)itemView.findViewById(R.id.v_content);
        vTime = (TextView)itemView.findViewById(R.id.v_time);
        vCommentNum = (TextView)itemView.findViewById(R.id.v_comment_num);
        vSubCommentContainer = (LinearLayout)itemView.findViewById(R.id.v_sub_comment_container);
    }
}
