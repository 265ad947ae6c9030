// Small replacement for the viewpagerindicator fork (not served): a horizontally scrolling row of
// tabs, one per page title of the bound ViewPager. Tapping a tab shows its page (tapping the shown
// one reports a reselect); the selected tab follows the pager, is marked selected, uses the
// selected typeface and is scrolled into view.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnTabReselectedListener mTabReselectedListener;
    private int mSelectedTabIndex;
    private int mTabViewStyle;
    private boolean mPaddingInTabView = true;
    private boolean mLightTitle;
    private Typeface mSelectedTypeface;
    private Typeface mNormalTypeface;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    /** Style resource applied to each tab view made from now on. */
    public void setTabViewStyle(int styleRes) {
        mTabViewStyle = styleRes;
    }

    /** Whether tab views keep their horizontal padding. */
    public void enablePaddingInTabView(boolean enable) {
        mPaddingInTabView = enable;
    }

    public void setTypeface(Typeface selected, Typeface normal) {
        mSelectedTypeface = selected;
        mNormalTypeface = normal;
        updateTabs();
    }

    /** true shows the titles in white (over a coloured background), false in the tab style's colours. */
    public void setTabTitleColor(boolean light) {
        mLightTitle = light;
        updateTabs();
    }

    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        // Unlike the public ViewPagerIndicator library, whose setViewPager throws
        // IllegalStateException when the pager has no adapter, this stub accepts such a pager and
        // simply builds no tabs.
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each tab shows only its title here, so an adapter that also implements
            // IconPagerAdapter gets no icons; the public library puts the icon from getIconResId
            // beside the title.
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = Math.max(count - 1, 0);
        }
        if (count > 0) {
            setCurrentItem(mSelectedTabIndex);
        }
        requestLayout();
    }

    private void addTab(final int index, CharSequence title) {
        TextView tab = new TextView(getContext(), null, 0, mTabViewStyle);
        tab.setTag(tab.getTextColors());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        if (!mPaddingInTabView) {
            tab.setPadding(0, tab.getPaddingTop(), 0, tab.getPaddingBottom());
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldSelected = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(index);
                if (oldSelected == index && mTabReselectedListener != null) {
                    mTabReselectedListener.onTabReselected(index);
                }
            }
        });
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        updateTabs();
        final View selected = mTabLayout.getChildAt(item);
        if (selected != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }

    private void updateTabs() {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == mSelectedTabIndex;
            tab.setSelected(selected);
            Typeface typeface = selected ? mSelectedTypeface : mNormalTypeface;
            if (typeface != null) {
                tab.setTypeface(typeface);
            }
            if (mLightTitle) {
                tab.setTextColor(Color.WHITE);
            } else {
                tab.setTextColor((ColorStateList) tab.getTag());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
