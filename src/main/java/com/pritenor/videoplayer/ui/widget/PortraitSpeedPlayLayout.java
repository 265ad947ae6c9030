/*
 * A portrait overlay that lists playback speeds in a horizontal RecyclerView and reports the
 * chosen one. showView makes it visible, turns the current rate into a list position through
 * SpeedRateUtil and rebinds the list. The adapter highlights that position and, when rate changes
 * are not allowed, greys out and disables the others. Tapping a speed logs a statistics event,
 * hides the overlay and passes the rate and its image id to the ChangeSpeedListener; tapping
 * anywhere else on the overlay just hides it. Item count, labels, rates and image ids all come
 * from SpeedRateUtil by position.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.utils.SpeedStatisticsUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;

public class PortraitSpeedPlayLayout extends FrameLayout implements View.OnClickListener {
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * An index into SpeedRateUtil's list rather than a rate; replaced on each showView.
     */
    private int mCurrentPosition = 1; // 当前选中的倍速位置
    private RecyclerView mRatioRecycler;
    private RatioListAdapter mRatioAdapter;
    private ChangeSpeedListener mChangeSpeedListener;
    /**
     * Passed to the speed-change statistics event; it stays null until setVideoId is called.
     */
    private String mVideoId;
    /**
     * Read only while binding, so a change takes effect on the next notifyDataSetChanged.
     */
    private boolean mCanChangeRatio = true;

    public PortraitSpeedPlayLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PortraitSpeedPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PortraitSpeedPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vp_portrait_speed_play, this);
        mRatioRecycler = (RecyclerView) findViewById(R.id.ratio_recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRatioRecycler.setLayoutManager(mLinearLayoutManager);
        mRatioAdapter = new RatioListAdapter(getContext());
        mRatioRecycler.setAdapter(mRatioAdapter);
        // A click on the overlay background dismisses it.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public void setChangeSpeedListener(ChangeSpeedListener changeSpeedListener) {
        mChangeSpeedListener = changeSpeedListener;
    }

    public void showView(float playbackRate, boolean canChangeRatio) {
        setVisibility(VISIBLE);
        mCanChangeRatio = canChangeRatio;
        mCurrentPosition = SpeedRateUtil.getRatioPosition(playbackRate);
        // A full rebind, so both the highlight and the enabled state of every item follow the new
        // values.
        mRatioAdapter.notifyDataSetChanged();
    }

    public interface ChangeSpeedListener {
        void onSpeedChange(float playbackRate, int resId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Assigned in onCreateViewHolder right after the holder is built.
         */
        private TextView ratioTv;

        public ViewHolder(View v) {
            super(v);
        }
    }

    class RatioListAdapter extends RecyclerView.Adapter {
        private Context context;

        public RatioListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.portrait_ratio_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.ratioTv = (TextView) view.findViewById(R.id.ratio_tv);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.ratioTv.setText(SpeedRateUtil.getPortraitItemData(position));
            // The selected item is always highlighted and enabled. Every branch sets both color
            // and enabled state, because holders are recycled and would otherwise keep an earlier
            // item's look.
            if (position == mCurrentPosition) {
                viewHolder.ratioTv.setTextColor(getResources().getColor(R.color.vp_select_color));
                viewHolder.ratioTv.setEnabled(true);
            } else {
                if (!mCanChangeRatio) {
                    viewHolder.ratioTv.setTextColor(getResources().getColor(R.color.vp_30_white));
                    viewHolder.ratioTv.setEnabled(false);
                } else {
                    viewHolder.ratioTv.setTextColor(getResources().getColor(R.color.c_white));
                    viewHolder.ratioTv.setEnabled(true);
                }
            }
            // A disabled TextView ignores clicks, so with mCanChangeRatio false only the current
            // speed can be tapped, which reports the same rate again.
            viewHolder.ratioTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistic is sent first, even when no listener is set.
                    SpeedStatisticsUtil.reportOnlineEvent(getContext(),String.valueOf(SpeedRateUtil.getRatioValue(position)),mVideoId,"speed_change");
                    // The overlay hides before the listener hears of the change.
                    setVisibility(GONE);
                    if (mChangeSpeedListener != null) {
                        mChangeSpeedListener.onSpeedChange(SpeedRateUtil.getRatioValue(position), SpeedRateUtil.getRatioImgId(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from SpeedRateUtil, so adapter positions map directly to its
            // entries.
            return SpeedRateUtil.getRatioCount();
        }
    }
}
