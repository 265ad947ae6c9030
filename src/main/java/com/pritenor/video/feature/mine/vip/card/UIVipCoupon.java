/*
 * A list card that only inflates the coupon layout; it binds no views and its onUIRefresh is
 * empty.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIVipCoupon extends UIRecyclerBase {

    public UIVipCoupon(Context context, ViewGroup parent, int type) {
        super(context, parent, R.layout.ui_vip_coupon, type);
    }

    @Override
    public void initFindViews() {
    }

    @Override
    public void onUIRefresh(String message, int flags, Object extra) {
    }
}
