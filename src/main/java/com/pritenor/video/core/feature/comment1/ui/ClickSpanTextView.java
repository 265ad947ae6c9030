/*
 * A text view that handles taps on ClickableSpans itself and keeps a long press and a span click
 * from both firing for one touch. Each ACTION_DOWN clears both flags. performLongClick sets
 * mPerformLongClick, so the ACTION_UP that follows skips the span lookup. A span hit on ACTION_UP
 * clicks the span, sets mPerformSpanClick and consumes the event.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickSpanTextView extends AppCompatTextView {

    private boolean mPerformLongClick;
    private boolean mPerformSpanClick;

    public ClickSpanTextView(Context context) {
        super(context);
    }

    public ClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Text without spans has nothing to hit, so the default touch handling applies unchanged.
        if (!(getText() instanceof Spanned)) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPerformLongClick = false;
            mPerformSpanClick = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The do/while(false) block lets the long-click case break out straight to the default
            // handling.
            do {
                if (mPerformLongClick) {
                    break;
                }
                Spanned spannedText = (Spanned) getText();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll; for example, a tap at x=50 with 10px left padding and no scroll gives
                // x=40.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-width range returns the spans that cover the tapped offset. Only the
                // first one is clicked, and the event is consumed before super sees it.
                ClickableSpan[] clickSpanTxt = spannedText.getSpans(off, off, ClickableSpan.class);
                if (clickSpanTxt.length > 0) {
                    clickSpanTxt[0].onClick(this);
                    mPerformSpanClick = true;
                    return true;
                }

            } while (false);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        mPerformLongClick = true;
        // After a span click this reports the long click as not handled and skips the default
        // long-click handling.
        return mPerformSpanClick ? false : super.performLongClick();
    }
}
