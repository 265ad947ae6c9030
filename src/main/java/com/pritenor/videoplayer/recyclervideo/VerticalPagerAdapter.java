/*
 * A pager adapter that pages vertically through videos. It exposes 2n+1 pages and starts at the
 * centre, so a user can move up to n pages either way. It turns page changes into a current video
 * index, moving that index by one per page step and reporting it to a listener. The caller sets
 * the starting video index and listener, then reads the current page and index back.
 */
package com.pritenor.videoplayer.recyclervideo;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.ControllerView;

public class VerticalPagerAdapter extends PagerAdapter {

    private static final String TAG = "VerticalPagerAdapter";
    private int mItemCount;
    private ControllerView mCurrentPager;
    private int mCurrentVideoPosition;
    /**
     * -1 so the first real page seen always counts as a change.
     */
    private int mCurrentPagerPosition = -1;
    private boolean mIsInit = true;
    private boolean mFirstSwitchPager = true; // 第一次切换，视频index不应该变化
    private OnPagerChangeListener mOnPagerChangeListener;

    public VerticalPagerAdapter(int itemCount) {
        mItemCount = itemCount;
    }

    @Override
    public int getCount() {
        // Example: 5 items give 11 pages with centre 5, so starting at the centre allows 5 moves
        // up and 5 down. That keeps the video index within the start index plus or minus 5.
        return mItemCount * 2 + 1;
    }

    /**
     * 获取ViewPager的中间值
     */
    public int getCenterIndex() {
        return getCount() / 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_vertical_view_pager, null);
        // The page position doubles as the view id so destroyItem can find the view again with
        // findViewById.
        view.setId(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container.findViewById(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this repeatedly for the same page, so only a change of position is acted
        // on.
        Log.d(TAG, "setPrimaryItem position = " + position + "---" + mIsInit + "---" + mCurrentPagerPosition);
        super.setPrimaryItem(container, position, object);
        // The very first call is skipped and leaves mCurrentPagerPosition at -1.
        if (mIsInit) {
            mIsInit = false;
            return;
        }

        if (mCurrentPagerPosition != position) {
            Log.d(TAG, "mCurrentPagerPosition != position");
            // The first change only records the page. Example: start index 2 set at centre 5, so
            // the call for page 5 reports 2. A swipe to 6 then reports 3, and a swipe back to 5
            // reports 2.
            if (mFirstSwitchPager) {
                mFirstSwitchPager = false;
            } else {
                mCurrentVideoPosition = mCurrentPagerPosition > position ? mCurrentVideoPosition - 1 : mCurrentVideoPosition + 1;
            }
            mCurrentPagerPosition = position;
            // The current pager is updated and the listener called only when the page object is a
            // ControllerView; the position bookkeeping above happens either way.
            if (object instanceof ControllerView) {
                mCurrentPager = (ControllerView) object;
                if (null != mOnPagerChangeListener) {
                    mOnPagerChangeListener.onPagerChange(mCurrentVideoPosition);
                }
            }
        }
    }

    public void setCurrentVideoPosition(int position) {
        mCurrentVideoPosition = position;
    }

    public int getCurrentVideoPosition(){
        return mCurrentVideoPosition;
    }

    /**
     * 切换页面监听，通过mCurrentVideoPosition和mCurrentPagerPosition来确定上下滑动时控制位置
     */
    public interface OnPagerChangeListener{
        void onPagerChange(int position);
    }

    public void setOnPagerChangeListener(OnPagerChangeListener onPagerChangeListener) {
        this.mOnPagerChangeListener = onPagerChangeListener;
    }

    public ControllerView getCurrentPager() {
        return mCurrentPager;
    }

    public int getCurrentPosition() {
        return mCurrentPagerPosition;
    }

    //捕获finishUpdate中抛出的异常
    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }
}
