/*
 * Feeds a ViewPager with fragments held in a SparseArray keyed by page position, and gives a page
 * indicator each fragment's title and color entity. setData swaps in the array and calls
 * notifyDataSetChanged, and getItemPosition then decides which live fragments survive that
 * refresh. Page creation and removal are logged, and exceptions thrown while committing pending
 * fragment work in finishUpdate are caught and logged instead of thrown.
 */
package com.pritenor.video.framework.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.viewpagerindicator.IconPagerAdapter;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private static final String TAG = "FragmentPagerAdapter";
    /**
     * Keys must run from 0 to size()-1, because getCount uses the size while getItem, getPageTitle
     * and getColorEntity look up by key. The last two call methods on the result with no null
     * check.
     */
    private SparseArray<? extends BaseFragment> mViews;

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mViews = new SparseArray<>();
    }


    /**
     * A null array is ignored and the current pages stay. Passing the same instance still triggers
     * a refresh, so edits made to it in place are picked up.
     */
    public void setData(SparseArray<? extends BaseFragment> views) {
        if (views == null) {
            return;
        }
        if (mViews != views) {
            mViews = views;
        }
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Object object = super.instantiateItem(container, position);

        LogUtils.d(this, "instantiateItem", "position= " + position + "  Fragment= " + object);
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.d(this, "destroyItem", "position= " + position + "  Fragment= " + object);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mViews.get(position).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {

        // A fragment still held keeps its key as position; any other gets POSITION_NONE, so
        // notifyDataSetChanged drops and rebuilds replaced pages and a replaced array is shown.
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.valueAt(i) == object) {
                return mViews.keyAt(i);
            }
        }
        return POSITION_NONE;
    }

    @Override
    public ColorEntity getColorEntity(int position) {
        return mViews.get(position).getColorEntity();
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter adds no saved fragment state of its own to the pager's
        // instance state.
        return null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try{
            super.finishUpdate(container);
        }catch (Exception e){
            LogUtils.catchException(TAG, e);
        }
    }
}
