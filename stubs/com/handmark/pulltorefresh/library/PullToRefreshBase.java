// Small replacement for the handmark PullToRefresh library (not served), as the app's callers use
// it: a layout around a scrollable view that, when the view is at its start (or end) and is pulled
// further, shows a loading header (footer), and on release past its size calls the refresh
// listener until onRefreshComplete. The header is the fork's AnimLoadingLayout, which lives in the
// app sources and is loaded by name.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final String LOADING_LAYOUT_CLASS = "com.handmark.pulltorefresh.library.internal.AnimLoadingLayout";
    private static final String STATE_SUPER = "ptr_super";
    private static final float FRICTION = 2f;
    private static final int LOADING_LAYOUT_DP = 64;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING }

    public enum Orientation { VERTICAL, HORIZONTAL }

    public enum AnimationStyle { ROTATE }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The fork's listener: told how many items lie below the last visible one.
     */
    public interface OnInvisibleItemCountListener {
        void onInvisibleItemCount(int count);
    }

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private int mLoadingLayoutSize;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentPull = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mOnRefreshListener;
    private final int mTouchSlop;
    private float mInitialMotionY;
    private float mLastMotionY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    /**
     * The style argument is dropped here, while the library uses it to pick the kind of loading
     * layout; this stub always loads the one class named above.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, null, mode);
    }

    /**
     * Of the layout attributes, this stub passes them only to LinearLayout and the refreshable
     * view, while the library also reads its ptr attributes (mode and other pull options) from
     * them; here the mode comes only from the constructor.
     */
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingLayoutSize = Math.round(LOADING_LAYOUT_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingLayoutSize));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingLayoutSize));
        // The header and footer sit outside the padding; pulling scrolls them into view.
        setPadding(0, -mLoadingLayoutSize, 0, -mLoadingLayoutSize);
    }

    private LoadingLayout createLoadingLayout(Context context, Mode mode) {
        try {
            return (LoadingLayout) Class.forName(LOADING_LAYOUT_CLASS)
                    .getConstructor(Context.class, Mode.class, Orientation.class, TypedArray.class)
                    .newInstance(context, mode, getPullToRefreshScrollDirection(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + LOADING_LAYOUT_CLASS, e);
        }
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** This replacement has no over-scroll effect, so there is nothing to switch. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public final void setLoadingDrawable(Drawable drawable) {
        mHeaderLayout.setLoadingDrawable(drawable);
        mFooterLayout.setLoadingDrawable(drawable);
    }

    public final void setLoadingUrl(String url) {
        mHeaderLayout.setLoadingUrl(url);
        mFooterLayout.setLoadingUrl(url);
    }

    /**
     * Starts a refresh from code, as if pulled from the start (or the end where only that is
     * allowed), and calls the listener.
     */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored: the layout is always scrolled into view and the listener called.
        // Given false, the library skips the scroll and only calls the listener.
        if (!isRefreshing()) {
            mCurrentPull = mMode.permitsPullFromEnd() && !mMode.permitsPullFromStart()
                    ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            setState(State.MANUAL_REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private LoadingLayout currentLoadingLayout() {
        return mCurrentPull == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    /**
     * Every move here is an instant scrollTo, while the library animates each one with a smooth
     * scroll; on refreshing, the library calls the listener once that scroll ends, but this stub
     * calls it at once.
     */
    private void setState(State state) {
        mState = state;
        LoadingLayout layout = currentLoadingLayout();
        switch (state) {
            case RESET:
                scrollTo(0, 0);
                mHeaderLayout.reset();
                mFooterLayout.reset();
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            default:
                layout.refreshing();
                scrollTo(0, mCurrentPull == Mode.PULL_FROM_END ? mLoadingLayoutSize : -mLoadingLayoutSize);
                if (mOnRefreshListener != null) {
                    if (mCurrentPull == Mode.PULL_FROM_END) {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    }
                }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastMotionY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mCurrentPull = Mode.PULL_FROM_START;
                        mIsBeingDragged = true;
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mCurrentPull = Mode.PULL_FROM_END;
                        mIsBeingDragged = true;
                    }
                    mLastMotionY = event.getY();
                }
                break;
            default:
                mIsBeingDragged = false;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int value = Math.round((mInitialMotionY - mLastMotionY) / FRICTION);
        value = mCurrentPull == Mode.PULL_FROM_START ? Math.min(value, 0) : Math.max(value, 0);
        scrollTo(0, value);
        int distance = Math.abs(value);
        currentLoadingLayout().onPull(distance / (float) mLoadingLayoutSize);
        if (distance < mLoadingLayoutSize && mState != State.PULL_TO_REFRESH) {
            setState(State.PULL_TO_REFRESH);
        } else if (distance >= mLoadingLayoutSize && mState == State.PULL_TO_REFRESH) {
            setState(State.RELEASE_TO_REFRESH);
        }
    }

    /**
     * Only the subclass extras and the parent's state are kept. The library also saves and
     * restores the mode and refresh state, and on restore hands the subclass its bundle back,
     * which this stub never does.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        onPtrSaveInstanceState(bundle);
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state instanceof Bundle ? ((Bundle) state).getParcelable(STATE_SUPER) : state);
    }
}
