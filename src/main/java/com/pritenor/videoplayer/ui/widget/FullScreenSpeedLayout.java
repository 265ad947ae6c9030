/*
 * Shows the list of playback speeds in full-screen mode and lets the user pick one. showView
 * decides which row is highlighted and whether the other rows can be picked, then redraws every
 * row. Each row's label, its speed value and the row count all come from SpeedRateUtil, looked up
 * by position. A tap on an enabled row reports a speed_change statistic with the video id, moves
 * the highlight to that row and passes the speed value and position to the callback set by
 * setItemClick.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.utils.SpeedStatisticsUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;
import com.pritenor.videoplayer.ui.menu.popup.SpeedPlayPopup;

/**
 * 全屏状态下，点击#播放速度后显示的播放速度切换列表
 */
public class FullScreenSpeedLayout extends RelativeLayout {

    private RecyclerView mRatioRecycler;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Row highlighted before the first showView call. Rebinding compares each position against it,
     * so changing it needs a full notifyDataSetChanged.
     */
    private int mCurrentPosition = 1;
    private RatioListAdapter mRatioAdapter;
    private SpeedPlayPopup.SelectSpeedClick mItemClick;
    /**
     * When false, rows other than the current one are drawn dimmed and disabled, so only the
     * highlighted row still reacts to taps.
     */
    private boolean mCanChangeRatio = true;
    /**
     * Passed as is to the speed statistic, so it stays null there until setVideoId is called.
     */
    private String mVideoId;

    public FullScreenSpeedLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FullScreenSpeedLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullScreenSpeedLayout(@NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors come here. The layout is inflated into this view, and the recycler
     * gets a vertical list and the single adapter that every later showView reuses.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vp_fullscreen_speed_play, this, true);
        mRatioRecycler = findViewById(R.id.ratio_recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRatioRecycler.setLayoutManager(mLinearLayoutManager);
        mRatioAdapter = new RatioListAdapter(getContext());
        mRatioRecycler.setAdapter(mRatioAdapter);
    }

    public void setVideoId(String id) {
        mVideoId = id;
    }

    public void setItemClick(SpeedPlayPopup.SelectSpeedClick itemClick) {
        mItemClick = itemClick;
    }

    /**
     * SpeedRateUtil turns the ratio into a row index. The whole list is rebound, not one row,
     * because the previously highlighted row also has to lose its style.
     */
    public void showView(float ratio, boolean canChangeRatio) {
        mCanChangeRatio = canChangeRatio;
        mCurrentPosition = SpeedRateUtil.getFullscreenRatioIndex(ratio);
        mRatioAdapter.notifyDataSetChanged();
    }

    class RatioListAdapter extends RecyclerView.Adapter {

        private Context context;

        public RatioListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.net_fullscreen_ratio_item,
                    parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.ratioTv = view.findViewById(R.id.ratio_tv);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each branch sets typeface, color and enabled state explicitly, because a recycled
            // holder keeps the look of the row it showed before.
            ViewHolder viewHolder = (ViewHolder) holder;
            final String item = SpeedRateUtil.getFullscreenRatio(position);
            viewHolder.ratioTv.setText(item);
            if (position == mCurrentPosition) {
                viewHolder.ratioTv.setTextColor(getResources().getColor(R.color.color_ff0C80FF));
                viewHolder.ratioTv.setEnabled(true);
                viewHolder.ratioTv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                viewHolder.ratioTv.setTypeface(Typeface.DEFAULT);
                if (mCanChangeRatio) {
                    viewHolder.ratioTv.setTextColor(getResources().getColor(R.color.c_white));
                    viewHolder.ratioTv.setEnabled(true);
                } else {
                    viewHolder.ratioTv.setTextColor(getResources().getColor(R.color.vp_30_white));
                    viewHolder.ratioTv.setEnabled(false);
                }
            }
            // The listener is replaced on each bind and captures this bind's position. The
            // highlighted row stays enabled, so tapping it again reports and calls back again.
            viewHolder.ratioTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    // The statistic goes out before the highlight moves and before the callback,
                    // and it is sent even when no callback is set.
                    SpeedStatisticsUtil.reportOnlineEvent(getContext(),
                            String.valueOf(SpeedRateUtil.getFullscreenRatioValue(position)), mVideoId, "speed_change");
                    mCurrentPosition = position;
                    // This is the adapter's own notifyDataSetChanged, which restyles both the old
                    // and the new highlighted row.
                    notifyDataSetChanged();
                    if (mItemClick != null) {
                        mItemClick.selectSpeedItem(SpeedRateUtil.getFullscreenRatioValue(position), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count and each row's label and value come from SpeedRateUtil, so they must
            // agree for every position below this count.
            return SpeedRateUtil.getRatioCount();
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView ratioTv;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ChangeSpeedListener {
        void onSpeedChange(float speed, int position);
    }
}
