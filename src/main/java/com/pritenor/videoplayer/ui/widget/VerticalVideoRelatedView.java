/*
 * A FrameLayout that shows a horizontal list of related episodes and can be dragged up and down
 * between two resting positions by changing its own top margin. onInterceptTouchEvent takes over a
 * gesture once it moves more vertically than horizontally, so horizontal swipes stay with the
 * list. onTouchEvent adds each vertical step to mSlideDistance, keeps it between 0 and
 * RELATED_VIEW_CAN_SLIDE_HEIGHT, and scrollThisView applies it as the margin. On release the view
 * snaps to the nearer end and tells the slide listener. List scrolling and getPercent do nothing
 * useful until setRecyclerView has created the adapter and layout manager.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.ui.adapter.VerticalVideoRelatedAdapter;

import java.util.List;

public class VerticalVideoRelatedView extends FrameLayout {
    private static final String TAG = "VideoRelatedView";
    /**
     * Values accepted by scrollViewPosition: bottom means a slide distance of 0 (largest top
     * margin), top means the full slide range.
     */
    public static final int SCROLL_TO_BOTTOM = 0;
    public static final int SCROLL_TO_TOP = 1;

    /**
     * Top margin when the view is not slid; dragging up lowers it by mSlideDistance.
     */
    public static final int THIS_VIEW_MARGIN_HEIGHT = DeviceUtils.dip2px(150.0f);
    /**
     * Full drag range, so topMargin runs from THIS_VIEW_MARGIN_HEIGHT down to
     * THIS_VIEW_MARGIN_HEIGHT minus this value.
     */
    public static final int RELATED_VIEW_CAN_SLIDE_HEIGHT = DeviceUtils.dip2px(92.0f);

    private View mLayoutView;
    private RecyclerView mVerticalVideoRelatedRecycler;
    private LinearLayoutManager mLinearLayoutManager;
    private VerticalVideoRelatedAdapter mAdapter;

    /**
     * Current upward offset in pixels, always kept within 0 and RELATED_VIEW_CAN_SLIDE_HEIGHT by
     * onTouchEvent, scrollViewPosition and the snap on release.
     */
    private int mSlideDistance;
    /**
     * Last raw touch point, set on DOWN and again after each handled vertical MOVE, so moves are
     * measured step by step.
     */
    private int mStartX;
    private int mStartY;

    private OnUpAndDownSlideListener mOnSlideListener;
    private OnSwitchVideoListener mOnSwitchVideoListener;

    public VerticalVideoRelatedView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VerticalVideoRelatedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalVideoRelatedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as root attaches the layout as a child, so the returned view is this view
        // itself.
        mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_related_view, this);
        mVerticalVideoRelatedRecycler = (RecyclerView) mLayoutView.findViewById(R.id.video_related_list);
    }

    /**
     * The first call builds the adapter, its cover-click forwarding and the layout manager; later
     * calls only hand new data to the existing adapter. Either way the list then scrolls to the
     * position the adapter reports as current.
     */
    public void setRecyclerView(List<Episode> videoList, int currentPosition, BaseUri baseUri) {
        if (mAdapter == null) {
            mAdapter = new VerticalVideoRelatedAdapter(getContext(), videoList, currentPosition, baseUri);
            mAdapter.setOnVideoCoverClickListener(new VerticalVideoRelatedAdapter.OnVideoCoverClickListener() {
                @Override
                public void onVideoCoverClick(int position) {
                    if (mOnSwitchVideoListener != null) {
                        mOnSwitchVideoListener.onSwitch(position);
                    }
                }
            });
            mLinearLayoutManager = new LinearLayoutManager(getContext());
            // A horizontal list leaves vertical movement free for dragging the whole view.
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mVerticalVideoRelatedRecycler.setLayoutManager(mLinearLayoutManager);
            mVerticalVideoRelatedRecycler.setAdapter(mAdapter);
        } else {
            mAdapter.updateData(videoList, currentPosition, baseUri);
        }

        scrollRecyclerView(mAdapter.getCurrentPosition());
    }

    public void scrollRecyclerView(int position) {
        if (mLinearLayoutManager != null) {
            // An offset of 0 puts the item at the start edge; before setRecyclerView the manager
            // is null and nothing happens.
            mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public String getPercent() {
        if (mAdapter != null) {
            return mAdapter.getPercent();
        }
        return "";
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves itself while dragging,
                // which would shift view-relative coordinates.
                mStartX = (int) ev.getRawX();
                mStartY = (int) ev.getRawY();
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercept mostly vertical moves so this view can slide up and down
                if (Math.abs(ev.getRawY() - mStartY) > Math.abs(ev.getRawX() - mStartX)) {
                    // From here the rest of the gesture goes to onTouchEvent, which starts from
                    // the DOWN point recorded above because a child received the DOWN.
                    intercepted = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getRawX();
                mStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawY() - mStartY) > Math.abs(event.getRawX() - mStartX)) {
                    // Positive when the finger moves up; from 800 to 770 gives 30, raising the
                    // view by 30 pixels.
                    int distanceY = mStartY - (int) event.getRawY();
                    if (distanceY > 0) {
                        // If the range were 276 pixels and mSlideDistance were 260, a 30-pixel
                        // step would stop at 276 instead of reaching 290.
                        if (mSlideDistance + distanceY > RELATED_VIEW_CAN_SLIDE_HEIGHT) {
                            mSlideDistance = RELATED_VIEW_CAN_SLIDE_HEIGHT;
                        } else {
                            mSlideDistance = mSlideDistance + distanceY;
                        }
                    } else {
                        if (mSlideDistance + distanceY < 0) {
                            mSlideDistance = 0;
                        } else {
                            mSlideDistance = mSlideDistance + distanceY;
                        }
                    }
                    Log.d(TAG, "ACTION MOVE-----HIDE_HEIGHT = " + RELATED_VIEW_CAN_SLIDE_HEIGHT + " mSlideDistance = " + mSlideDistance);

                    if (mOnSlideListener != null) {
                        // percent is mSlideDistance as a fraction of the range, from 0 to 1, and
                        // the flag is true only at the full range; distanceY is the raw step, not
                        // the clamped change.
                        mOnSlideListener.onSlide(distanceY, mSlideDistance / (float) RELATED_VIEW_CAN_SLIDE_HEIGHT, mSlideDistance == RELATED_VIEW_CAN_SLIDE_HEIGHT);
                    }
                    scrollThisView();
                    // Without resetting, each MOVE would add the whole distance since DOWN again.
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION UP-----HIDE_HEIGHT = " + RELATED_VIEW_CAN_SLIDE_HEIGHT + " mSlideDistance = " + mSlideDistance);
                // Snap to the top or bottom, whichever is nearer
                if (mSlideDistance >= (RELATED_VIEW_CAN_SLIDE_HEIGHT / 2)) {
                    mSlideDistance = RELATED_VIEW_CAN_SLIDE_HEIGHT;
                    if (mOnSlideListener != null) {
                        mOnSlideListener.onSlideTop();
                    }
                } else {
                    if (mOnSlideListener != null) {
                        mOnSlideListener.onSlideBottom();
                    }
                    mSlideDistance = 0;
                }
                scrollThisView();
                break;
        }

        return super.onTouchEvent(event);
    }

    private void scrollThisView() {
        // The cast needs the parent to give this view MarginLayoutParams; setLayoutParams then
        // lays it out again with the new margin.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        marginLayoutParams.topMargin = THIS_VIEW_MARGIN_HEIGHT - mSlideDistance;
        setLayoutParams(marginLayoutParams);

        if (mAdapter != null) {
            // Every list item is rebound after each position change, including each MOVE step.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any other value leaves mSlideDistance as it is but still reapplies the margin.
     */
    public void scrollViewPosition(int slideTo) {
        if (slideTo == SCROLL_TO_BOTTOM) {
            mSlideDistance = 0;
        } else if (slideTo == SCROLL_TO_TOP) {
            mSlideDistance = RELATED_VIEW_CAN_SLIDE_HEIGHT;
        }
        scrollThisView();
    }

    /**
     * Ignored until setRecyclerView has created the adapter.
     */
    public void showOrHidePlayHint(boolean show) {
        if (mAdapter != null) {
            mAdapter.showOrHidePlayHint(show);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it. onSlide fires for each
     * vertical step; onSlideTop or onSlideBottom fires once per release.
     */
    interface OnUpAndDownSlideListener {
        void onSlide(int distanceY, float percent, boolean slideToTop);

        void onSlideTop();

        void onSlideBottom();
    }

    public interface OnSwitchVideoListener {
        void onSwitch(int position);
    }

    /**
     * Only one listener is kept and a new call replaces it; null is allowed because every call
     * site checks for it.
     */
    public void setOnUpAndDownSlideListener(OnUpAndDownSlideListener l) {
        mOnSlideListener = l;
    }

    public void setOnSwitchVideoListener(OnSwitchVideoListener listener) {
        mOnSwitchVideoListener = listener;
    }
}
