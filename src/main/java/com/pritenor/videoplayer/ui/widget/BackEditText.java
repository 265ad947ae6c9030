/*
 * Extends the compat edit text so a host hears about the Back key before the input method consumes
 * it. It also supplies a length filter that reports when typed or pasted text would exceed a
 * limit. Both report through one two-method listener interface, which can be set on the view, on
 * the filter or on both.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackEditText extends AppCompatEditText {

    private IBackEditListener mBackListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(IBackEditListener backListener) {
        mBackListener = backListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before the input method sees the key, so it fires even while the soft keyboard is
        // open. Both the down and the up event of Back pass this check, so one press can call
        // handlerBack twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mBackListener != null) {
                mBackListener.handlerBack();
            }
        }
        // The event is still passed on, so default handling runs after the listener.
        return super.dispatchKeyEventPreIme(event);
    }


    public static class MaxTextLengthFilter implements InputFilter {

        private int mMaxLength;
        private IBackEditListener mInnerBackListener;

        public MaxTextLengthFilter(int maxLength, IBackEditListener backListener) {
            mMaxLength = maxLength;
            mInnerBackListener = backListener;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed: max 10, dest length 8,
            // replacing 2 characters gives keep = 10 - 6 = 4.
            int keep = mMaxLength - (dest.length() - (dend - dstart));
            if (keep < (end - start)) {
                if (mInnerBackListener != null) {
                    mInnerBackListener.handlerMaxLength();
                }
            }
            // Returning null accepts the input as is. Otherwise a 6-character paste with keep 4 is
            // cut to its first 4 characters.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    /**
     * EditText回退按键事件回调
     */
    public interface IBackEditListener {
        void handlerBack();

        void handlerMaxLength();
    }
}
