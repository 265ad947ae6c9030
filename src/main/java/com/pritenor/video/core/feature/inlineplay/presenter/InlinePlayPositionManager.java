/*
 * Tracks which row of a recycler list is playing inline and works out from what is on screen which
 * row should play. getPlayPosition picks a row, and checkPlayPosition compares that row with the
 * stored one. After onDestory the list and layout manager references are null.
 */
package com.pritenor.video.core.feature.inlineplay.presenter;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIRecyclerListView;

public class InlinePlayPositionManager {


    private static final String TAG = "InlinePlayPositionManager";

    private UIRecyclerListView vUiRecyclerListView;

    private LinearLayoutManager mLayoutManager;

    // 当前播放位置
    private int mCurrentPlayPosition = -1;

    public InlinePlayPositionManager(UIRecyclerListView uiRecyclerListView, LinearLayoutManager layoutManager) {
        vUiRecyclerListView = uiRecyclerListView;
        mLayoutManager = layoutManager;
    }

    /**
     * activity的onDestory生命周期
     */
    public void onDestory() {
        mCurrentPlayPosition = -1;
        vUiRecyclerListView = null;
        mLayoutManager = null;
    }

    /**
     * 获取当前播放位置
     */
    public int getCurrentPlayPosition() {
        return mCurrentPlayPosition;
    }

    /**
     * 设置当前播放位置
     */
    public void setCurrentPlayPosition(int position) {
        LogUtils.d(TAG, "setCurrentPlayPosition: " + mCurrentPlayPosition + ", " + position);
        mCurrentPlayPosition = position;
    }

    /**
     * 获取当前的播放位置，可能是第一个，也可能是中间位置，也可以是最后一个
     * 解决方式：
     * 1.第一个
     * 2.最后一个
     * 3.中间部分：第一个完全可视的位置，若它不能播放且下一个是最后一个完全可视的位置，则选下一个
     */
    public int getPlayPosition() {
        int position;
        // The edges win first: if the first row is visible, row 0 plays; otherwise, if the last
        // row is visible, the last row plays. Only between the edges does full visibility decide.
        if (vUiRecyclerListView.isFirstItemVisible()) {
            // 第一个位置
            position = 0;
        } else if (vUiRecyclerListView.isLastItemVisible()) {
            // 最后一个位置
            position = mLayoutManager.getItemCount() - 1;
        } else {
            // 中间部分
            position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int endPos = mLayoutManager.findLastCompletelyVisibleItemPosition();
            // For example, with rows 4 and 5 fully visible and row 4 lacking a ui_video view, 4+1
            // equals 5, so row 5 is chosen. If row 6 were also fully visible, row 4 would stay.
            if (isCannotPlayInline(position)) {
                // 不能播放
                if (position + 1 == endPos) {
                    position++;
                }
            }

        }
        return position;
    }

    /**
     * 判断是否不能播放内联
     */
    public boolean isCannotPlayInline(int position) {
        if (mLayoutManager == null) return false;
        View view = mLayoutManager.findViewByPosition(position);
        if (view == null) return false;
        // A row counts as unplayable when its view has no ui_video child. A row that is not laid
        // out counts as playable.
        return view.findViewById(R.id.ui_video) == null;
    }

    /**
     * 判断当前播放位置是否与计算出的播放位置一致
     */
    public boolean checkPlayPosition() {
        if (mLayoutManager == null) return false;
        // Recomputes the target row each time instead of caching it, so scrolling between calls is
        // taken into account.
        int position = getPlayPosition();
        LogUtils.d(TAG, "checkPlayPosition: " + mCurrentPlayPosition + ", " + position);
        return (mCurrentPlayPosition == position);
    }

    /**
     * 判断位置是否不在可见item之间，如果它小于等于第一个，或者它大于等于最后一个，则返回true
     */
    public boolean checkSmoothMoveToPosition(int position) {
        if (mLayoutManager == null) return false;
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        // Visible here includes partly shown rows. For example, with rows 3 to 7 visible,
        // positions 3 and 7 give true and 5 gives false.
        return position <= firstItem || position >= lastItem;
    }

}
