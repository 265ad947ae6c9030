/*
 * A placeholder row that inflates the subscribe empty layout and does nothing else: it finds no
 * views and ignores every refresh action.
 */
package com.pritenor.video.core.feature.subscribe.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UISubscirbeEmptyItem extends UIRecyclerBase {


    public UISubscirbeEmptyItem(Context context, ViewGroup parentView, int layoutResID) {
        super(context, parentView, R.layout.layout_subscribe_empty_item, layoutResID);
    }

    @Override
    public void initFindViews() {
    }

    @Override
    public void onUIRefresh(String action, int pos, Object obj) {
    }
}
