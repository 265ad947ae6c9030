/*
 * Builds a side panel listing the episodes of the loaded series; the panel can be rebuilt for a
 * new UriLoader and tracks whether it is open. The constructor styles the root and content views
 * in initView. buildData then filters the loader's episodes into toShowEpisodeList, chooses a grid
 * or list view and adapter from the first episode's media style, and adds that view to the content
 * view, removing any earlier one. setAnchor must supply the anchor before show, which opens the
 * panel, sets mIsShowing, records a statistics action and scrolls to the playing episode. A tap
 * dismisses the panel, starts the chosen episode through the VideoProxy and reports the choice.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.adapter.CollectionAdapter;
import com.pritenor.videoplayer.ui.adapter.EpisodeGridAdapter;
import com.pritenor.videoplayer.ui.adapter.EpisodeTvAdapter;
import com.pritenor.videoplayer.ui.adapter.EpisodeVarietyAdapter;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeriesEpListPopupNew extends BaseMenuPopup {

    private static final String TAG ="SeriesEpListPopupNew";

    protected VideoProxy mVideoProxy;
    protected Context mContext;
    protected UriLoader mUriLoader;
    protected BaseGroupAdapter mEpisodeAdapter;
    /**
     * First episode of the loader's list, kept from the last build; its media style chose the
     * layout.
     */
    protected OnlineEpisode mOnlineEpisode;
    /**
     * Filtered list shown by the adapter and searched for the scroll position; for offline
     * episodes it is the loader's list itself.
     */
    protected List<Episode> toShowEpisodeList;
    /**
     * True when the playing URI is an online clip; reset on every build.
     */
    protected boolean isPlayingClip;

    public SeriesEpListPopupNew(Context context, UriLoader uriLoader, VideoProxy proxy) {
        super(context);
        // initView runs before the fields are set; buildData needs mUriLoader and mContext, so it
        // comes last.
        initView();
        mVideoProxy = proxy;
        mUriLoader = uriLoader;
        mContext = context;
        buildData();
    }

    private void initView() {
        configRootView();
        // Clicks on the root dismiss the panel, while the content view gets its own listener, so a
        // click inside the content is handled there instead of reaching the root's dismiss
        // listener.
        setOnClickListener(mDismissClick);
        init();
        mContentView.setOnClickListener(mInvalidClick);
        mContentView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70_transparent));
        // The view_line view is hidden in this panel.
        View line = findViewById(R.id.view_line);
        line.setVisibility(View.GONE);
    }

    public void setAnchor(ViewGroup anchor)
    {
        // Stored for show(), which takes no argument and passes this anchor to the base class, so
        // call this before show.
        this.anchor = anchor;
    }


    /**
     * Clears the flag that isShowing reports, after the base dismiss runs.
     */
    public void dismiss() {
        super.dismiss();
        mIsShowing = false;
    }



    /**
     * Marks the playing episode in the adapter and scrolls the list to it; does nothing without a
     * loader, a playing URI or an adapter.
     */
    public void openSideView() {
        if (mUriLoader != null && mUriLoader.getPlayingUri() != null && mEpisodeAdapter != null) {
            mEpisodeAdapter.setSelectedEpisode(mUriLoader.getPlayingUri().getCi());
            mAbsListView.setSelection(getCurrentSelection(mUriLoader.getPlayingUri().getCi(), toShowEpisodeList));
        }
    }

    public void show() {
        // Shows the panel on the anchor from setAnchor, then sets the flag read by isShowing.
        super.show(anchor);
        mIsShowing = true;
        openSideView();
        // Records an "Episode" controller action under the simple class name of the context.
        Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(), "Episode", null);

        // Repeats the mark and scroll of openSideView after the statistics call, with the same
        // guards.
        if (mUriLoader != null && mUriLoader.getPlayingUri() != null && mEpisodeAdapter != null) {
            mEpisodeAdapter.setSelectedEpisode(mUriLoader.getPlayingUri().getCi());
            mAbsListView.setSelection(getCurrentSelection(mUriLoader.getPlayingUri().getCi(), toShowEpisodeList));
        }


    }

    private void buildData() {


        // On the first build from the constructor there may be no list yet; when setUriLoader
        // rebuilds, the old view is taken out so that the content view holds only one list.
        if (mContentView != null) {

            if (mAbsListView != null) {

                mContentView.removeView(mAbsListView);
            }
        }
        // The first episode decides the branch and media style, so the loader's list must be
        // non-null and non-empty or get(0) throws.
        Episode episode = mUriLoader.getEpisodeList().get(0);
        toShowEpisodeList = new ArrayList<Episode>();


        List<Episode> episodeList = mUriLoader.getEpisodeList();
        isPlayingClip = false;
        if (episode instanceof OnlineEpisode) {
            mOnlineEpisode = (OnlineEpisode) episode;
            BaseUri uri = mUriLoader.getPlayingUri();
            // Clip mode holds only when the playing URI is an OnlineUri with episode type
            // "type_clip"; a null or other URI compares against the empty string and gives false.
            isPlayingClip = "type_clip".equals(uri != null && uri instanceof OnlineUri ? ((OnlineUri) uri).getEpisodeType() : "");
            // Clip mode shows only clip episodes, otherwise only online non-clip episodes, so
            // entries that are not OnlineEpisode are dropped either way.
            if (isPlayingClip) {
                if (episodeList != null)
                    for (Episode ep : episodeList) {
                        if (ep instanceof OnlineEpisode
                                && "type_clip".equals(((OnlineEpisode) ep).getEpisodeType())) {
                            toShowEpisodeList.add(ep);
                        }
                    }
            } else {
                if (episodeList != null)
                    for (Episode ep : episodeList) {
                        if (ep instanceof OnlineEpisode
                                && !"type_clip".equals(((OnlineEpisode) ep).getEpisodeType())) {
                            toShowEpisodeList.add(ep);
                        }
                    }
            }
            // Styles 0 and 1 outside clip mode get a five-column grid with equal spacing that
            // fills the content height, with margins on start, end and top.
            if (!isPlayingClip && (mOnlineEpisode.getMediaStyle() == 0 || mOnlineEpisode.getMediaStyle() == 1)) {
                mAbsListView = new GridView(getContext());
                ((GridView) mAbsListView).setNumColumns(5);
                ((GridView) mAbsListView).setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.dp_12));
                ((GridView) mAbsListView).setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.dp_12));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.dp_17));
                params.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.dp_17));
                params.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_17);

                mAbsListView.setLayoutParams(params);
                mEpisodeAdapter = new EpisodeGridAdapter(mContext);
            }

            // Clips and styles 2 and 3 use an undivided list with CollectionAdapter; because the
            // checks run in order, a clip under style 4 ends with the TV list below instead.
            if (isPlayingClip || (mOnlineEpisode.getMediaStyle() == 2 || mOnlineEpisode.getMediaStyle() == 3)) {
                mAbsListView = new ListView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right));
                mAbsListView.setLayoutParams(params);
                mEpisodeAdapter = new CollectionAdapter(mContext);
            }
            if (mOnlineEpisode.getMediaStyle() == 4) {
                mAbsListView = new ListView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right));
                mAbsListView.setLayoutParams(params);
                ((ListView) mAbsListView).setDividerHeight(1);
                ((ListView) mAbsListView).setDivider(getResources().getDrawable(
                        R.drawable.vp_divider_bg_30));
                mEpisodeAdapter = new EpisodeTvAdapter(mContext);
            }
        } else {
            // Offline episodes are not filtered; the loader's list itself is shown in a divided
            // list with EpisodeVarietyAdapter.
            toShowEpisodeList = episodeList;
            mAbsListView = new ListView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right));
            mAbsListView.setLayoutParams(params);
            ((ListView) mAbsListView).setDividerHeight(1);
            ((ListView) mAbsListView).setDivider(getResources().getDrawable(
                    R.drawable.vp_divider_bg_30));
            mEpisodeAdapter = new EpisodeVarietyAdapter(mContext);
        }
        // mAbsListView holds whichever view the last matching branch built.
        mContentView.addView(mAbsListView);

        // The playing episode is marked before the data and adapter are attached; with no playing
        // URI nothing is marked.
        if (mUriLoader.getPlayingUri() != null)
            mEpisodeAdapter.setSelectedEpisode(mUriLoader.getPlayingUri().getCi());
        mEpisodeAdapter.setGroup(toShowEpisodeList);
        mAbsListView.setAdapter(mEpisodeAdapter);
        mAbsListView.setOnItemClickListener(mOnItemClickListener);
        // Scroll bars are hidden in both directions for every layout.
        mAbsListView.setVerticalScrollBarEnabled(false);
        mAbsListView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean isShowing() {
        return mIsShowing;
    }


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closing through the overridden dismiss also clears mIsShowing before the tap is
            // handled.
            dismiss();
            Episode episode = (Episode) mEpisodeAdapter.getItem(position);
            if (episode != null) {
                // Tapping the episode already playing, matched by ci, only closes the panel and
                // reports nothing.
                if (mUriLoader.getPlayingUri() != null && mUriLoader.getPlayingUri().getCi() == episode.getCi()) {
                    return;
                }
                if (mVideoProxy != null) {
                    mVideoProxy.playCi(episode.getCi(), "user_click");
                }
                // Only a switch to a different episode is reported, with the current play id, the
                // global "video_type" value and "2".
                PlayReport.reportChooseEpisodeResult(PlayReport.getPlayId(), GlobalValueUtil.getStringValue("video_type"),
                        "2");

                if(mUriLoader.getPlayingUri() instanceof OnlineUri) {
                    ((OnlineUri)mUriLoader.getPlayingUri()).getMediaId();
                    ((OnlineUri)mUriLoader.getPlayingUri()).getSource();
                }
            }
        }
    };

    /**
     * Linear search for the first episode with the given ci, skipping null entries; with ci values
     * 3, 5, 7, a ci of 5 gives 1, while a missing ci or a null list gives 0.
     */
    protected int getCurrentSelection(int ci, List<Episode> episodeList) {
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
     * Replaces the loader and rebuilds the view, adapter and filtered list from it; scrolling to
     * the playing episode waits for the next show or openSideView.
     */
    public void setUriLoader(UriLoader uriLoader) {
        mUriLoader = uriLoader;
        buildData();
    }

    public boolean autoDisMiss() {
        return false;
    }

    /**
     * Answers false to the base class's needPauseVideo query.
     */
    @Override
    public boolean needPauseVideo() {
        return false;
    }
}
