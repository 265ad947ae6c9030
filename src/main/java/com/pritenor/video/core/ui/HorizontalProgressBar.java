/*
 * Draws a horizontal progress bar as two lines across the padded width: a reached segment from the
 * left edge to progress/max of the width, and an unreached segment from there to the right edge,
 * each with its own color and stroke height. Defaults are set in the constructor and then replaced
 * by XML attributes. onMeasure stores the padded width that onDraw uses.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.pritenor.video.core.R;

public class HorizontalProgressBar extends ProgressBar {
    /**
     * Default colors and heights; the heights are in dp and are turned into pixels with dp2px in
     * the constructor.
     */
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xffd3d6da;
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_REACHEDBAR_COLOR = 0xFFFC00D1;

    /**
     * One Paint serves both segments; onDraw sets its color and stroke width before each line.
     */
    protected Paint mPaint = new Paint();

    // 已到达(已加载)的进度条的颜色
    protected int mReachedBarColor;
    // 未到达(未加载)的进度条颜色
    protected int mUnReachedBarColor;
    // 已到达(已加载)进度条的高度
    protected int mReachedProgressBarHeight;
    // 未到达(未加载)进度条的高度
    protected int mUnReachedProgressBarHeight;
    // View的有效宽度，去除了两边的padding;
    protected int mRealWidth;

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dp defaults must be set before obtainStyledAttributes, which uses them as fallbacks
        // for the height attributes.
        mReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
        mUnReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
        mReachedBarColor = DEFAULT_REACHEDBAR_COLOR;
        mUnReachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
        obtainStyledAttributes(attrs);
    }

    /**
     * Width is the spec size in any mode; mRealWidth is kept only here, so a draw before any
     * measure uses 0.
     */
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();// 控件的宽度-padding
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        if (mode != MeasureSpec.EXACTLY) { // match_parent , accurate
            // E.g. 4px top and bottom padding with 4px bars needs 12px; AT_MOST 10 gives 10,
            // UNSPECIFIED gives 12, and EXACTLY keeps the spec size.
            int progressBarHeight = getPaddingTop() + getPaddingBottom()
                    + Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight);
            if (mode == MeasureSpec.AT_MOST) {// wrap_content
                result = Math.min(progressBarHeight, size);
            } else {
                result = progressBarHeight;
            }
        }
        return result;
    }

    // 初始化所有自定义的属性
    private void obtainStyledAttributes(AttributeSet attrs) {
        // 获取自定义属性值
        TypedArray ta = getContext().obtainStyledAttributes(
                attrs, R.styleable.HorizontalProgressBar);
        mReachedBarColor = ta.getColor(R.styleable.HorizontalProgressBar_progress_reached_color, DEFAULT_REACHEDBAR_COLOR);
        mUnReachedBarColor = ta.getColor(R.styleable.HorizontalProgressBar_progress_unreached_color, DEFAULT_COLOR_UNREACHED_COLOR);
        // getDimension returns pixels as a float, which the cast truncates.
        mReachedProgressBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBar_progress_reached_bar_height, mReachedProgressBarHeight);
        mUnReachedProgressBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBar_progress_unreached_bar_height, mUnReachedProgressBarHeight);
        ta.recycle();
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Moving to the left padding and the vertical center lets both lines be drawn at y=0; each
        // stroke spreads evenly above and below its line.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        // E.g. width 200 and progress 30 of 100 give x=60: reached 0 to 60, unreached 60 to 200;
        // at 100 of 100, x reaches 200, so the unreached line is skipped. With max 0 and progress
        // 0 the ratio is NaN, which the int cast turns into 0.
        boolean noNeedUnReach = false;// 当前进度符默认为没有到达最后
        // 获取当前的progress值 / 最大值 算百分比
        float radio = getProgress() * 1.0f / getMax();
        // 用作判断是否到达尽头的标识
        float progressPosX = (int) (mRealWidth * radio);
        // mRealWidth当前的宽度
        if (progressPosX >= mRealWidth) { // 当前进度大于宽度的话则没有必要绘制反之亦然
            progressPosX = mRealWidth;
            noNeedUnReach = true;
        }
        // 绘制左边(已加载)的进度条
        if (progressPosX > 0) {
            // Reached only when x is above 0, so a zero progress draws no reached segment.
            mPaint.setColor(mReachedBarColor);
            mPaint.setStrokeWidth(mReachedProgressBarHeight);
            canvas.drawLine(0, 0, progressPosX, 0, mPaint);
        }
        if (!noNeedUnReach) {// 如果到了尽头就不必要再绘制未加载的进度条
            // 绘制右边(未加载)的进度条
            mPaint.setColor(mUnReachedBarColor);
            mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
            canvas.drawLine(progressPosX, 0, mRealWidth, 0, mPaint);
        }
        // Undoes the translate made after save.
        canvas.restore();
    }

    // dp 2 px
    protected int dp2px(int dpVal) {
        // E.g. 2dp at density 3.0 gives 6px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    /**
     * Both arguments are color resource ids, and 0 keeps the current color; the new colors show on
     * the next draw.
     */
    public void setProgressBarColor(int reachedColorRes, int unReachedColorRes) {
        if (reachedColorRes != 0) {
            mReachedBarColor = getContext().getResources().getColor(reachedColorRes);
        }
        if (unReachedColorRes != 0) {
            mUnReachedBarColor = getContext().getResources().getColor(unReachedColorRes);
        }
    }
}
