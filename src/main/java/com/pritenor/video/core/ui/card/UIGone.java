/*
 * Placeholder card on the ui_card_gone layout. It finds no views and ignores every refresh, so its
 * display never changes with the bound data.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * Gone
 */
public class UIGone extends UIRecyclerBase {

    public UIGone(Context context, ViewGroup parent, int viewType) {
        this(context, parent, R.layout.ui_card_gone, viewType);
    }

    public UIGone(Context context, ViewGroup parent, int layoutId, int viewType) {
        super(context, parent, layoutId, viewType);
    }

    @Override
    public void initFindViews() {

    }

    @Override
    public void onUIRefresh(String action, int adapterPosition, Object data) {
    }
}
