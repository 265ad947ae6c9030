/*
 * Draws an image view whose content is clipped to a shape chosen by the inherited mType, and shows
 * either a picture or a centred text label depending on mUiMode. The constructor reads the
 * colours, text size, text and starting mode from the UIImageView styleable attributes. onDraw
 * fills the shape with mBottomDrawableColor on an offscreen layer, then paints the bitmap or the
 * text over it. onMeasure widens the view for labels longer than two characters. setUiMode swaps
 * the drawable, fill colour and label together through onUiModeChange, picking dark or light
 * resources from the "isDark" shared preference.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * UI 切图类,支持切成圆形，矩形。
 * 扩展：订阅按钮，支持两种UI模式，图片模式和文字模式
 */
public class SubscribeUITextImageView extends UIImageView {
    // 当前设置的ui模式
    protected int mUiMode = UI_MODE_IMAGE;
    // 当前背景色
    protected int mBottomDrawableColor;
    // 文字制定的字体颜色
    protected int mTextColor;
    // 字体大小
    protected int mTextSize;
    // 文字显示内容
    protected String mTextContent;

    // 图片模式
    public static final int UI_MODE_IMAGE = 0;
    // 文字模式
    public static final int UI_MODE_TEXT = 1;

    // 文字状态下长文字的控件宽度问题处理
    protected int mLongTextViewWidth;

    public SubscribeUITextImageView(Context context) {
        this(context, null);
    }

    public SubscribeUITextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attrs every field keeps its Java default: colours 0, text size 0, text null and mode
     * UI_MODE_IMAGE. With attrs both colours default to opaque white.
     */
    public SubscribeUITextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIImageView);
            mBottomDrawableColor = a.getColor(R.styleable.UIImageView_uiBottomDrawableColor, 0xffffffff);
            mTextColor = a.getColor(R.styleable.UIImageView_uiTextColor, 0xffffffff);
            mTextSize = a.getDimensionPixelSize(R.styleable.UIImageView_uiTextSize, 0);
            mTextContent = a.getString(R.styleable.UIImageView_uiTextContent);
            mUiMode = a.getInteger(R.styleable.UIImageView_uiMode, UI_MODE_IMAGE);

            a.recycle();
        }
        // This is set after the superclass constructor, so it replaces any scaleType given in XML.
        final ScaleType type = ScaleType.CENTER;
        setScaleType(type);

        // This is the minimum width in pixels that onMeasure applies to text labels longer than
        // two characters.
        mLongTextViewWidth = getContext().getResources().getDimensionPixelSize(com.pritenor.video.core.R.dimen.dp_60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        // Falls back to plain ImageView drawing when image mode has no drawable or mType is
        // outside 1..5. Text mode needs no drawable but still needs a shape type in that range.
        if ((drawable == null && mUiMode != UI_MODE_TEXT) || (mType <= 0 || mType > 5)) {
            super.onDraw(canvas);
            return;
        }

        // Drawing into an offscreen layer makes the SRC_ATOP pass below compose only against the
        // shape drawn here, not against what lies behind the view. Each mode branch calls restore
        // to merge the layer back.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // getFillPaint returns a new Paint on every call, so the xfermode and stroke settings
        // changed below never carry over to the next frame.
        Paint paint = getFillPaint();

        // Fills the shape with mBottomDrawableColor, and these pixels become the mask for the next
        // pass.
        if (1 == mType) {
            drawBorder(canvas, paint);
        } else if (2 == mType) {
            drawCircle(canvas, paint);
        } else if (3 == mType) {
            drawOval(canvas, paint);
        } else if (4 == mType) {
            drawRound(canvas, paint);
        } else if (5 == mType) {
            drawShape(canvas, paint);
        }

        // SRC_ATOP keeps the destination alpha, so the bitmap and border drawn next appear only
        // where the filled shape was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        if (mUiMode == UI_MODE_IMAGE) {
            Bitmap bitmap = getBitmap(drawable);
            // With no bitmap, only the filled shape is kept, and the layer is merged back before
            // returning.
            if (bitmap == null) {
                canvas.restore();
                return;
            }

            canvas.drawBitmap(bitmap, getMatrix(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight()), paint);
            // The border reuses the same paint, switched to stroke style and the border colour,
            // and redraws the same shape outline over the clipped bitmap.
            if (0 < mBorderWidth) {
                paint.setStrokeWidth((float) mBorderWidth);
                paint.setColor(mBorderColor);
                paint.setStyle(Paint.Style.STROKE);
                if (1 == mType) {
                    drawBorder(canvas, paint);
                } else if (2 == mType) {
                    drawCircle(canvas, paint);
                } else if (3 == mType) {
                    drawOval(canvas, paint);
                } else if (4 == mType) {
                    drawRound(canvas, paint);
                } else if (5 == mType) {
                    drawShape(canvas, paint);
                }
            }

            canvas.restore();
            // The bitmap is recycled only when the drawable is not a BitmapDrawable; a
            // BitmapDrawable's bitmap is left untouched.
            if (!(drawable instanceof BitmapDrawable) && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else if (mUiMode == UI_MODE_TEXT) {
            Paint textPaint = getTextPaint();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;
            // Centres the text vertically by putting the baseline half of (top + bottom) away from
            // the middle. For example, height 60, top -30 and bottom 8 give 30 + 15 - 4 = 41.
            int baseLineY = (int) (getHeight() / 2 - top / 2 - bottom / 2);
            // With Align.CENTER, this x coordinate is the horizontal centre of the text.
            int centerX = (getWidth() / 2);
            canvas.drawText(mTextContent, centerX, baseLineY, textPaint);
            canvas.restore();
        }
    }

    /**
     * 处理文字状态区域长度的问题
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only text-mode labels longer than two characters are widened, and only when the width
        // offered by the spec is below mLongTextViewWidth. For example, a 3-character label
        // offered 40px with mLongTextViewWidth at 90px is measured 90px wide, while a 2-character
        // label keeps the super result.
        if (mUiMode == UI_MODE_TEXT && !TextUtils.isEmpty(mTextContent) && mTextContent.length() > 2) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthSize < mLongTextViewWidth) {
                setMeasuredDimension(mLongTextViewWidth, getMeasuredHeight());
            }
        }
    }

    @Override
    protected Paint getFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mBottomDrawableColor);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Unlike getFillPaint this paint is not anti-aliased; the size is in pixels and the colour
     * comes from mTextColor.
     */
    private Paint getTextPaint() {
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        paint.setColor(mTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public void setUiMode(int mode) {
        // Setting the current mode again does nothing. As a result, the mode read from XML in the
        // constructor never goes through onUiModeChange and keeps its attribute values.
        if (mode == mUiMode) {
            return;
        }
        mUiMode = mode;
        onUiModeChange(mUiMode);
    }

    public int getUiMode() {
        return mUiMode;
    }

    /**
     * ui模式改变
     */
    private void onUiModeChange(int uiMode) {
        // Image mode uses the unconcerned icon and dark background when "isDark" equals "1",
        // otherwise the concerned icon and checked colour, and then clears the label. Text mode
        // removes the image with resource 0 and sets the subscribe colour and string. Any other
        // value changes nothing.
        switch (uiMode) {
            case UI_MODE_IMAGE: {
                if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
                    setImageDrawable(getContext().getResources().getDrawable(com.pritenor.video.core.R.drawable.ic_unconcerned));
                    setBackgroundDrawableColor(ColorUtils.getColor(getContext(), com.pritenor.video.core.R.color.color_focus_bg_dark));
                } else {
                    setImageResource(com.pritenor.video.core.R.drawable.ic_concerned);
                    setBackgroundDrawableColor(ColorUtils.getColor(getContext(), com.pritenor.video.core.R.color.color_subscribe_button_checked));
                }
                setText(null);
            }
            break;
            case UI_MODE_TEXT: {
                setImageResource(0);
                setBackgroundDrawableColor(ColorUtils.getColor(getContext(), com.pritenor.video.core.R.color.color_text_subscribe));
                setText(getContext().getString(com.pritenor.video.core.R.string.subscribe));
            }
            break;
        }
    }

    /**
     * 设置当前背景蒙版颜色
     */
    private void setBackgroundDrawableColor(@ColorRes int colorRes) {
        // Callers pass the colour returned by ColorUtils.getColor, and getFillPaint paints with it
        // on the next draw.
        mBottomDrawableColor = colorRes;
    }

    /**
     * 设置显示内容
     */
    private void setText(String textContent) {
        mTextContent = textContent;
    }

    /**
     * 设置文字的大小
     * @param sizePx 单位为像素
     */
    private void setTextSize(int sizePx) {
        mTextSize = sizePx;
    }
}
