/*
 * A vertical, scrollable list of tabs. It wraps one vertical LinearLayout inside a
 * NestedScrollView. A TabAdapter builds the UIBase tabs, and each tab gets a click listener that
 * selects it by its place in mTabList. Selection clears the previous tab's selected state and
 * scrolls the new tab into view. The ITabSelectedListener is told only when selectTab is called
 * with withParent true, which is always so for clicks.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class UIVerticalTabLayout extends NestedScrollView {

    private List<UIBase> mTabList;
    /**
     * Starts as the first tab the adapter hands back already selected. selectTab keeps it up to
     * date afterwards.
     */
    private UIBase mLastSelectTab;
    private TabAdapter mTabAdapter;
    /**
     * Starts at 0, so the first selection of index 0 skips the scroll step.
     */
    private int mLastPosition;
    private ITabSelectedListener mTabSelectedListener;
    private LinearLayout vLayout;

    public UIVerticalTabLayout(Context context) {
        this(context, null);
    }

    public UIVerticalTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIVerticalTabLayout(Context context, AttributeSet
            attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        vLayout = new LinearLayout(getContext());
        vLayout.setOrientation(LinearLayout.VERTICAL);
        addView(vLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTabList = new LinkedList<>();
    }

    public void setTabSelectedListener(ITabSelectedListener listener) {
        mTabSelectedListener = listener;
    }

    public void setTabAdapter(TabAdapter adapter) {
        // Old tabs are cleared even when the adapter is null. A null adapter leaves mTabAdapter as
        // it was.
        removeAllTab();

        if (adapter != null) {
            mTabAdapter = adapter;

            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(adapter.createView(i));
            }
        }

    }

    private void addTab(UIBase uiTab) {
        // Null views are skipped, so list indexes can shift from adapter indexes. If createView(1)
        // returns null, adapter index 2 ends up at index 1.
        if (uiTab == null) {
            return;
        }

        if (uiTab.isSelected()) {
            mLastSelectTab = uiTab;
        }

        uiTab.setOnClickListener(eSelectTab);
        mTabList.add(uiTab);
        // Full width, with the height taken from ViewUtils.getViewHeight for the tab.
        vLayout.addView(uiTab, new LinearLayout.LayoutParams(LayoutParams
                                                                     .MATCH_PARENT, ViewUtils.getViewHeight(uiTab)));
    }

    /**
     * Only the tabs are removed. mLastSelectTab and mLastPosition keep their values.
     */
    public void removeAllTab() {
        if (mTabList != null) {
            mTabList.clear();
        }

        vLayout.removeAllViews();
    }

    public void selectTab(int index, boolean withParent) {
        if (EntityUtils.isNotEmpty(mTabList, index)) {
            UIBase uiTab = mTabList.get(index);

            if (mLastSelectTab != null && mLastSelectTab != uiTab) {
                mLastSelectTab.setSelected(false);
            }

            mLastSelectTab = uiTab;
            mLastSelectTab.setSelected(true);

            // Scrolling happens only when the index changes. Reselecting the current tab updates
            // selection state but does not move the view.
            if (mLastPosition != index) {
                mLastPosition = index;
                int offsetBottom = mLastSelectTab.getBottom() - getHeight();
                int offsetTop = mLastSelectTab.getTop() - getScrollY();

                if (mLastSelectTab != null) {
                    // Scrolls so the tab's bottom lines up with the viewport's bottom. Bottom 900,
                    // height 600 and scrollY 100 give an offsetBottom of 300, which is above 100,
                    // so it scrolls to 300.
                    if (offsetBottom > 0 && offsetBottom > getScrollY()) {
                        scrollTo(0, offsetBottom);
                    } else if (offsetTop < 0 && getScrollY() > 0) {
                        scrollBy(0, offsetTop);
                    }
                }

            }

            if (withParent) {
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.onTabSelected(uiTab, index);
                }
            }
        }
    }

    private View.OnClickListener eSelectTab = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from mTabList, so it follows list order, not the adapter's
            // indexes.
            selectTab(mTabList.indexOf(v), true);
        }
    };

    public interface ITabSelectedListener {
        void onTabSelected(UIBase view, int index);
    }

    /**
     * setData is not called by this layout. getCount and createView are used only in
     * setTabAdapter.
     */
    public interface TabAdapter {

        void setData(List<? extends BaseEntity> mediaCardEntity);

        int getCount();

        UIBase createView(int index);

    }
}
