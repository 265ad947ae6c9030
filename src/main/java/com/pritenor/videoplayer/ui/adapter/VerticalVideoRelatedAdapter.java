/*
 * Shows related episodes in a vertical RecyclerView and highlights the episode whose ci matches
 * the current one. The constructor and `updateData` filter the full episode list into the
 * displayed list: only the `selectCurrentClip` result for clip URIs, and the `removeCurrentClip`
 * result otherwise. They then locate the current row. Binding recolours titles, can show a play
 * hint on the row after the current one, and keeps `mCurrentPosition` in step. A cover click
 * reports an index into the full list, adjusted for clip lists, but not for the row that is
 * already current.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.recyclervideo.VideoHelper;

import java.util.ArrayList;
import java.util.List;

public class VerticalVideoRelatedAdapter extends RecyclerView.Adapter<VerticalVideoRelatedAdapter.RelatedViewHolder> {
    private Context mContext;

    /**
     * `mEpisodes` backs the rows; `mAllEpisodes` keeps the unfiltered list, used to correct clip
     * indices on click.
     */
    private List<Episode> mEpisodes = new ArrayList<>();
    private List<Episode> mAllEpisodes = new ArrayList<>();

    private BaseUri mBaseUri;

    /**
     * The ci identifying the playing episode; `mCurrentPosition` is its row index in `mEpisodes`.
     */
    private int mCurrentCi;
    private int mCurrentPosition;

    private boolean mIsShowPlayHint;

    private OnVideoCoverClickListener mOnVideoCoverClickListener;

    public VerticalVideoRelatedAdapter(Context mContext, List<Episode> episodes, int ci, BaseUri baseUri) {
        this.mContext = mContext;
        this.mBaseUri = baseUri;
        this.mAllEpisodes = episodes;
        // Only an `OnlineUri` that `VideoHelper` reports as a clip keeps the clip selection; any
        // other URI, including non-online ones, gets the list with the current clip removed.
        if (baseUri instanceof OnlineUri) {
            if (VideoHelper.isClipVideo(baseUri)) {
                mEpisodes = VideoHelper.selectCurrentClip(episodes);
            } else {
                mEpisodes = VideoHelper.removeCurrentClip(episodes);
            }
        } else {
            mEpisodes = VideoHelper.removeCurrentClip(episodes);
        }
        // This must be set before `setCurrentPosition`, which searches for this ci.
        mCurrentCi = ci;
        setCurrentPosition();
    }

    /**
     * If no displayed episode has mCurrentCi, mCurrentPosition is set to -1.
     */
    public void setCurrentPosition() {
        mCurrentPosition = -1;
        // The first row with a matching ci wins, so a duplicate ci further down is never marked
        // current.
        for (int i = 0; i < mEpisodes.size(); i++) {
            if (mEpisodes.get(i).getCi() == mCurrentCi) {
                mCurrentPosition = i;
                break;
            }
        }
    }

    /**
     * True only for an `OnlineUri` whose episode type equals "type_clip".
     */
    private boolean isClipVideo() {
        if (mBaseUri instanceof OnlineUri) {
            if ("type_clip".equals(((OnlineUri) mBaseUri).getEpisodeType())) {
                return true;
            }
        }

        return false;

    }

    @Override
    public RelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vertical_video_related, parent, false);
        return new RelatedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RelatedViewHolder holder, final int position) {
        Glide.with(mContext).load(mEpisodes.get(position).getImageUrl()).into(holder.relatedVideoCover);
        holder.relatedVideoTitle.setText(mEpisodes.get(position).getName());
        holder.relatedVideoDuration.setText(mEpisodes.get(position).getDuration());
        // Binding also overwrites `mCurrentPosition`, so a matching row sets it again each time it
        // is drawn.
        if (mEpisodes.get(position).getCi() == mCurrentCi) {
            holder.relatedVideoTitle.setTextColor(mContext.getResources().getColor(R.color.c_blue_text));
            mCurrentPosition = position;
        } else {
            holder.relatedVideoTitle.setTextColor(mContext.getResources().getColor(R.color.c_white_30));
        }
        // The hint goes on the row right after the current one; for example, current row 2 puts it
        // on row 3. With no current row (-1), row 0 gets it.
        if (position == mCurrentPosition + 1 && mIsShowPlayHint) {
            holder.playHintView.setVisibility(View.VISIBLE);
        } else {
            holder.playHintView.setVisibility(View.GONE);
        }
        holder.relatedVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoCoverClickListener != null) {
                    // By default the reported index is the row position, which equals the index in
                    // the filtered list.
                    int index = position;
                    //花絮下标修正
                    if (VideoHelper.isClipVideo(mBaseUri)) {
                        // For clip lists, the index is shifted by the number of items
                        // `selectCurrentFocus` returns for the full list. For example, with 4 such
                        // items, clip row 1 reports 5.
                        index = position + VideoHelper.selectCurrentFocus(mAllEpisodes).size();
                    }
                    // Clicking the row that is already current sends nothing.
                    if (mCurrentPosition != position) {
                        mOnVideoCoverClickListener.onVideoCoverClick(index);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEpisodes.size();
    }

    /**
     * Repeats the constructor's filtering and current-row search, then redraws all rows.
     */
    public void updateData(List<Episode> episodes, int ci, BaseUri baseUri) {
        mAllEpisodes = episodes;
        mBaseUri = baseUri;
        if (baseUri instanceof OnlineUri) {
            if (VideoHelper.isClipVideo(baseUri)) {
                mEpisodes = VideoHelper.selectCurrentClip(episodes);
            } else {
                mEpisodes = VideoHelper.removeCurrentClip(episodes);
            }
        } else {
            mEpisodes = VideoHelper.removeCurrentClip(episodes);
        }
        mCurrentCi = ci;
        setCurrentPosition();
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the hint moves to, or disappears from, the row after the current one.
     */
    public void showOrHidePlayHint(boolean isShowPlayHint) {
        this.mIsShowPlayHint = isShowPlayHint;
        notifyDataSetChanged();
    }

    public String getPercent() {
        // One-based progress text; for example, current row 2 of 10 gives "3/10", and no current
        // row (-1) gives "0/10".
        return String.valueOf(mCurrentPosition + 1) + "/" + String.valueOf(mEpisodes.size());
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setOnVideoCoverClickListener(OnVideoCoverClickListener onVideoCoverClickListener) {
        this.mOnVideoCoverClickListener = onVideoCoverClickListener;
    }

    public interface OnVideoCoverClickListener {
        void onVideoCoverClick(int position);
    }

    /**
     * Looks up the row's views once at creation so binding does not search the layout again.
     */
    class RelatedViewHolder extends RecyclerView.ViewHolder {
        ImageView relatedVideoCover;
        TextView relatedVideoDuration;
        TextView relatedVideoTitle;
        View playHintView;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            relatedVideoCover = (ImageView) itemView.findViewById(R.id.related_video_cover);
            relatedVideoDuration = (TextView) itemView.findViewById(R.id.related_video_duration);
            relatedVideoTitle = (TextView) itemView.findViewById(R.id.related_video_title);
            playHintView = itemView.findViewById(R.id.related_video_play_hint);
        }
    }

}
