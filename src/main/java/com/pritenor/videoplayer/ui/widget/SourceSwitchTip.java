/*
 * A tip image that slides in at the right edge, vertically centred, over a FrameLayout, and
 * removes itself after a delay. displayWithAutoDismiss adds the view and starts the in-animation
 * at once while the view is still GONE. 450 ms later the view becomes visible and schedules
 * dismiss for 8000 ms after that. dismiss starts the out-animation, and 450 ms later the view is
 * hidden and detached. For example, the slide-out begins at 8450 ms and removal happens at 8900
 * ms. isEnabled reads a boolean setting that defaults to false.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;

/**
 * 广告时切换源的提示，显示后自动消失。
 */
public class SourceSwitchTip extends RelativeLayout {
    public static final long MIN_AD_DURATION = 30000l; // 广告最小时间
    /**
     * All delayed steps (show, dismiss, remove) are posted through this one handler.
     */
    private WeakHandler mHandler = new WeakHandler();
    private static final long AUTO_DIMISS_TIME = 8000L;
    private ViewGroup mParentView;

    public SourceSwitchTip(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext();
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.vp_next_source_tip));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
        // Starts hidden, so nothing shows until the delayed step makes it visible.
        setVisibility(GONE);
    }

    public static boolean isEnabled(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, "ENABLE_SWITCH_SOURCE_ON_AD", false);
    }

    /**
     * The tip must not still be attached to a parent, because addView rejects a view that already
     * has one.
     */
    public void displayWithAutoDismiss(FrameLayout parent) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        parent.addView(this, params);
        mParentView = parent;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SourceSwitchTip.this.setVisibility(VISIBLE);
                dismissDelay(AUTO_DIMISS_TIME);
            }
        }, 450l);
        AnimatorFactory.animateInRightView(SourceSwitchTip.this);
    }

    private void dismissDelay(long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }

    private void dismiss() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSelf();
            }
        }, 450l);
        AnimatorFactory.animateOutRightView(this);
    }

    /**
     * The parent reference is cleared after removal, so a later removal does not reach the old
     * parent.
     */
    private void removeSelf() {
        setVisibility(GONE);
        if (mParentView != null) {
            mParentView.removeView(this);
        }
        mParentView = null;
    }

}
