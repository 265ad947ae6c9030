/*
 * A comment input bar that slides its input row up above either the soft keyboard or an emoji
 * panel of the same height, and removes itself when the keyboard is closed. On attach it registers
 * a global-layout listener on the activity's decor view. Each layout pass compares the visible
 * display frame with the decor height to detect the keyboard opening or closing, saves the
 * measured keyboard height in preferences and animates the row's bottom margin to it. Clicking the
 * emoji button sets a flag, so the keyboard closing right after is treated as a switch to the
 * emoji panel rather than a dismissal. Exits go through removeSelf, which resets state before
 * detaching, and then the text is reported to the behavior listener.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentUIBehavior;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiStringUtils;

public class SendCommentView extends UIBase implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between two handled clicks; onClick drops any click arriving
     * sooner than this after the last handled one.
     */
    private final int CLICK_TIME_INTERVAL = 500;

    /**
     * Set by showEmojiLayoutFirst before attaching; onAttachedToWindow then opens the emoji panel
     * instead of the keyboard and clears the flag, so it applies to one attach only.
     */
    private boolean mShowEmojiLayoutAtFirst;

    private LinearLayout mCommentLayout;
    private EditText mEditText;
    private LinearLayout mEmojiLayout;
    private ImageView mEmojiButton;
    private ImageView mSendButton;
    private ViewPager mEmojiViewPager;
    private EmojiPageDot mEmojiPageDot;

    /**
     * True after a layout pass saw the visible frame end above the window bottom;
     * calculateGlobalLayout uses it to act only when the state changes.
     */
    private boolean mIsSoftKeyboardShowing;
    /**
     * Set by an emoji button click so that the keyboard closing right after keeps the bar open for
     * the emoji panel instead of dismissing it.
     */
    private boolean mHaveClickEmojiLayout;
    /**
     * Measured on attach; when true, the navigation bar height is subtracted from the decor height
     * in every keyboard check.
     */
    private boolean mHaveNavigationBar;
    /**
     * Visible-frame bottom from the last keyboard-open pass; a later pass with the same bottom is
     * ignored.
     */
    private int mPreBottom;
    /**
     * Keyboard height in pixels, loaded from preferences, overwritten on each detected opening and
     * also used as the emoji panel height.
     */
    private int mSoftKeyboardHeight;
    /**
     * Time of the last handled click, compared against CLICK_TIME_INTERVAL.
     */
    private long mClickTime;

    private ICommentUIBehavior mBehaviorListener;

    public SendCommentView(Context context) {
        super(context);
    }

    public SendCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.send_comment_layout);
        mCommentLayout = findViewById(R.id.send_comment_layout);
        mEmojiViewPager = findViewById(R.id.emoji_view_pager);
        mSendButton = findViewById(R.id.send_comment_button);
        // Selected means enabled here: the send button stays unselected until the text holds
        // non-blank content.
        mSendButton.setSelected(false);
        mEmojiButton = findViewById(R.id.comment_emoji);
        mEditText = findViewById(R.id.send_comment_edit);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates whether sending is allowed.
                updateSendButtonBg(s);
            }
        });
        mEmojiLayout = findViewById(R.id.emoji_layout);
        mEmojiPageDot = findViewById(R.id.dot);

        mSendButton.setOnClickListener(this);
        mEmojiButton.setOnClickListener(this);
        findViewById(R.id.comment_emoji_layout).setOnClickListener(this);
        findViewById(R.id.send_comment_button_layout).setOnClickListener(this);
        // Clicks on this view itself, outside the input row, fall into onClick's default branch,
        // which dismisses the bar.
        setOnClickListener(this);
    }

    @Override
    public void initViewsValue() {
        // 获取保存的软件盘高度
        mSoftKeyboardHeight = CPreference.getInstance().getSoftKeyboardHeight();
    }

    /**
     * Optional listener: every call site checks it for null before passing it send text, final
     * input text or emoji panel notices.
     */
    public void setBehaviorListener(ICommentUIBehavior listener) {
        mBehaviorListener = listener;
    }

    public void showEmojiLayoutFirst() {
        mShowEmojiLayoutAtFirst = true;
    }

    /**
     * Held in a field so the same instance can be removed in onDetachedFromWindow.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = () -> calculateGlobalLayout();

    private void calculateGlobalLayout() {
        Rect rect = new Rect();
        // Assumes the view was created with an Activity context; any other context throws
        // ClassCastException here.
        View decorView = ((Activity) getContext()).getWindow().getDecorView();
        int decorViewHeight = decorView.getHeight();

        View contentView = decorView.findViewById(android.R.id.content);
        // When the content view is not found, this layout pass is skipped.
        if (contentView == null) {
            return;
        }
        contentView.getWindowVisibleDisplayFrame(rect);

        int navigationBarHeight = 0;
        if (mHaveNavigationBar) {  // 有虚拟键盘的手机，布局时候会被顶到一块，需要加上其高度
            navigationBarHeight = DeviceUtils.getInstance().getNavigationBarHeight();
        }

        // For a decor height of 2000 and a navigation bar of 120, a frame bottom of 1880 means
        // nothing covers the window, so the keyboard is taken as closed.
        if ((decorViewHeight - navigationBarHeight) == rect.bottom) { // 隐藏软件盘，没展开表情布局面板
            // Only the first closed pass after an open one does anything; further layout passes
            // while closed return here.
            if (!mIsSoftKeyboardShowing) {
                return;
            }
            mIsSoftKeyboardShowing = false;
            // If the close followed an emoji button click, the bar stays and the emoji panel
            // replaces the keyboard; otherwise the bar removes itself and reports the text.
            if (!mHaveClickEmojiLayout) {
                mHaveClickEmojiLayout = false;
                removeSelf();
                notifyInputText(mEditText.getText().toString());
            }
        } else { // 展开软件盘/表情布局面板
            // Layout passes repeat often; an unchanged bottom while already open returns, but a
            // changed bottom, such as a keyboard resize, is measured again.
            if (mIsSoftKeyboardShowing && mPreBottom == rect.bottom) { // 展开过软件盘
                return;
            }

            mPreBottom = rect.bottom;
            mHaveClickEmojiLayout = false;
            mIsSoftKeyboardShowing = true;

            // For example 2000 - 1100 - 120 = 780 pixels; saving it lets a later emoji-first open
            // use the real keyboard height.
            mSoftKeyboardHeight = decorViewHeight - rect.bottom - navigationBarHeight;
            CPreference.getInstance().setSoftKeyboardHeight(mSoftKeyboardHeight);
            // A zero or negative height is still stored but does not move the row.
            if (mSoftKeyboardHeight > 0) {
                ascendCommentLayout(mSoftKeyboardHeight);
                // The emoji panel is hidden 200 ms later rather than at once.
                hideEmojiLayoutDelay();
            }
            mEmojiButton.setSelected(false);
        }
    }

    /**
     * The first call builds the pager adapter with this height; later calls only resize when the
     * height differs.
     */
    private void showEmojiLayout(int height) {
        if (mBehaviorListener != null) {
            mBehaviorListener.showEmojiLayout(true);
        }
        mEmojiLayout.setVisibility(View.VISIBLE);
        if (haveInitedEmojiLayout()) {
            recalculateEmojiLayoutHeight(height);
        } else {
            initEmojiLayout(height);
            // The dot count is set once, equal to the adapter's page count when the adapter is
            // created.
            mEmojiPageDot.setDotCount(mEmojiViewPager.getAdapter().getCount());
        }
    }

    private void hideEmojiLayout() {
        if (mEmojiLayout.getVisibility() == View.INVISIBLE) {
            return;
        }
        mEmojiLayout.setVisibility(View.INVISIBLE);
    }

    private void hideEmojiLayoutDelay() {
        postDelayed(() -> {
            // The view may have been removed during the 200 ms wait, in which case the panel is
            // left alone.
            if (isAttachedToWindow()) {
                hideEmojiLayout();
            }
        }, 200);
    }

    /**
     * Pages get the panel height minus the dot strip; a 780 px height with a 40 px strip gives 740
     * px pages, and the panel is set back to 740 + 40 = 780.
     */
    private void recalculateEmojiLayoutHeight(int height) {
        if (mEmojiLayout.getHeight() == height) {
            return;
        }
        int screenWidthPixels = DeviceUtils.getInstance().getScreenWidthPixels();
        height = height - mEmojiPageDot.getLayoutParams().height;
        EmojiViewPagerAdapter adapter = (EmojiViewPagerAdapter) mEmojiViewPager.getAdapter();
        adapter.setSize(screenWidthPixels, height);
        adapter.forceChangeLayoutSize();

        mEmojiLayout.getLayoutParams().height = height + mEmojiPageDot.getLayoutParams().height;
        mEmojiViewPager.requestLayout();
    }

    private void ascendCommentLayout(int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCommentLayout.getLayoutParams();
        // Returns when already at that margin, since each run starts the margin at 0 and would
        // drop the row first.
        if (layoutParams.bottomMargin == height) {
            return;
        }
        cancelFocusEditText();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float v = (float) valueAnimator1.getAnimatedValue();
            ((RelativeLayout.LayoutParams) mCommentLayout.getLayoutParams()).bottomMargin = (int) (height * v);
            mCommentLayout.requestLayout();
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Focus, cleared before the animation, is restored only when it ends.
                requestFocusEditText();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valueAnimator.start();
    }

    public boolean isShowing() {
        // removeSelf detaching the view makes this false.
        return getParent() != null;
    }

    public void dismiss() {
        removeSelf();
        // Reports the untrimmed text, while the outside-click path in onClick reports it trimmed.
        notifyInputText(mEditText.getText().toString());
    }

    private void descendCommentLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCommentLayout.getLayoutParams();
        // Lowered at once, without animation.
        layoutParams.bottomMargin = 0;
        mCommentLayout.requestLayout();
    }

    private void requestFocusEditText() {
        // Posted, so the focus request runs on a later pass of the message queue.
        mEditText.post(() -> mEditText.requestFocus());
    }

    private void cancelFocusEditText() {
        mEditText.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Clicks at 1000 ms and 1300 ms: the second is dropped because only 300 ms passed.
        if (System.currentTimeMillis() - mClickTime < CLICK_TIME_INTERVAL) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        // Every handled click clears the flag; only the emoji branch sets it again.
        mHaveClickEmojiLayout = false;
        switch (v.getId()) {
            case R.id.send_comment_button:
            case R.id.send_comment_button_layout:
                // An unselected send button means the text is blank, so the click is ignored.
                if (!mSendButton.isSelected()) {
                    return;
                }
                sendComment(mEditText.getText().toString().trim());
                break;
            case R.id.comment_emoji:
            case R.id.comment_emoji_layout:
                // With the keyboard open, the button turns selected, the panel opens at keyboard
                // height and the toggle hides the keyboard. With it closed, the toggle opens the
                // keyboard and the open pass hides the panel.
                mHaveClickEmojiLayout = true;
                mEmojiButton.setSelected(mIsSoftKeyboardShowing);
                if (mIsSoftKeyboardShowing) {
                    showEmojiLayout(mSoftKeyboardHeight);
                }
                toggleSoftInput();
                break;
            default:
                // Any other view, such as the background, dismisses the bar with trimmed text.
                removeSelf();
                notifyInputText(mEditText.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any gap between the decor bottom and the visible frame at attach time counts as a
        // navigation bar.
        mHaveNavigationBar = haveNavigationBar();
        ((Activity) getContext()).getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        setVisibility(View.VISIBLE);
        if (mShowEmojiLayoutAtFirst) {
            // With no stored keyboard height yet, the dimension resource gives the panel height.
            int height = mSoftKeyboardHeight == 0?
                    (int) getResources().getDimension(R.dimen.dp_239) : mSoftKeyboardHeight;
            mEmojiButton.setSelected(true);
            showEmojiLayout(height);
            ascendCommentLayout(height);
        } else {
            // Opens the keyboard; the layout pass that follows raises the row.
            toggleSoftInput();
        }
        mShowEmojiLayoutAtFirst = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the same listener instance added on attach, so later layout passes no longer
        // reach this view.
        super.onDetachedFromWindow();
        ((Activity) getContext()).getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private boolean haveNavigationBar() {
        View decorView = ((Activity) getContext()).getWindow().getDecorView();
        int decorViewHeight = decorView.getHeight();

        View contentView = decorView.findViewById(android.R.id.content);
        if (contentView == null) {
            return false;
        }
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        // Any positive gap counts, whatever its size.
        return decorViewHeight - rect.bottom > 0;
    }

    private void removeSelf() {
        ViewParent parent = getParent();
        if (parent == null) {
            return;
        }
        // reset hides the panel, lowers the row and closes the keyboard if it is marked showing,
        // all before the view is removed.
        reset();
        ((ViewGroup) parent).removeView(this);
    }

    private EmojiViewPagerAdapter.EmojiPageClickListener mEmojiPageClickListener = new EmojiViewPagerAdapter.EmojiPageClickListener() {
        @Override
        public void emojiClick(String text) {
            // The inserted emoji gets an absolute size from the sp_16 dimension, given in pixels
            // because dip is false.
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_16), false);
            int start = mEditText.getSelectionStart();
            int end = mEditText.getSelectionEnd();
            if (start == end) { // 插入输入框中
                mEditText.getText().insert(start, text);
            } else { // 选中文本了，替换文本操作
                mEditText.getText().replace(start, end, text);
            }
            // The span starts at start and covers the inserted length: replacing selection 3..7
            // with a two-character emoji spans 3..5.
            mEditText.getText().setSpan(textSizeSpan, start, start + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void deleteClick() {
            delete();
        }
    };

    private void notifyInputText(String text) {
        if (mBehaviorListener != null) {
            mBehaviorListener.receiveSoftKeyboardInputText(text);
        }
    }

    private void sendComment(String text) {
        boolean result = true;
        if (mBehaviorListener != null) {
            // The listener's result decides whether the text is cleared; with no listener it
            // counts as success.
            result = mBehaviorListener.clickSendCommentButton(text);
        }
        removeSelf();
        if (result) {
            mEditText.setText("");
            mEditText.setHint(getResources().getString(R.string.send_comment_default_txt));
        }
        // On success the reported text is empty, because it was cleared above.
        notifyInputText(mEditText.getText().toString());
    }

    public void showDefaultHint() {
        mEditText.setHint(getResources().getString(R.string.send_comment_default_txt));
    }

    public void showCustomHint(String preStr) {
        mEditText.setHint(preStr);
    }

    public void clearText() {
        mEditText.setText("");
    }

    /**
     * Keeps the typed text; the default hint comes back only when the text is blank.
     */
    public void reset() {
        hideEmojiLayout();
        descendCommentLayout();
        mEmojiButton.setSelected(false);
        // toggleSoftInput flips the keyboard state, so it is called only while the keyboard is
        // marked showing.
        if (mIsSoftKeyboardShowing) {
            toggleSoftInput();
            mIsSoftKeyboardShowing = false;
        }
        mHaveClickEmojiLayout = false;
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            mEditText.setHint(getResources().getString(R.string.send_comment_default_txt));
        }
    }

    private boolean haveInitedEmojiLayout() {
        // initEmojiLayout sets this height to a positive value, while MATCH_PARENT and
        // WRAP_CONTENT are negative constants.
        return mEmojiLayout.getLayoutParams().height > 0;
    }

    /**
     * Builds the adapter once: pages are sized to the screen width and the panel height minus the
     * dot strip, and each page change moves the selected dot.
     */
    private void initEmojiLayout(int height) {
        ViewGroup.LayoutParams layoutParams = mEmojiLayout.getLayoutParams();
        layoutParams.height = height;

        int screenWidthPixels = DeviceUtils.getInstance().getScreenWidthPixels();
        height = height - mEmojiPageDot.getLayoutParams().height;
        EmojiViewPagerAdapter adapter = new EmojiViewPagerAdapter(getContext());
        adapter.setSize(screenWidthPixels, height);
        adapter.setClickListener(mEmojiPageClickListener);
        mEmojiViewPager.setAdapter(adapter);
        mEmojiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mEmojiPageDot.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mEmojiLayout.setLayoutParams(layoutParams);
    }

    private void updateSendButtonBg(Editable editable) {
        // Text made only of whitespace also disables sending.
        if (editable.length() == 0 || TextUtils.isEmpty(editable.toString().trim())) {
            mSendButton.setSelected(false);
        } else {
            mSendButton.setSelected(true);
        }
    }

    /**
     * 软件盘，退格键
     */
    private void delete() {
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start == end) { // 没有选中内容
            if (start == 0) {
                return;
            }

            // When MiStringUtils.isEmojiCharacter reports the preceding char, two chars are
            // removed: cursor 5 deletes 3..5; otherwise only 4..5.
            if (MiStringUtils.isEmojiCharacter(mEditText.getText().charAt(start - 1))) {
                mEditText.getText().delete(start - 2, start);
            } else {
                mEditText.getText().delete(start - 1, start);
            }
        } else { // 选中文本了，删除选中文本
            mEditText.getText().delete(start, end);
        }
    }

    /**
     * toggleSoftInput shows the keyboard if hidden and hides it if shown, so callers must track
     * which state they expect.
     */
    private void toggleSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, 0);
    }
}
