/*
 * A card whose only behavior is showing the update-app toast when the card's root view is tapped.
 * It looks up no child views. onUIRefresh attaches the listener to vView on every refresh,
 * whatever the action or entity, so the card becomes clickable only after its first refresh.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.ToastUtils;

public class UICardUpdateBar extends UIRecyclerBase {

    public UICardUpdateBar(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_updatebar, style);
    }

    @Override
    public void initFindViews() {

    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtils.getInstance().showToast(R.string.v_need_update_app);
        }
    };

    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        vView.setOnClickListener(eClick);
    }


}
