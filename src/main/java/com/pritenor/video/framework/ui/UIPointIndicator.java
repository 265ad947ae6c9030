/*
 * Draws a row of page dots in vLayout, either from a palette of ten coloured drawables or from one
 * pair of focus/unfocus images. initViewsValue creates the point list and fills the two static
 * palettes, which all instances share and which are filled only once; setColorIndicator or
 * setImageIndicator then rebuilds the ImageViews and marks one dot as focused, and moveToIndex
 * later just repaints the existing dots. mPointList is created only in initViewsValue, so the set
 * methods need it to have run.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritenor.video.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动点指示器
 */
public class UIPointIndicator extends UIBase {
    private LinearLayout vLayout;
    /**
     * One ImageView per dot, in the same order as the children of vLayout; its size is the range
     * moveToIndex accepts.
     */
    private List<ImageView> mPointList;
    private int mFocusRes;
    private int mUnFocusRes;
    /**
     * Picks which drawable source setIndicatorResource uses; set by the last setColorIndicator or
     * setImageIndicator call that got past its size check.
     */
    private boolean isColorPoint;
    /**
     * Static and lazily filled, so the palettes built by the first instance are reused by later
     * ones; entry k of FOCUS_POINT is the focused form of entry k of UNFOCUS_POINT.
     */
    private static List<Integer> UNFOCUS_POINT;
    private static List<Integer> FOCUS_POINT;

    public UIPointIndicator(Context context) {
        super(context);
    }

    public UIPointIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIPointIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_point_indicator);
        vLayout = (LinearLayout) findViewById(R.id.v_point_indicator);
    }

    @Override
    public void initViewsValue() {
        if (mPointList == null) {
            mPointList = new ArrayList<>();
        }
        // 初始化彩色指示点
        int pointNormal1 = R.drawable.ic_point_1;
        int pointFocus1 = R.drawable.ic_point_1_p;
        int pointNormal2 = R.drawable.ic_point_2;
        int pointFocus2 = R.drawable.ic_point_2_p;
        int pointNormal3 = R.drawable.ic_point_3;
        int pointFocus3 = R.drawable.ic_point_3_p;
        int pointNormal4 = R.drawable.ic_point_4;
        int pointFocus4 = R.drawable.ic_point_4_p;
        int pointNormal5 = R.drawable.ic_point_5;
        int pointFocus5 = R.drawable.ic_point_5_p;
        int pointNormal6 = R.drawable.ic_point_6;
        int pointFocus6 = R.drawable.ic_point_6_p;
        int pointNormal7 = R.drawable.ic_point_7;
        int pointFocus7 = R.drawable.ic_point_7_p;
        int pointNormal8 = R.drawable.ic_point_8;
        int pointFocus8 = R.drawable.ic_point_8_p;
        int pointNormal9 = R.drawable.ic_point_9;
        int pointFocus9 = R.drawable.ic_point_9_p;
        int pointNormal10 = R.drawable.ic_point_10;
        int pointFocus10 = R.drawable.ic_point_10_p;

        // The null checks keep repeat calls, from this or other instances, from appending a second
        // set of ten entries.
        if (UNFOCUS_POINT == null) {
            UNFOCUS_POINT = new ArrayList<>();
            UNFOCUS_POINT.add(pointNormal1);
            UNFOCUS_POINT.add(pointNormal2);
            UNFOCUS_POINT.add(pointNormal3);
            UNFOCUS_POINT.add(pointNormal4);
            UNFOCUS_POINT.add(pointNormal5);
            UNFOCUS_POINT.add(pointNormal6);
            UNFOCUS_POINT.add(pointNormal7);
            UNFOCUS_POINT.add(pointNormal8);
            UNFOCUS_POINT.add(pointNormal9);
            UNFOCUS_POINT.add(pointNormal10);
        }

        if (FOCUS_POINT == null) {
            FOCUS_POINT = new ArrayList<>();
            FOCUS_POINT.add(pointFocus1);
            FOCUS_POINT.add(pointFocus2);
            FOCUS_POINT.add(pointFocus3);
            FOCUS_POINT.add(pointFocus4);
            FOCUS_POINT.add(pointFocus5);
            FOCUS_POINT.add(pointFocus6);
            FOCUS_POINT.add(pointFocus7);
            FOCUS_POINT.add(pointFocus8);
            FOCUS_POINT.add(pointFocus9);
            FOCUS_POINT.add(pointFocus10);
        }
    }

    /**
     * 设置彩色指示点样式
     */
    public void setColorIndicator(int size, int index) {
        vLayout.removeAllViews();
        // With zero or one page no dots are drawn; the layout is already emptied, but mPointList
        // keeps its previous entries.
        if (size <= 1) {
            return;
        }
        isColorPoint = true;
        // Only indexes past the end are reset, e.g. size 3 with index 5 gives index 0; a negative
        // index passes through and matches no dot, so every dot is drawn unfocused.
        if (index >= size) {
            index = 0; //越界时，恢复到默认位置
        }

        mPointList.clear();
        ImageView point;
        for (int i = 0; i < size; i++) {
            point = new ImageView(getContext());
            mPointList.add(point);
            // A right padding of 5 px spaces the dots; a freshly created ImageView is unmeasured,
            // so getMeasuredHeight returns 0 and adds no bottom padding.
            point.setPadding(0, 0, 5, point.getMeasuredHeight());
            vLayout.addView(point);
        }
        setIndicatorResource(index);
    }

    /**
     * 设置图片指示点样式
     */
    public void setImageIndicator(int size, int index, int focusRes, int unFocusRes) {
        vLayout.removeAllViews();
        if (size <= 1) {
            return;
        }
        isColorPoint = false;
        if (index >= size) {
            index = 0; //越界时，恢复到默认位置
        }

        // A resource id of 0 or less falls back to the framework drawables ic_point_curent and
        // ic_point_next.
        if (focusRes > 0) {
            this.mFocusRes = focusRes;
        } else {
            this.mFocusRes = R.drawable.ic_point_curent;
        }
        if (unFocusRes > 0) {
            this.mUnFocusRes = unFocusRes;
        } else {
            this.mUnFocusRes = R.drawable.ic_point_next;
        }

        mPointList.clear();
        ImageView point;
        for (int i = 0; i < size; i++) {
            point = new ImageView(getContext());
            mPointList.add(point);
            point.setPadding(0, 0, 10, point.getMeasuredHeight());
            vLayout.addView(point);
        }
        setIndicatorResource(index);
    }

    private void setIndicatorResource(int index) {
        for (int i = 0; i < mPointList.size(); i++) {
            //当前焦点小圆点
            if (index == i) {
                if (isColorPoint) {
                    // Colour follows the dot's position, not the focus index, so each dot keeps
                    // its hue and only switches to its focused form; i % 10 wraps past ten dots,
                    // e.g. the twelfth dot (i = 11) uses palette entry 1.
                    mPointList.get(i).setImageResource(FOCUS_POINT.get(i % FOCUS_POINT.size())); // 避免下标越界
                } else {
                    mPointList.get(i).setImageResource(mFocusRes);
                }
            } else {
                if (isColorPoint) {
                    mPointList.get(i).setImageResource(UNFOCUS_POINT.get(i % UNFOCUS_POINT.size()));// 避免下标越界
                } else {
                    mPointList.get(i).setImageResource(mUnFocusRes);
                }

            }
        }
    }

    /**
     * Out-of-range indexes are ignored and the current focus stays; a valid one repaints every
     * dot, not just the two that changed.
     */
    public void moveToIndex(int index) {
        if (index >= 0 && index < mPointList.size()) {
            setIndicatorResource(index);
        }
    }

}
