package com.pritenor.video.framework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pritenor.video.framework.R;

/**
 * An ImageView that can clip itself to rounded corners: type 4 draws with corners of the round
 * radius (px), type 0 (the default) plain. Subclasses that draw the shapes themselves use the
 * draw helpers: 1 the bounds, 2 a circle, 3 an oval, 4 the rounded bounds, 5 (no other shape is
 * known) the bounds. A layout sets the type with the uiType attribute.
 */
public class UIImageView extends ImageView {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ROUND = 4;

    protected int mType = TYPE_NORMAL;
    protected int mBorderWidth;
    protected int mBorderColor;
    private int mRound;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public UIImageView(Context context) {
        super(context);
    }

    public UIImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIImageView);
        mType = a.getInteger(R.styleable.UIImageView_uiType, TYPE_NORMAL);
        a.recycle();
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public int getRound() {
        return mRound;
    }

    public void setRound(int round) {
        mRound = round;
        invalidate();
    }

    /** Sets the radius for the next draw without asking for one. */
    public void setRoundNotInvalidate(int round) {
        mRound = round;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mType == TYPE_ROUND && mRound > 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mRound, mRound, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    protected Paint getFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected void drawBorder(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    protected void drawCircle(Canvas canvas, Paint paint) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }

    protected void drawOval(Canvas canvas, Paint paint) {
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawOval(mRect, paint);
    }

    protected void drawRound(Canvas canvas, Paint paint) {
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRound, mRound, paint);
    }

    protected void drawShape(Canvas canvas, Paint paint) {
        drawBorder(canvas, paint);
    }

    /** The drawable as a bitmap: a BitmapDrawable's own, else a new one at its intrinsic size. */
    protected Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    /** Centers a bitmap in the view: unscaled for ScaleType.CENTER, else scaled to cover it. */
    protected Matrix getMatrix(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        float scale = getScaleType() == ScaleType.CENTER ? 1f
                : Math.max((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - bitmapWidth * scale) / 2f, (viewHeight - bitmapHeight * scale) / 2f);
        return matrix;
    }
}
