/*
 * Placeholder row for a list with nothing to display; it looks up no child views and ignores
 * refresh calls, so its whole look comes from the layout it is built with.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表中的空页面
 */
public class UIEmptyView extends UIRecyclerBase {


    public UIEmptyView(Context context, View itemView, int position) {
        super(context, itemView, position);
    }

    public UIEmptyView(Context context, ViewGroup parent, int itemLayoutId, int position) {
        super(context, parent, itemLayoutId, position);
    }

    @Override public void initFindViews() {
    }

    @Override public void onUIRefresh(String notification, int position, Object dataEntity) {
    }
}
