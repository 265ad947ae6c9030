/*
 * Builds one MessageListFragment per entry of TYPES, stores them in a SparseArray keyed by pager
 * position, and hands that array to the pager adapter that the tab indicator follows. Only one
 * fragment at a time is marked as shown through setSelectedShow. Page changes set that mark for
 * added fragments. A lifecycle callback sets it for the current page's fragment whenever that
 * fragment resumes, which also covers the first page before any swipe.
 */
package com.pritenor.video.feature.mine.messagecenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.pritenor.video.R;
import com.pritenor.video.feature.mine.setting.TitleBarActivity;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.ui.UIViewPager;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Message center (link MessageCenter): one MessageListFragment per message type, in tabs. The tab
 * shown is the selected one, which lets it acknowledge its messages as read.
 */
public class MessageCenterActivity extends TitleBarActivity {
    /**
     * The order here must match the tab title array, since both are indexed by the same i. A title
     * array shorter than this one throws.
     */
    private static final String[] TYPES = {"comment", "like", "notification"};
    private TabPageIndicator vTabPageIndicator;
    private UIViewPager vViewPager;
    private final SparseArray<MessageListFragment> mFragments = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
    }

    @Override
    public void initFindViews() {
        super.initFindViews();
        vTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        vViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);
    }

    @Override
    public void initViewsValue() {
        setTitleBar(R.string.mine_message_center);
        String[] titles = getResources().getStringArray(R.array.mine_message_center_tab_list);
        for (int i = 0; i < TYPES.length; i++) {
            MessageListFragment fragment = new MessageListFragment(TYPES[i]);
            fragment.setTitle(titles[i]);
            // Keys are 0..2 in pager order, so a key equals the pager position it is shown at.
            mFragments.put(i, fragment);
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        adapter.setData(mFragments);
        vViewPager.setAdapter(adapter);
        vTabPageIndicator.setViewPager(vViewPager);
        // The indicator redraws its tabs from the adapter titles now that the pager is attached.
        vTabPageIndicator.notifyDataSetChanged();
    }

    @Override
    public void initViewsEvent() {
        vViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The first tab is selected once its fragment is up.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                // indexOfValue uses reference equality and returns the insertion index, which
                // equals the key here because keys were put in order from 0. The check runs on
                // every resume, so coming back to the screen marks the current tab's fragment as
                // shown again.
                if (f instanceof MessageListFragment
                        && mFragments.indexOfValue((MessageListFragment) f) == vViewPager.getCurrentItem()) {
                    ((MessageListFragment) f).setSelectedShow(true);
                }
            }
        }, false);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mFragments.size(); i++) {
            MessageListFragment fragment = mFragments.valueAt(i);
            // Fragments not yet added are skipped; if one becomes the current page, the resume
            // callback marks it later.
            if (fragment.isAdded()) {
                // Exactly the fragment whose key equals the new position becomes shown; all others
                // added are set to not shown.
                fragment.setSelectedShow(mFragments.keyAt(i) == position);
            }
        }
    }
}
