/*
 * Bottom-sheet comment box used as one shared instance: init stores a weak reference to a Context,
 * getInstance builds the dialog from it on first call, and destroy clears the instance so the next
 * call builds a new one. Showing the dialog pops the soft keyboard after a short delay, and every
 * dismissal hides it first. The publish button is enabled only while the trimmed text is
 * non-empty; pressing it hands the text to the CommentSendListener and closes the dialog, and
 * commentResult later either clears the box or restores the last trimmed text.
 */
package com.pritenor.video.core.feature.h5;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.task.WeakHandler;

import java.lang.ref.WeakReference;

public class CommentDialog extends Dialog {
    private static final int COMMENT_LEN = 1000;

    private TextView mCancelTxt, mPublishTxt;
    private PreImeEditText mCommentEdit;
    /**
     * Trimmed copy of the box's text, updated on every change and put back by commentResult on
     * failure.
     */
    private String mCurrentText;
    private WeakHandler mWeakHandler = new WeakHandler();
    private CommentSendListener mCommentSendListener;
    private static CommentDialog dialog;
    private static WeakReference<Context> mContext;

    public CommentDialog(@NonNull Context context) {
        super(context, R.style.comment_dialog);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before setContentView below, or Android throws; the
            // full-width, wrap-height, bottom-gravity layout with no decor background or padding
            // makes the dialog sit flush along the screen's bottom edge.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackground(null);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);

        }
        setContentView(initView(context));
    }

    public static void init(Context context) {
        mContext = new WeakReference<>(context);
    }

    public static CommentDialog getInstance() {
        if (dialog == null) {
            synchronized (CommentDialog.class) {
                // Returns null when init was never called or its Context has been collected, so
                // callers must check the result.
                if (dialog == null && mContext != null && mContext.get() != null) {
                    dialog = new CommentDialog(mContext.get());
                }
            }
        }
        return dialog;
    }


    @NonNull
    private View initView(@NonNull Context context) {
        View commentView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_view, null);
        mCancelTxt = (TextView) commentView.findViewById(R.id.txt_cancel);
        mPublishTxt = (TextView) commentView.findViewById(R.id.txt_publish);
        mCommentEdit = (PreImeEditText) commentView.findViewById(R.id.edit_comment);
        mCommentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_LEN)});

        mCancelTxt.setOnClickListener(mOnClickListener);
        mPublishTxt.setOnClickListener(mOnClickListener);
        // This must follow setOnClickListener, which makes a view clickable again; the text
        // watcher turns it back on once text is typed.
        mPublishTxt.setClickable(false);
        mCommentEdit.addTextChangedListener(getTextWatcher());
        mCommentEdit.setOnPreImeListener(new PreImeEditText.OnPreImeListener() {
            @Override
            public void dispatchKeyEventPreIme(KeyEvent event) {
                // A back key event delivered here dismisses the dialog, and dismiss also hides the
                // keyboard.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
            }
        });
        return commentView;
    }

    @Override
    public void show() {
        super.show();
        // Delayed 100 ms so the keyboard request comes after the window is up; destroy removes the
        // runnable if it has not yet run.
        mWeakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImeUtil.ShowSoftInput(mCommentEdit);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        // Hidden before super.dismiss so the edit box still has its window token.
        ImeUtil.HideSoftInput(mCommentEdit);
        super.dismiss();
    }

    private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mCancelTxt) {
                dismiss();
            } else if (v == mPublishTxt) {
                if (mCommentSendListener != null) {
                    // Trimmed, then newlines become spaces, so "  hi\nthere \n" is sent as "hi
                    // there". The dialog closes even when no listener is set.
                    String comment = mCommentEdit.getText().toString().trim().replaceAll("\n", " ");
                    mCommentSendListener.sendComment(comment);
                }
                dismiss();
            }
        }
    };

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                mCurrentText = string;
                // Whitespace-only text trims to empty and leaves publish disabled with the dimmed
                // color.
                if (string.length() > 0) {
                    mPublishTxt.setClickable(true);
                    mPublishTxt.setTextColor(Color.parseColor("#30acf3"));
                    char[] chars = string.toCharArray();
                    int count = chars.length;
                } else {
                    mPublishTxt.setClickable(false);
                    mPublishTxt.setTextColor(Color.parseColor("#9930acf3"));
                }
            }
        };
    }

    public void setMsg(String str) {
        if (!TextUtils.isEmpty(str)) {
            // A non-empty name is formatted into the reply hint; otherwise the default comment
            // hint is shown.
            mCommentEdit.setHint(String.format(getContext().getString(R.string.reply_comment_title), str));
        } else {
            mCommentEdit.setHint(getContext().getString(R.string.h5_comment_hint));
        }
    }

    public void setCommentSendListener(CommentSendListener listener) {
        mCommentSendListener = listener;
    }

    public void destroy() {
        dismiss();
        if (mWeakHandler != null) {
            // Drops a pending keyboard runnable, then clears the static instance so getInstance
            // creates a fresh dialog.
            mWeakHandler.removeCallbacksAndMessages(null);
        }
        mCurrentText = null;
        dialog = null;
    }

    public void commentResult(boolean success) {
        if (success) {
            mCurrentText = null;
        }
        // On failure the last trimmed text goes back into the box, so typed "  hello " returns as
        // "hello"; setText also runs the text watcher, re-enabling publish.
        mCommentEdit.setText(mCurrentText);
    }

    public interface CommentSendListener {
        void sendComment(String comment);
    }
}
