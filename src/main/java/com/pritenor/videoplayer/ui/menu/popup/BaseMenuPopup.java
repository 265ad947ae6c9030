/*
 * The popup is a view, not a window: show adds it to an anchor at full size and fades it in, and
 * dismiss fades it out and removes it when the fade ends. mIsShowing changes at once in both, so
 * isShowing tells the last request, not the state of the animation. Subclasses call configRootView
 * and init before setting a title or content, because init creates mContentView and vTitleText.
 * The show/hide listener is told after each show and each dismiss that had effect.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.impl.OnShowHideListener;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;

/**
 * A player menu laid over the anchor: a full-size root (a tap on it dismisses) holding a content
 * column on the right with a title and, usually, a list.
 */
public class BaseMenuPopup extends RelativeLayout {
    protected LinearLayout mContentView;
    protected FrameLayout mTitleLayout;
    protected TextView vTitleText;
    /** Where show() puts the menu, for menus shown without an argument. */
    protected ViewGroup anchor;
    protected AbsListView mAbsListView;
    protected boolean mIsShowing = false;
    protected Animator mAnimator;
    private OnShowHideListener<BaseMenuPopup> mShowHideListener;

    /**
     * Subclasses set this on the root so a tap outside the content closes the menu.
     */
    protected OnClickListener mDismissClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /** Set on the content so a tap inside it does not reach the root's dismiss. */
    protected OnClickListener mInvalidClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public BaseMenuPopup(Context context) {
        super(context);
    }

    protected void configRootView() {
        // Full size so a tap anywhere outside the content reaches the root.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
    }

    protected void init() {
        mContentView = new LinearLayout(getContext());
        mContentView.setOrientation(LinearLayout.VERTICAL);
        // Width comes from getPopupWidth(), which subclasses may override; the column fills the
        // height and is aligned right.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPopupWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mContentView.setLayoutParams(lp);
        addView(mContentView);

        mTitleLayout = new FrameLayout(getContext());
        vTitleText = new TextView(getContext());
        vTitleText.setTextColor(Color.WHITE);
        vTitleText.setGravity(Gravity.CENTER_VERTICAL);
        // The same padding on all four sides of the title.
        int padding = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right);
        vTitleText.setPadding(padding, padding, padding, padding);
        mTitleLayout.addView(vTitleText);
        mContentView.addView(mTitleLayout);
    }

    /** Applies getPopupWidth() again, after something it depends on changed. */
    protected void adjustPopupWidth() {
        // Needs init() to have run, since mContentView is created there.
        mContentView.getLayoutParams().width = getPopupWidth();
        mContentView.requestLayout();
    }

    protected int getPopupWidth() {
        return getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_width);
    }

    public void setTitle(String title) {
        vTitleText.setText(title);
    }

    public void setShowHideListener(OnShowHideListener<BaseMenuPopup> listener) {
        mShowHideListener = listener;
    }

    public void show(ViewGroup anchor) {
        if (anchor == null) {
            return;
        }
        // A view can have only one parent, and adding it while it still has one throws
        // IllegalStateException, so it is first taken out of any other parent.
        if (getParent() != anchor) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Needed after a fade-out left the view GONE, whatever animateIn a subclass uses.
        setVisibility(VISIBLE);
        mIsShowing = true;
        animateIn();
        if (mShowHideListener != null) {
            mShowHideListener.onShow(this);
        }
    }

    public void dismiss() {
        // A second dismiss does nothing, so onHide is reported once per show.
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        animateOut();
        // animateOut stores its animator in mAnimator; while it runs, removal waits until it ends.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // removeFromParent checks mIsShowing again, so a show during the fade keeps
                    // the view attached.
                    removeFromParent();
                }
            });
        } else {
            removeFromParent();
        }
        if (mShowHideListener != null) {
            mShowHideListener.onHide(this);
        }
    }

    private void removeFromParent() {
        // The view is removed only if no show has come in since the dismiss.
        if (!mIsShowing && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    protected void animateIn() {
        // mAnimator holds the latest animator so dismiss can wait for it.
        mAnimator = AnimatorFactory.animateAlphaIn(this);
    }

    protected void animateOut() {
        mAnimator = AnimatorFactory.animateAlphaOut(this);
    }

    /** True for a menu that closes itself once a choice is made. */
    public boolean autoDisMiss() {
        return true;
    }

    /** True for a menu the video pauses behind while it shows. */
    public boolean needPauseVideo() {
        return false;
    }
}
