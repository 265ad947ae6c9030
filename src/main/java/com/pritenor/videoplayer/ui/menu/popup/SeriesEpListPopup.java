/*
 * Builds a menu popup that lists the episodes of the loaded series and starts playback of the one
 * the user taps. At construction, buildData reads the episode list and playing URI from the
 * UriLoader and filters the list to clips or non-clips. It then picks a grid or list view and a
 * matching adapter from the first episode's media style, and adds that view to the popup content.
 * The filtered list is kept in mEpisodeList so that show can re-mark and scroll to the episode now
 * playing, which getCurrentSelection finds by its ci. Taps go through mOnItemClickListener to the
 * VideoProxy.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.ui.adapter.EpisodeGridAdapter;
import com.pritenor.videoplayer.ui.adapter.EpisodeTvAdapter;
import com.pritenor.videoplayer.ui.adapter.EpisodeVarietyAdapter;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeriesEpListPopup extends BaseMenuPopup {
    private VideoProxy mVideoProxy;
    private Context mContext;
    private UriLoader mUriLoader;
    private BaseGroupAdapter mEpisodeAdapter;
    /**
     * Filtered list handed to the adapter; show searches it for the scroll position of the playing
     * episode.
     */
    private List<Episode> mEpisodeList;

    public SeriesEpListPopup(Context context, UriLoader uriLoader, VideoProxy proxy) {
        super(context);
        // init runs before the fields are set, and buildData must run after them because it reads
        // mUriLoader and mContext.
        init();
        mVideoProxy = proxy;
        mUriLoader = uriLoader;
        mContext = context;
        buildData();
    }

    private void buildData() {
        // The first episode alone decides the online or offline branch and the media style, so the
        // loader's list must be non-null and non-empty here or get(0) throws.
        List<Episode> showEpisodeList = mUriLoader.getEpisodeList();
        Episode episode = showEpisodeList.get(0);
        boolean isPlayingClip = false;
        List<Episode> episodeList = new ArrayList<Episode>();
        List<Episode> ci = mUriLoader.getEpisodeList();
        if (episode instanceof OnlineEpisode) {
            OnlineEpisode current = (OnlineEpisode) episode;
            BaseUri uri = mUriLoader.getPlayingUri();
            // Clip mode holds only when the playing URI is an OnlineUri whose episode type is
            // "type_clip"; a null or other URI is compared against the empty string and gives
            // false.
            isPlayingClip = "type_clip".equals(uri != null && uri instanceof OnlineUri ? ((OnlineUri) uri).getEpisodeType() : "");
            // In clip mode only clip episodes are shown, otherwise only online episodes that are
            // not clips, so any entry that is not an OnlineEpisode is dropped in both cases.
            if (isPlayingClip) {
                if (ci != null)
                    for (Episode ep : ci) {
                        if (ep instanceof OnlineEpisode
                                && "type_clip".equals(((OnlineEpisode) ep).getEpisodeType())) {
                            episodeList.add(ep);
                        }
                    }
            } else {

                if (ci != null)
                    for (Episode ep : ci) {
                        if (ep instanceof OnlineEpisode
                                && !"type_clip".equals(((OnlineEpisode) ep).getEpisodeType())) {
                            episodeList.add(ep);
                        }
                    }
            }
            // Styles 0 and 1 outside clip mode get a four-column grid with top and side margins.
            if (!isPlayingClip && (current.getMediaStyle() == 0 || current.getMediaStyle() == 1)) {
                mAbsListView = new GridView(getContext());
                ((GridView) mAbsListView).setNumColumns(4);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_top);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right);
                mAbsListView.setLayoutParams(params);
                mEpisodeAdapter = new EpisodeGridAdapter(mContext);
            }
            // The three layout checks are independent and run in order, so a later match replaces
            // the view and adapter set by an earlier one; a clip playing under style 4 passes this
            // check and then the next, and ends with EpisodeTvAdapter.
            if (isPlayingClip || (current.getMediaStyle() == 2 || current.getMediaStyle() == 3)) {
                mAbsListView = new ListView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right);
                mAbsListView.setLayoutParams(params);
                ((ListView) mAbsListView).setDividerHeight(1);
                ((ListView) mAbsListView).setDivider(getResources().getDrawable(
                        R.drawable.vp_divider_bg_30));
                mEpisodeAdapter = new EpisodeVarietyAdapter(mContext);
            }
            if (current.getMediaStyle() == 4) {
                mAbsListView = new ListView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right);
                mAbsListView.setLayoutParams(params);
                ((ListView) mAbsListView).setDividerHeight(1);
                ((ListView) mAbsListView).setDivider(getResources().getDrawable(
                        R.drawable.vp_divider_bg_30));
                mEpisodeAdapter = new EpisodeTvAdapter(mContext);
            }
        } else {
            // Offline episodes are not filtered: the loader's list itself, not a copy, is shown in
            // a divided list.
            episodeList = ci;
            mAbsListView = new ListView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right);
            mAbsListView.setLayoutParams(params);
            ((ListView) mAbsListView).setDividerHeight(1);
            ((ListView) mAbsListView).setDivider(getResources().getDrawable(
                    R.drawable.vp_divider_bg_30));
            mEpisodeAdapter = new EpisodeVarietyAdapter(mContext);
        }
        // Adds whichever view the branches above left in mAbsListView; clicks on the popup itself
        // go to mDismissClick.
        mContentView.addView(mAbsListView);
        setOnClickListener(mDismissClick);

        // The playing episode is marked before the data and adapter are attached; with no playing
        // URI nothing is marked.
        if (mUriLoader.getPlayingUri() != null)
            mEpisodeAdapter.setSelectedEpisode(mUriLoader.getPlayingUri().getCi());
        mEpisodeList = episodeList;
        mEpisodeAdapter.setGroup(episodeList);
        mAbsListView.setAdapter(mEpisodeAdapter);
        mAbsListView.setOnItemClickListener(mOnItemClickListener);
        // The title uses the related-video string in clip mode and the episode string otherwise.
        setTitle(getContext().getResources().getString(isPlayingClip ? R.string.vp_select_related_video : R.string.vp_select_ci));
    }

    /**
     * After the base popup is shown, the mark and scroll position are refreshed from the URI
     * playing now, which may differ from the one seen at construction.
     */
    @Override
    public void show(ViewGroup anchor) {
        super.show(anchor);
        if (mUriLoader != null && mUriLoader.getPlayingUri() != null && mEpisodeAdapter != null) {
            mEpisodeAdapter.setSelectedEpisode(mUriLoader.getPlayingUri().getCi());
            mAbsListView.setSelection(getCurrentSelection(mUriLoader.getPlayingUri().getCi(), mEpisodeList));
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes on every tap, even one that starts nothing.
            dismiss();
            Episode episode = (Episode) mEpisodeAdapter.getItem(position);
            if (episode != null) {
                // Tapping the episode already playing, matched by ci, only closes the popup.
                if (mUriLoader.getPlayingUri() != null && mUriLoader.getPlayingUri().getCi() == episode.getCi()) {
                    return;
                }
                if (mVideoProxy != null) {
                    // Any other episode is handed to the proxy by ci with the "user_click" tag.
                    mVideoProxy.playCi(episode.getCi(), "user_click");
                }
            }
        }
    };

    /**
     * Linear search for the first episode with the given ci, skipping null entries; with ci values
     * 3, 5, 7, a ci of 5 gives 1, while a missing ci or a null list gives 0, the top of the list.
     */
    private int getCurrentSelection(int ci, List<Episode> episodeList) {
        if (episodeList != null) {
            for (int i = 0; i < episodeList.size(); i++) {
                Episode episode = episodeList.get(i);
                if (episode != null && ci == episode.getCi()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Answers false to the base class's needPauseVideo query.
     */
    @Override
    public boolean needPauseVideo() {
        return false;
    }
}
