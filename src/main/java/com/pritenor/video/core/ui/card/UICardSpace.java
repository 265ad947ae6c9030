package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * Fixed-height gap between feed rows (layout type interval_space); it binds no data.
 */
public class UICardSpace extends UIRecyclerBase {

    public UICardSpace(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_space, style);
    }

    @Override
    public void initFindViews() {
    }

    @Override
    public void onUIRefresh(String type, int position, Object obj) {
    }
}
