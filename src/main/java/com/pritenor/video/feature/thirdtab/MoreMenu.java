/*
 * A popup menu view with three rows: recently watched, diamond recharge and personal center. Every
 * constructor inflates the same layout into this LinearLayout. A tap on a row is translated from
 * its view id to a ClickType and passed to the callback set through setOnClickCallback; taps
 * before a callback is set are ignored.
 */
package com.pritenor.video.feature.thirdtab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pritenor.video.R;

/**
 * 更多菜单
 */

public class MoreMenu extends LinearLayout implements View.OnClickListener {
    private LinearLayout mRecentlyWatchLayout;
    private LinearLayout mDiamondLayout;
    private LinearLayout mPersonalLayout;
    private OnClickCallback mCallback;

    public MoreMenu(Context context) {
        super(context);
        init();
    }

    public MoreMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MoreMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated with no parent and then added as a child, so the layout's root becomes a child
        // of this view.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.live_more_layout, null));
        mRecentlyWatchLayout = (LinearLayout) findViewById(R.id.recently_watch);
        mDiamondLayout = (LinearLayout) findViewById(R.id.diamond_recharge);
        mPersonalLayout = (LinearLayout) findViewById(R.id.personal_center);

        mRecentlyWatchLayout.setOnClickListener(this);
        mDiamondLayout.setOnClickListener(this);
        mPersonalLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            return;
        }

        // Only the three row ids get this listener, so the default branch does not run for
        // listeners set here.
        switch (v.getId()) {
            case R.id.recently_watch:
                mCallback.onClick(ClickType.RECENTLY_WATCH);
                break;
            case R.id.diamond_recharge:
                mCallback.onClick(ClickType.DIAMOND_RECHARGE);
                break;
            case R.id.personal_center:
                mCallback.onClick(ClickType.PERSONAL_CENTER);
                break;
            default:
                break;
        }
    }

    public void setOnClickCallback(OnClickCallback callback) {
        mCallback = callback;
    }

    public interface OnClickCallback {
        void onClick(ClickType type);
    }

    /**
     * FeedChannelFullScreenFragment maps these constants, in this order, to entries 0, 1 and 2 of
     * its menu data.
     */
    public enum ClickType {
        /**
         * 最近观看
         */
        RECENTLY_WATCH,

        /**
         * 钻石充值
         */
        DIAMOND_RECHARGE,

        /**
         * 个人中心
         */
        PERSONAL_CENTER
    }
}
