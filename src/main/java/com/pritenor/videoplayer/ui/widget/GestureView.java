/*
 * A full-size overlay that shows gesture feedback: it starts GONE, fades in on show() and hides
 * itself 1500 ms after the last show or setPercent call. Subclasses supply the layout id and may
 * override hooks, which both constructors run in a fixed order: inflate, find views, set values,
 * wire events. A weakly referenced runnable, posted through the AsyncTaskUtils UI handler,
 * performs the delayed hide. show, hide, gone and release all read or clear mIsShowing.
 */
package com.pritenor.videoplayer.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;

import java.lang.ref.WeakReference;

public abstract class GestureView extends RelativeLayout implements GestureContract.IView {

    protected boolean mIsShowing;
    protected Animator mAnimator = null;
    protected boolean mIsPortrait = false;

    /**
     * Created once per view, so removeAutoDismiss cancels exactly the runnable that
     * triggerAutoDismiss posted. The weak reference keeps a pending post from holding the view
     * alive.
     */
    private Runnable mDismissRunnable = new DisMissRunnable(new WeakReference<>(this));

    public GestureView(Context context) {
        super(context);
        // These hooks run inside the super constructor, before any subclass field initializers. A
        // subclass field declared with an initializer would overwrite what a hook assigned to it.
        inflaterView();
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public GestureView(Context context, boolean isPortrait) {
        super(context);
        // Set before the hooks run, so subclass hooks can read the orientation.
        this.mIsPortrait = isPortrait;
        inflaterView();
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    private void inflaterView() {
        LayoutInflater.from(getContext())
                .inflate(inflateViewId(), this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts hidden; show() is what makes it appear.
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void triggerAutoDismiss() {
        // Cancelling first keeps at most one dismiss pending, so each call restarts the 1500 ms
        // countdown. For example, setPercent at 0 ms and again at 1000 ms hides the view at 2500
        // ms, not at 1500 ms.
        removeAutoDismiss();
        AsyncTaskUtils.runOnUIHandler(mDismissRunnable, 1500L);
    }

    protected void removeAutoDismiss() {
        AsyncTaskUtils.removeCallbacks(mDismissRunnable);
    }

    @Override
    public void attachPresenter(GestureContract.IPresenter presenter) {
    }

    @Override
    public void setPercent(int current, int max) {
        triggerAutoDismiss();
    }

    @Override
    public void adjustEnd() {
        gone();
    }

    @Override
    public final void show() {
        // A second show() while visible neither restarts the fade nor resets the timer; only
        // setPercent or triggerAutoDismiss extend it.
        if (mIsShowing) {
            return;
        }
        animateIn();
        mIsShowing = true;
        triggerAutoDismiss();
    }

    @Override
    public final void hide() {
        // Unlike gone(), this hides unconditionally and without animation. The auto-dismiss
        // runnable uses this path, so a subclass overriding gone() does not change the timed hide.
        setVisibility(View.GONE);
        if (mIsShowing) {
            mIsShowing = false;
        }
    }

    @Override
    public void release() {
        removeAutoDismiss();
        // Stops any running fade before the view is hidden.
        if (isNotNull(mAnimator)) {
            mAnimator.cancel();
        }
        gone();
    }

    public void gone() {
        if (mIsShowing) {
            setVisibility(View.GONE);
            mIsShowing = false;
        }
    }

    public void animateIn() {
        if (null != mAnimator) {
            // Ending the previous animator jumps it to its final values before the new one starts,
            // so a fade-out and a fade-in never run at once. The returned animator is kept for the
            // next end or cancel.
            mAnimator.end();
        }
        mAnimator = AnimatorFactory.animateAlphaIn(this);
    }

    public void animateOut() {
        if (null != mAnimator) {
            mAnimator.end();
        }
        mAnimator = AnimatorFactory.animateAlphaOut(this, 1500);
    }

    protected boolean isNotNull(Object object) {
        return null != object;
    }

    /**
     * 获取视图的资源ID
     *
     * @return 返回inflate的资源ID
     */
    protected abstract int inflateViewId();

    /**
     * 初始化View
     */
    protected void initFindViews() {

    }

    /**
     * 初始化View的值
     */
    protected void initViewsValue() {

    }

    /**
     * 初始化View的事件
     */
    protected void initViewsEvent() {

    }

    static class DisMissRunnable implements Runnable {
        private WeakReference<GestureView> mGestureView;

        DisMissRunnable(WeakReference<GestureView> gestureView) {
            mGestureView = gestureView;
        }

        @Override
        public void run() {
            // If the view has already been collected, there is nothing to hide.
            if (mGestureView.get() != null) {
                mGestureView.get().hide();
            }
        }
    }
}
