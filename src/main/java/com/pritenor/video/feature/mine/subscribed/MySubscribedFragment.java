/*
 * Holds the tabbed pager of followed-author lists, where each page is a MySubscribedListFragment
 * built for one author type. When SmallVideoConfig.subscribeIsOpen() is true, one tab is built per
 * title in R.array.my_subscribe_tab_list, and getSubscribeTypeByPosition turns each tab index into
 * a type. Otherwise the tab indicator is hidden and a single page shows the short-video type.
 * Pages are kept in a SparseArray and passed to the pager adapter, and each page selection reports
 * an exposure through reportSubscriptionPageShow.
 */
package com.pritenor.video.feature.mine.subscribed;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.ui.UIViewPager;
import com.viewpagerindicator.TabPageIndicator;

public class MySubscribedFragment extends CoreFragment {

    /**
     * 全部
     */
    public static final int TAB_POSITION_ALL = 0;
    /**
     * 短视频
     */
    public static final int TAB_POSITION_SHORT_VIDEO = 1;
    /**
     * 小视频
     */
    public static final int TAB_POSITION_SMALL_VIDEO = 2;

    private TabPageIndicator mTabPageIndicator;

    private UIViewPager mUiViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Pages keyed by tab index, starting at 0; the adapter receives this array whole in
     * initViewsValue.
     */
    private SparseArray<MySubscribedListFragment> mViews = new SparseArray<>();

    @Override
    public void initFindViews() {
        // Hides the tab row when the config is off, which matches the single-page branch in
        // initViewsValue.
        findViewById(R.id.indicator_layout).setVisibility(SmallVideoConfig.subscribeIsOpen() ? View.VISIBLE : View.GONE);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        mUiViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);
        // Uses the child fragment manager because the pages are fragments nested inside this
        // fragment.
        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
        mUiViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator.setViewPager(mUiViewPager);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_my_subscribed;
    }

    @Override
    public void initViewsValue() {
        if (SmallVideoConfig.subscribeIsOpen()) {
            String[] titles = getResources().getStringArray(R.array.my_subscribe_tab_list);
            int index = 0;
            // index counts the titles in order, so the first three titles get types 3, 1 and 2; a
            // fourth or later title would get type 0.
            for (String title : titles) {
                //tab位置：0、全部；1、短视频；2、小视频
                MySubscribedListFragment fragment = new MySubscribedListFragment(getSubscribeTypeByPosition(index));
                fragment.setTitle(title);
                mViews.put(index, fragment);
                index++;
            }
        } else {
            // The single page is stored at key 0 but carries the short-video type 1.
            MySubscribedListFragment fragment = new MySubscribedListFragment(getSubscribeTypeByPosition(TAB_POSITION_SHORT_VIDEO));
            mViews.put(0, fragment);
        }

        mPagerAdapter.setData(mViews);
        // The indicator is refreshed after the adapter receives its data so that the tab titles
        // are rebuilt.
        mTabPageIndicator.notifyDataSetChanged();

        /**
         * 监听页面切换
         */
        mUiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                reportSubscriptionPageShow(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reports the first page once at setup as source 1; in the single-page layout this also
        // reports source 1, even though that page holds short videos.
        reportSubscriptionPageShow(TAB_POSITION_ALL);
    }

    /**
     * 订阅频道tab页打点上报
     */
    private void reportSubscriptionPageShow(int index) {
        int source = 1;
        switch (index) {
            case TAB_POSITION_ALL:
                source = 1;
                break;
            case TAB_POSITION_SHORT_VIDEO:
                source = 2;
                break;
            case TAB_POSITION_SMALL_VIDEO:
                source = 3;
                break;
        }
        CReport.reportSubscriptionPageExposure(source);
    }

    /**
     * Maps tab index to list type: 0 to 3 (all), 1 to 1 (short), 2 to 2 (small); any other index
     * returns 0.
     */
    private int getSubscribeTypeByPosition(int tabPosition) {
        int subscribeType = 0;
        switch (tabPosition) {
            case TAB_POSITION_ALL:
                subscribeType = 3;
                break;
            case TAB_POSITION_SHORT_VIDEO:
                subscribeType = 1;
                break;
            case TAB_POSITION_SMALL_VIDEO:
                subscribeType = 2;
                break;
        }
        return subscribeType;
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void runAction(String actionId, int code, Object data) {

    }

    @Override
    public void onUIRefresh(String uiId, int code, Object data) {

    }

    @Override
    public String getPageName() {
        return null;
    }
}
