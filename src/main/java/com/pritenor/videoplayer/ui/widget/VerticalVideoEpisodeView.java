/*
 * Shows a six-column grid of episode numbers from which the user picks an episode to switch to.
 * The constructor and updateData filter the full list through VideoHelper into mEpisodes, which
 * the adapter reads at bind time. The cell whose getCi equals mCurrentCi shows the play layout
 * instead of its number. A tap reports a position to OnSwitchVideoListener; for clip videos that
 * position is shifted into the full list.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.recyclervideo.VideoHelper;

import java.util.ArrayList;
import java.util.List;

public class VerticalVideoEpisodeView extends FrameLayout {

	private List<Episode> mEpisodes = new ArrayList<>();
	private List<Episode> mAllEpisodes = new ArrayList<>();
	/**
	 * The value stays -1 until updateData sets it, so at first no cell is marked as playing unless
	 * some episode's getCi returns -1.
	 */
	private int mCurrentCi = -1;
	private VerticalVideoEpisodeAdapter mAdapter;
	private OnSwitchVideoListener mOnSwitchVideoListener;
	private View mLayoutView;
	private RecyclerView mEpisodeRecycler;
	private GridLayoutManager mLayoutManager;
	private TextView mPopTitle;
	private BaseUri mBaseUri;

	public VerticalVideoEpisodeView(@NonNull Context context, List<Episode> episodes, BaseUri baseUri) {
		super(context);

		mBaseUri = baseUri;
		mAllEpisodes = episodes;
		// Only an online URI for which isClipVideo is true shows the selectCurrentClip result;
		// every other URI, non-online ones included, shows the removeCurrentClip result.
		if (mBaseUri instanceof OnlineUri) {
			if (VideoHelper.isClipVideo(mBaseUri)) {
				mEpisodes = VideoHelper.selectCurrentClip(episodes);
			} else {
				mEpisodes = VideoHelper.removeCurrentClip(episodes);
			}
		} else {
			mEpisodes = VideoHelper.removeCurrentClip(episodes);
		}
		initView();
	}

	private void initView() {
		mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_episode, this);
		mPopTitle = (TextView) mLayoutView.findViewById(R.id.pop_title);
		mEpisodeRecycler = (RecyclerView) mLayoutView.findViewById(R.id.vertical_video_episode_list);

		initData();
	}

	private void initData() {
		mPopTitle.setText(getResources().getString(R.string.vp_select_ci));
		mAdapter = new VerticalVideoEpisodeAdapter();
		// With six columns, positions 0 to 5 fill the first row and positions 6 to 11 fill the
		// second.
		mLayoutManager = new GridLayoutManager(getContext(), 6);
		mEpisodeRecycler.setLayoutManager(mLayoutManager);
		mEpisodeRecycler.setAdapter(mAdapter);
	}

	/**
	 * The constructor's filtering is repeated with the new arguments and all cells are rebound;
	 * the existing adapter picks up the new fields because it reads them on each bind.
	 */
	public void updateData(List<Episode> allEpisodes, int currentCi, BaseUri baseUri) {
		mCurrentCi = currentCi;
		mBaseUri = baseUri;
		mAllEpisodes = allEpisodes;
		if (mBaseUri instanceof OnlineUri) {
			if (VideoHelper.isClipVideo(mBaseUri)) {
				mEpisodes = VideoHelper.selectCurrentClip(allEpisodes);
			} else {
				mEpisodes = VideoHelper.removeCurrentClip(allEpisodes);
			}
		} else {
			mEpisodes = VideoHelper.removeCurrentClip(allEpisodes);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setOnSwitchVideoListener(OnSwitchVideoListener onSwitchVideoListener) {
		mOnSwitchVideoListener = onSwitchVideoListener;
	}

	private class VerticalVideoEpisodeAdapter extends RecyclerView.Adapter<VerticalVideoEpisodeAdapter
			.EpisodeViewHolder> {
		@Override
		public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View listView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_vertical_video_episode, parent, false);
			return new EpisodeViewHolder(listView);
		}

		@Override
		public void onBindViewHolder(EpisodeViewHolder holder, final int position) {
			// The label is the place in the shown list, not getCi; for example, position 0 shows
			// "1".
			holder.episodeIndex.setText(String.valueOf(position + 1));
			if (mEpisodes.get(position).getCi() == mCurrentCi) {
				holder.episodeIndex.setVisibility(GONE);
				holder.episodePlayLayout.setVisibility(VISIBLE);
			} else {
				holder.episodeIndex.setVisibility(VISIBLE);
				holder.episodePlayLayout.setVisibility(GONE);
			}

			// Only the number gets a click listener, and it is hidden for the current episode, so
			// the playing cell does not react to taps.
			holder.episodeIndex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnSwitchVideoListener != null) {
						// When no listener is set, taps are ignored.
						int select = position;
						// Clip positions follow the focus episodes in the full list
						if (VideoHelper.isClipVideo(mBaseUri)) {
							// For example, with 3 focus episodes in mAllEpisodes, tapping the
							// first clip at position 0 reports 3. isClipVideo is checked at tap
							// time against the current mBaseUri.
							select = position + VideoHelper.selectCurrentFocus(mAllEpisodes).size();
						}
						mOnSwitchVideoListener.onSwitch(select);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mEpisodes.size();
		}

		class EpisodeViewHolder extends RecyclerView.ViewHolder {
			TextView episodeIndex;
			View episodePlayLayout;

			public EpisodeViewHolder(View itemView) {
				super(itemView);
				episodeIndex = (TextView) itemView.findViewById(R.id.vertical_video_episode_index);
				episodePlayLayout = itemView.findViewById(R.id.vertical_video_episode_play_layout);
			}
		}
	}

	/**
	 * Receives an index in the full episode list for clip videos, and an index in the shown list
	 * otherwise.
	 */
	public interface OnSwitchVideoListener {
		public void onSwitch(int position);
	}
}
