/*
 * Restyles the shared author list item for the small video screen: title in the white color
 * resource, subtitle in vp_30_white, and no side padding.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.subscribe.ui.UICategoryAuthorListItem;

public class SmallVideoFollowItem extends UICategoryAuthorListItem {


    public SmallVideoFollowItem(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId, -1);
    }

    @Override
    public void initFindViews() {
        super.initFindViews();
        mTvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        mTvSubtitle.setTextColor(mContext.getResources().getColor(R.color.vp_30_white));
        setLeftPadding(0);
        setRightPadding(0);
    }

    @Override
    public void onUIRefresh(String action, int position, Object value) {
        super.onUIRefresh(action, position, value);
        // Left padding is set to 0 again after the superclass handles an ACTION_SET_VALUE refresh,
        // so each value update ends with this padding.
        if (TextUtils.equals("ACTION_SET_VALUE", action)) {
            setLeftPadding(0);
        }
    }
}
