/*
 * A horizontal list of page titles kept in step with a ViewPager in both directions.
 * setDataAdapter installs the adapter and routes each title click to ViewPager.setCurrentItem.
 * setViewPager registers a page listener that, on every page selection, moves the adapter's
 * highlighted position and rebinds the rows, then forwards every callback to the single listener
 * stored by addOnPageChangeEventListener. Both setters must have run before the first click or
 * page change, because each handler dereferences the field the other setter fills.
 */
package com.pritenor.video.feature.rank.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.feature.rank.view.indicator.adapter.AbstractPageIndicatorAdapter;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;

public class UITitleTextPageIndicator extends UIBaseRecyclerView implements IPageIndicatorInterface {

    private ViewPager mViewPager;
    private AbstractPageIndicatorAdapter mAdapter;
    private ViewPager.OnPageChangeListener mPageEventListener;

    public UITitleTextPageIndicator(Context context) {
        this(context, null);
    }

    public UITitleTextPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UITitleTextPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Rows are laid out left to right so the titles scroll sideways like tabs.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setDataAdapter(AbstractPageIndicatorAdapter adapter) {
        setAdapter(adapter);
        this.mAdapter = adapter;
        this.mAdapter.setItemClickListener(new IIndicatorItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The highlight is not changed here; when the pager moves to a new page it fires
                // onPageSelected below, which updates the adapter.
                mViewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (null != mPageEventListener) {
                    mPageEventListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mAdapter.setSelectedIndicatorPosition(position);
                // A full rebind repaints both the previously and the newly highlighted title.
                mAdapter.notifyDataSetChanged();
                if (null != mPageEventListener) {
                    mPageEventListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (null != mPageEventListener) {
                    mPageEventListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void addOnPageChangeEventListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept; a second call replaces the first.
        this.mPageEventListener = listener;
    }

    public interface IIndicatorItemClickListener {
        void onClick(View view, int position);
    }

}
