/*
 * Holds the header title's text view; CommentAdapter sets its text on each bind.
 */
package com.pritenor.video.core.feature.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;

public class TitleVH extends RecyclerView.ViewHolder {

    public TextView vTitle;


    public TitleVH(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    private void findViews(View itemView) {
        vTitle = (TextView)itemView.findViewById(R.id.v_title);
    }
}
