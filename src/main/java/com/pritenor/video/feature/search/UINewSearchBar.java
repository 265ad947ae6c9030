/*
 * A search bar view with a text field, a clear button, and search and cancel buttons that forward
 * user input to an ISearchBarListener. Typing, gaining focus and tapping clear each report either
 * onTextClear or onTextChanged. The keyboard's search action clicks the search button. The
 * listener is set only through setSearchText(text, listener). If initValue was given bounds,
 * attaching the view animates the field from those bounds to its final margins, height and text
 * size over 100 ms, and isRunExitAnimation plays the reverse before calling onExitAnimationEnd.
 */
package com.pritenor.video.feature.search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Objects;

public class UINewSearchBar extends UIBase {
    private EditText mEtSearchKey;
    private ImageView mIvEditClear;
    private TextView mTvSearch;
    private TextView mTvSearchCancel;
    private ISearchBarListener mListener;
    /**
     * Text last set by setSearchText(String); the watcher skips the change callback when the field
     * holds exactly this text.
     */
    private String mLastSearchKey;

    /**
     * Set only by initValue; when false, both the entry and the exit animation are skipped.
     */
    private boolean isNeedAnimation = false;
    private int mLeft;
    private int mRight;
    private int marginEndOrigin;

    private int leftMarginStart;
    private int leftMarginEnd;
    private int leftMarginDValue;
    private int rightMarginStart;
    private int rightMarginEnd;
    private int rightMarginDValue;
    private int heightStart;
    private int heightEnd;
    private int heightDValue;
    private int textSizeStart;
    private int textSizeEnd;
    private int textSizeDValue;

    public UINewSearchBar(Context context) {
        super(context);
    }

    public UINewSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UINewSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_searchbar_new);
        mEtSearchKey = findViewById(R.id.v_edit);
        mIvEditClear = findViewById(R.id.v_clear);
        mTvSearch = findViewById(R.id.v_search);
        mTvSearchCancel = findViewById(R.id.v_search_cancel);
    }

    @Override
    public void initViewsEvent() {
        // 获得焦点时按当前输入内容回调
        mEtSearchKey.setOnFocusChangeListener((view, focus) -> {
            // On focus gain, reports the current content again: an empty field gives onTextClear
            // and any other text gives onTextChanged. This check does not compare against
            // mLastSearchKey.
            if (!focus){
                return;
            }

            if (mListener == null){
                return;
            }

            String key = mEtSearchKey.getText().toString();
            if (TextUtils.isEmpty(key)) {
                mListener.onTextClear();
            } else {
                mListener.onTextChanged(key);
            }
        });
        mEtSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and reports onTextClear.
                if (TxtUtils.isEmpty(s)) {
                    mIvEditClear.setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onTextClear();
                    }
                } else {
                    mIvEditClear.setVisibility(View.VISIBLE);
                    // This suppresses the callback for text set through setSearchText(String). For
                    // example, after setSearchText("cat") the watcher sees "cat" and stays silent,
                    // but typing "cats" fires onTextChanged("cats").
                    if (s.length() > 0
                            && mListener != null
                            && !TxtUtils.equals(s, mLastSearchKey)) {
                        mListener.onTextChanged(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtSearchKey.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                // The keyboard's search key runs whatever click listener setRightText installed on
                // the search button.
                mTvSearch.performClick();
                return true;
            }
            return false;
        });

        mIvEditClear.setOnClickListener(v -> {
            mEtSearchKey.setText("");
            if (mListener != null) {
                mListener.onTextClear();
            }
            // Shows the keyboard again so the user can keep typing after clearing.
            showSoftInput();
        });

        mTvSearchCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSearchCancelClicked();
            }
        });
    }

    public void setSearchText(String text) {
        mLastSearchKey = text;
        mEtSearchKey.setText(text);
        // Moves the caret to the end of the new text.
        mEtSearchKey.setSelection(mEtSearchKey.getText().length());
    }

    public void setSearchText(String text, ISearchBarListener listener) {
        // The text is set before the listener is assigned, so the watcher's callbacks for this
        // text do not reach the new listener. mLastSearchKey is left unchanged.
        mEtSearchKey.setText(text);
        mListener = listener;
    }

    public void setSearchHintText(String text) {
        mEtSearchKey.setHint(TxtUtils.isEmpty(text, ""));
    }

    public void setRightText(int strId, View.OnClickListener l) {
        // A resource id of 0 or below hides the search button instead of setting its text.
        if (strId > 0) {
            mTvSearch.setVisibility(View.VISIBLE);
            mTvSearch.setText(strId);
        } else {
            mTvSearch.setVisibility(View.GONE);
        }

        if (l == null) {
            mTvSearch.setOnClickListener(null);
        } else {
            mTvSearch.setOnClickListener(l);
        }
    }

    public String getEditText() {
        return TxtUtils.isEmpty(mEtSearchKey.getText().toString(), Objects.toString(mEtSearchKey.getHint(), null));
    }

    public boolean isHintText(String searchText) {
        // Compares the given text with the current hint; Objects.toString in getEditText yields
        // null when no hint is set.
        return TxtUtils.equals(searchText, mEtSearchKey.getHint());
    }

    public void showSoftInput() {
        // Posted to the view's queue so that focus and the keyboard request run after the current
        // work, such as the setText in the clear handler.
        mEtSearchKey.post(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mEtSearchKey.requestFocus();
            inputMethodManager.showSoftInput(mEtSearchKey, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /**
     * Runs immediately rather than posted: it clears focus first, then hides the keyboard using
     * the field's window token.
     */
    public void hideSoftInput() {
        mEtSearchKey.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEtSearchKey.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSearchButton(){
        mTvSearch.setVisibility(VISIBLE);
        mTvSearchCancel.setVisibility(GONE);
    }

    public void showSearchCancelButton(){
        mTvSearch.setVisibility(GONE);
        mTvSearchCancel.setVisibility(VISIBLE);
    }

    public void initValue(int left, int right) {
        // The animation is enabled when either bound is positive: initValue(0, 0) disables it,
        // while initValue(0, 500) enables it.
        if (left <= 0 && right <= 0) {
            isNeedAnimation = false;
            return;
        }
        isNeedAnimation = true;
        mLeft = left;
        mRight = right;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initValue must run before the view is attached, or the entry animation is skipped.
        if (!isNeedAnimation) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.search_layout).getLayoutParams();
        // The layout's original end margin is saved for use in the exit animation.
        marginEndOrigin = marginLayoutParams.getMarginEnd();

        leftMarginStart = mLeft;
        leftMarginEnd = getResources().getDimensionPixelOffset(R.dimen.dp_13);
        leftMarginDValue = leftMarginEnd - leftMarginStart;

        // The starting right margin is the distance from the right bound to the screen edge. For
        // example, a screen width of 1080 and a right bound of 1000 give 80 px, which animates
        // down to 0.
        rightMarginStart = DeviceUtils.getInstance().getScreenWidthPixels() - mRight;
        rightMarginEnd = 0;
        rightMarginDValue = rightMarginEnd - rightMarginStart;

        heightStart = getResources().getDimensionPixelOffset(R.dimen.h_edit);
        heightEnd = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        heightDValue = heightEnd - heightStart;

        textSizeStart = getResources().getDimensionPixelSize(R.dimen.sp_11);
        textSizeEnd = getResources().getDimensionPixelSize(R.dimen.sp_12);
        textSizeDValue = textSizeEnd - textSizeStart;

        // Each frame sets value = start + delta × fraction. With a left start of 100 and a left
        // end of 36, the delta is -64, so a fraction of 0.5 gives a margin of 68.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            // The size is set in pixels because the dimensions were already resolved to pixels
            // above.
            mEtSearchKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStart + textSizeDValue * ((float) animation.getAnimatedValue()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEtSearchKey.getLayoutParams();
            layoutParams.leftMargin = (int) (leftMarginStart + leftMarginDValue * (float) animation.getAnimatedValue());
            layoutParams.rightMargin = (int) (rightMarginStart + rightMarginDValue * (float) animation.getAnimatedValue());
            layoutParams.height = (int) (heightStart + heightDValue * (float) animation.getAnimatedValue());
            mEtSearchKey.setLayoutParams(layoutParams);
        });
        animator.setDuration(100);
        animator.start();
    }

    public boolean isRunExitAnimation() {
        if (!isNeedAnimation) {
            return false;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            // The exit animation runs the fraction from 0 to 1 but subtracts the deltas from the
            // end values, so each property returns to its start value.
            mEtSearchKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeEnd - textSizeDValue * ((float) animation.getAnimatedValue()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEtSearchKey.getLayoutParams();
            layoutParams.leftMargin = (int) (leftMarginEnd - leftMarginDValue * (float) animation.getAnimatedValue());
            // This works out to rightMarginStart × fraction − marginEndOrigin. For example, with a
            // start of 80 and an original margin of 20, the right margin moves from -20 to 60.
            layoutParams.rightMargin = (int) (0 - rightMarginDValue * (float) animation.getAnimatedValue() - marginEndOrigin);
            layoutParams.height = (int) (heightEnd - heightDValue * (float) animation.getAnimatedValue());
            mEtSearchKey.setLayoutParams(layoutParams);
        });
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the listener is notified in
                // that case too.
                if (mListener != null) {
                    mListener.onExitAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Returns false when no animation was configured; in that case this method never calls
        // onExitAnimationEnd.
        return true;
    }

    public interface ISearchBarListener {
        void onTextChanged(final String key);

        void onTextClear();

        void onSearchCancelClicked();

        void onExitAnimationEnd();
    }
}
