/*
 * A pull-to-refresh list view wrapper that builds its own UIAdapter, with UICoreFactory supplying
 * the item views, and exposes both the list and the adapter to callers. The list allows pulling
 * from both the top and the bottom.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.ui.UIBase;

public class UIListView extends UIBase {
    /**
     * Created in initFindViews and used by initViewsValue, so the views must be found before the
     * values are set.
     */
    private PullToRefreshListView vListView;
    private UIAdapter mAdapter;

    public UIListView(Context context) {
        super(context);
    }

    public UIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_listview);
        vListView = (PullToRefreshListView) findViewById(R.id.v_listview);
    }

    @Override
    public void initViewsValue() {
        // BOTH enables pull-down and pull-up refresh gestures on the list.
        vListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new UIAdapter(getContext(), new UICoreFactory());
        vListView.setAdapter(mAdapter);
    }

    @Override
    public void onUIRefresh(String action, int value, Object object) {
        if ("ACTION_SET_VALUE".equals(action)) {
        }
    }

    /**
     * Callers attach refresh listeners and complete refreshes through this list.
     */
    public PullToRefreshListView getListView() {
        return vListView;
    }

    /**
     * Null until initViewsValue has run.
     */
    public UIAdapter getAdapter() {
        return mAdapter;
    }
}
