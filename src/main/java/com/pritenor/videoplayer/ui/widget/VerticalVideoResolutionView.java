/*
 * A FrameLayout that lists a player's resolutions in a vertical RecyclerView, highlights the
 * current one and reports taps through OnSelectResolutionListener. attachPlayer copies the
 * supported resolutions and the current one from the player and refreshes the inner
 * ResolutionAdapter, which reads those outer fields directly. A tap only reports the chosen value;
 * this view does not change mCurrentResolution or the highlight itself.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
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

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.MediaConfig;
import com.pritenor.videoplayer.media.MediaPlayerControl;

import java.util.ArrayList;
import java.util.List;

public class VerticalVideoResolutionView extends FrameLayout{
    private View mLayoutView;
    private TextView mResolutionTitle;
    private RecyclerView mResolutionRecycler;
    private ResolutionAdapter mResolutionAdapter;
    private MediaPlayerControl mPlayer;

    /**
     * Filled by getSupportedResolutions, or with just the current resolution by getItemCount when
     * the player reports none.
     */
    private List<Integer> mResolutionList = new ArrayList<>();
    private int mCurrentResolution;

    private OnSelectResolutionListener mOnSelectResolutionListener;

    public VerticalVideoResolutionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VerticalVideoResolutionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalVideoResolutionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_resolution_view, this);
        mResolutionTitle = (TextView) mLayoutView.findViewById(R.id.pop_title);
        mResolutionRecycler = (RecyclerView) mLayoutView.findViewById(R.id.vertical_video_resolution_recycler);
        // Runs during construction, so the adapter is in place before attachPlayer can refresh it.
        initData();
    }

    private void initData() {
        mResolutionTitle.setText(getResources().getString(R.string.vp_select_video_definition));
        mResolutionAdapter = new ResolutionAdapter();
        mResolutionRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mResolutionRecycler.setAdapter(mResolutionAdapter);
    }

    /**
     * A null player is ignored and earlier state kept. Until a player is attached the list shows
     * nothing, because getItemCount returns 0 while mPlayer is null.
     */
    public void attachPlayer(MediaPlayerControl mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }

        mPlayer = mediaPlayer;
        getSupportedResolutions();
        mCurrentResolution = mPlayer.getCurrentResolution();
        mResolutionAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty result leaves the previous entries in place; otherwise they are replaced by
     * a copy, so later changes to the player's list are not seen here.
     */
    private void getSupportedResolutions() {
        List<Integer> resolutions;
        resolutions = mPlayer.getSupportedResolutions();
        if (resolutions == null || resolutions.size() == 0) {
            return;
        }

        mResolutionList.clear();
        for (int i = 0; i < resolutions.size(); i++) {
            mResolutionList.add(resolutions.get(i));
        }
    }

    class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ResolutionHolder> {

        @Override
        public ResolutionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_vertical_video_resolution, parent, false);

            return new ResolutionHolder(view);
        }

        @Override
        public void onBindViewHolder(ResolutionHolder holder, final int position) {
            Integer resolution = mResolutionList.get(position);
            // Turns the integer resolution into the label shown in the row.
            String resolutionName = MediaConfig.getResolutionName(getContext(), resolution);
            holder.mResolutionName.setText(resolutionName);

            // mCurrentResolution is an int, so the Integer is unboxed and the values are compared,
            // not object references.
            if (mCurrentResolution == mResolutionList.get(position)) {
                holder.mResolutionName.setBackground(getResources().getDrawable(R.drawable.item_vertical_video_resolution_bg));
            } else {
                holder.mResolutionName.setBackground(null);
            }

            // The bind-time position is captured; this holds up because the data only changes
            // before notifyDataSetChanged rebinds the rows.
            holder.mResolutionName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectResolutionListener != null) {
                        mOnSelectResolutionListener.onSelectResolution(mResolutionList.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Show at least the current resolution when none are reported
            if (mResolutionList.size() <= 0 && mPlayer != null) {
                // This changes the list from inside a count query. Nothing is added before
                // attachPlayer, and the added value stays until a non-empty supported list replaces it.
                mResolutionList.add(mCurrentResolution);
            }
            return mResolutionList.size();
        }

        class ResolutionHolder extends RecyclerView.ViewHolder{
            public TextView mResolutionName;
            public ResolutionHolder(View itemView) {
                super(itemView);
                mResolutionName = (TextView) itemView.findViewById(R.id.resolution_name);
            }
        }
    }

    public interface OnSelectResolutionListener {
        void onSelectResolution(int resolution);
    }

    /**
     * Only one listener is kept and a new call replaces it; null turns off reporting.
     */
    public void setOnSelectResolutionListener(OnSelectResolutionListener listener) {
        mOnSelectResolutionListener = listener;
    }

}
