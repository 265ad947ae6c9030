/*
 * Shows one fragment per tab, creating it on first selection and then detaching and reattaching it
 * as tabs change. setup must run before addTab, which uses the FragmentManager it stores. Each
 * change swaps fragments first and then reaches the listener set through setOnTabChangedListener.
 * mLastTab holds the shown tab until clearAllTabs removes every fragment.
 */
package com.pritenor.video.framework.ext;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost whose tabs are fragments: the selected tab's fragment is attached in its container
 * (the one given to setup, or the one the ContainerProvider names for the tab), the others are
 * detached. After forbiddenAutoSetCurrentTab, adding tabs selects none; only setCurrentTab or
 * setCurrentTabByTag does.
 */
public class BaseTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /** The container of a tab's fragment; 0 means the default one. */
    public interface ContainerProvider {
        /**
         * Asked only when a tab's fragment is first created, not when it is later reattached.
         */
        int getContainerId(String tabId);
    }

    public static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the tab is first selected, unless the FragmentManager restored a fragment
         * with the same tag.
         */
        public Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private final List<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private ContainerProvider mContainerProvider;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is attached; compared by identity in onTabChanged, so reselecting it
     * leaves the fragments alone.
     */
    private TabInfo mLastTab;
    private boolean mForbidAutoSetCurrentTab;
    private boolean mAddingTab;

    public BaseTabHost(Context context) {
        super(context, null);
    }

    public BaseTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** tabPaddingTop: px above the tab indicators. */
    public void setup(Context context, FragmentManager manager, int containerId, int tabPaddingTop) {
        // With no tabs widget in the inflated layout, a vertical layout is built in code, with a
        // horizontal TabWidget and an empty 0x0 tabcontent frame, because TabHost.setup needs both
        // ids.
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TabWidget tabWidget = new TabWidget(context);
            tabWidget.setId(android.R.id.tabs);
            tabWidget.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(tabWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout tabContent = new FrameLayout(context);
            tabContent.setId(android.R.id.tabcontent);
            layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        }
        super.setup();
        getTabWidget().setPadding(0, tabPaddingTop, 0, 0);
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Registers this instance through super, because the overridden setOnTabChangedListener
        // only stores the outside listener that onTabChanged forwards to.
        super.setOnTabChangedListener(this);
    }

    public void forbiddenAutoSetCurrentTab() {
        mForbidAutoSetCurrentTab = true;
    }

    public void setContainerProvider(ContainerProvider provider) {
        mContainerProvider = provider;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The TabHost still needs a content view per tab; an empty one is given because the real
        // content is the fragment in its container.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View view = new View(mContext);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // A fragment restored with the activity is taken over, detached until its tab is picked.
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        // Detaching now keeps a restored fragment from showing under another tab; onTabChanged
        // later attaches it instead of creating a new one.
        if (info.fragment != null && !info.fragment.isDetached()) {
            mFragmentManager.beginTransaction().detach(info.fragment).commitAllowingStateLoss();
        }
        mTabs.add(info);
        // TabHost.addTab calls setCurrentTab(0) when no tab is current yet; this flag lets the
        // override skip that call after forbiddenAutoSetCurrentTab.
        mAddingTab = true;
        addTab(tabSpec);
        mAddingTab = false;
    }

    @Override
    public void setCurrentTab(int index) {
        if (mForbidAutoSetCurrentTab && mAddingTab) {
            return;
        }
        super.setCurrentTab(index);
    }

    /** Removes the tabs and their fragments. */
    @Override
    public void clearAllTabs() {
        super.clearAllTabs();
        // Fragments of tabs never selected are still null and are skipped; mLastTab is reset, so
        // the next selection detaches nothing.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (TabInfo tab : mTabs) {
            if (tab.fragment != null) {
                ft.remove(tab.fragment);
            }
        }
        ft.commitAllowingStateLoss();
        mTabs.clear();
        mLastTab = null;
    }

    public TabInfo getLastTab() {
        return mLastTab;
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // An unknown tag or the current tab skips the transaction, but the outside listener below
        // is still called.
        if (newTab != null && mLastTab != newTab) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.detach(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // Created from the class name with the tab's args and added under the tab tag, so
                // findFragmentByTag in addTab can take it over after a restore.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(getContainerId(newTab.tag), newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
            ft.commitAllowingStateLoss();
            mLastTab = newTab;
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private int getContainerId(String tabId) {
        int id = mContainerProvider == null ? 0 : mContainerProvider.getContainerId(tabId);
        return id != 0 ? id : mContainerId;
    }
}
