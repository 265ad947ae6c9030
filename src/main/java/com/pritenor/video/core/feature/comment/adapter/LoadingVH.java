/*
 * Makes the footer row invisible and DeviceUtils.dip2px(1) tall, so it takes almost no space yet
 * still fills the last position that OnRvLoadMoreListener watches.
 */
package com.pritenor.video.core.feature.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.framework.utils.DeviceUtils;

public class LoadingVH extends RecyclerView.ViewHolder {

    public LoadingVH(View itemView) {
        super(itemView);
        itemView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Existing params keep their width and get only the new height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dip2px(1));
        } else {
            lp.height = DeviceUtils.dip2px(1);
        }
        itemView.setLayoutParams(lp);
    }
}
