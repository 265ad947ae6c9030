package com.pritenor.video.core.feature.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports key events before the input method sees them (e.g. back while the
 * keyboard is up).
 */
public class PreImeEditText extends EditText {
    public interface OnPreImeListener {
        void dispatchKeyEventPreIme(KeyEvent event);
    }

    private OnPreImeListener mOnPreImeListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreImeListener(OnPreImeListener listener) {
        mOnPreImeListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (mOnPreImeListener != null) {
            mOnPreImeListener.dispatchKeyEventPreIme(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
