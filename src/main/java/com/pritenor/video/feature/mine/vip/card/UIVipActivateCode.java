/*
 * A list card that inflates the activation-code layout and keeps references to its product-hint
 * and code text views; onUIRefresh is empty, so the card shows what the layout defines.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIVipActivateCode extends UIRecyclerBase {

    private TextView mVipProductHint;
    private TextView mVipActivateCode;

    /**
     * Passes the fixed layout id and the caller's type to UIRecyclerBase.
     */
    public UIVipActivateCode(Context context, ViewGroup parent, int type) {
        super(context, parent, R.layout.ui_vip_activate_code, type);
    }

    @Override
    public void initFindViews() {
        mVipProductHint = findViewById(R.id.vip_product_hint);
        mVipActivateCode = findViewById(R.id.vip_activate_code);
    }

    @Override
    public void onUIRefresh(String message, int flags, Object extra) {
    }
}
