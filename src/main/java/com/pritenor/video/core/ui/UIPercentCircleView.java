/*
 * Draws a ring whose arc animates up to a set fraction of a full circle. The colours, alphas and
 * stroke width come from XML attributes and are read once in the constructor, then copied into two
 * Paint objects. setPercent stores the target sweep and restarts the animation. onDraw draws the
 * full background ring and then the percent arc. While the arc is short of the target, onDraw
 * schedules another draw, so the sweep grows frame by frame.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.core.R;

public class UIPercentCircleView extends View {
    /** 画笔(背景) **/
    private Paint mPaintBackGround = new Paint();
    /** 画笔(百分比) **/
    private Paint mPaintPercent = new Paint();
    /** 画笔(背景)颜色 **/
    private int mPaintBackColor;
    /** 画笔(百分比)颜色 **/
    private int mPaintPercentColor;
    /** 画笔(背景)透明度 **/
    private int mPaintBackAlpha;
    /** 画笔(百分比)透明度 **/
    private int mPaintPercentAlpha;
    /** 画笔(背景) 画笔(百分比) 线条宽度 **/
    private float mPaintStokeWidth;
    /** 上一次百分比 **/
    private float mLastPercent;
    /** 用于动画 **/
    protected float mCurrentPercent;

    /** 画笔(背景)默认颜色 **/
    public static final int DEFAULT_BACK_COLOR = 0x000000;
    /** 画笔(百分比)默认颜色 **/
    public static final int DEFAULT_PERCENT_COLOR = 0xffff0000;
    /** 画笔(背景)默认透明度 **/
    public static final int DEFAULT_BACK_ALPHA = 255;
    /** 画笔(百分比)默认透明度 **/
    public static final int DEFAULT_PERCENT_ALPHA = 255;
    /** 画笔(百分比) 画笔(背景)默认线条宽度 **/
    public static final float DEFAULT_PAINT_STOKE_WIDTH = 5.0f;

    public UIPercentCircleView(Context context, AttributeSet attrs){
        super(context, attrs);
        initTypeArray(context, attrs);
        initPaint();
    }

    /** 读取AttributeSet信息 **/
    private void initTypeArray(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in the finally block, so it is released even if reading an
        // attribute throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UIPercentCircleView);
        try {
            //画笔背景颜色
            mPaintBackColor = typedArray.getColor(R.styleable.UIPercentCircleView_back_paint_color,
                    DEFAULT_BACK_COLOR);
            //画笔背景透明度
            mPaintBackAlpha = typedArray.getInteger(R.styleable.UIPercentCircleView_back_paint_alpha,
                    DEFAULT_BACK_ALPHA);
            //百分比画笔颜色
            mPaintPercentColor = typedArray.getColor(R.styleable
                    .UIPercentCircleView_percent_paint_color, DEFAULT_PERCENT_COLOR);
            //百分比画笔透明度
            mPaintPercentAlpha = typedArray.getInteger(R.styleable
                    .UIPercentCircleView_percent_paint_alpha, DEFAULT_PERCENT_ALPHA);
            //画笔线宽
            int resId = typedArray.getResourceId(R.styleable
                    .UIPercentCircleView_paint_stoke_width, R.dimen.dp_3);
            // The stroke attribute is read as a dimension resource reference and converted to
            // whole pixels. Without one, the dp_3 dimension is used.
            mPaintStokeWidth = getResources().getDimensionPixelSize(resId);
        } finally {
            typedArray.recycle();
        }
    }

    /** 初始化画笔 **/
    private void initPaint(){
        //画笔(背景)
        mPaintBackGround.setColor(mPaintBackColor);
        // setAlpha after setColor replaces the colour's own alpha byte. So the default back
        // colour, whose alpha byte is 0, is still drawn opaque with alpha 255.
        mPaintBackGround.setAlpha(mPaintBackAlpha);
        mPaintBackGround.setAntiAlias(true);//设置抗锯齿
        mPaintBackGround.setStrokeCap(Paint.Cap.ROUND);//横端点形状为圆
        mPaintBackGround.setStrokeWidth(mPaintStokeWidth);
        mPaintBackGround.setStrokeJoin(Paint.Join.ROUND);//圆转折
        mPaintBackGround.setStyle(Paint.Style.STROKE);

        //画笔(百分比)
        mPaintPercent.setColor(mPaintPercentColor);
        mPaintPercent.setAlpha(mPaintPercentAlpha);
        mPaintPercent.setAntiAlias(true);
        mPaintPercent.setStrokeWidth(mPaintStokeWidth);
        mPaintPercent.setStrokeJoin(Paint.Join.ROUND);
        mPaintPercent.setStyle(Paint.Style.STROKE);
    }

    /** 百分比  **/
    public void setPercent(double percent){
        // For example, 0.5 gives a 180-degree target. Resetting the current sweep to 0 replays the
        // animation from the top on every call.
        mLastPercent = (float)(360 * percent);
        mCurrentPercent = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF();
        // Insetting by the stroke width keeps the stroke, which is centred on the arc's path,
        // inside the view's bounds.
        rectF.left = 0 + mPaintStokeWidth;
        rectF.top = 0 + mPaintStokeWidth;
        rectF.right = width - mPaintStokeWidth;
        rectF.bottom = height - mPaintStokeWidth;
        // A start of -90 degrees is twelve o'clock, and positive sweeps run clockwise, so the ring
        // and the arc both begin at the top.
        canvas.drawArc(rectF, -90f, 360f, false, mPaintBackGround);

        // With a zero target only the background ring is shown and no redraw is scheduled.
        if (mLastPercent == 0){
            return;
        }

        //动画过程
        if (mCurrentPercent < mLastPercent){
            // With a 175-degree target, frames draw 0, 10 … 170 about every 10 ms. The sweep then
            // reaches 180, which is not below 175, so the else branch draws exactly 175 and the
            // loop stops.
            canvas.drawArc(rectF, -90f, mCurrentPercent, false, mPaintPercent);
            mCurrentPercent += 10;
            postInvalidateDelayed(10);
        }else {
            canvas.drawArc(rectF, -90f, mLastPercent, false, mPaintPercent);
        }
    }
}
