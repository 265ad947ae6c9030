/*
 * Shows the current resolution's name in a text panel, and a popup listing the resolutions the
 * player reports, then switches resolution on selection. attachPlayInfo must come first: it stores
 * the player proxy and the OnlineUri that the other methods rely on. refreshSelectPanel fills the
 * popup with one source per supported resolution and marks the current one. onSourceSelect and
 * useLittleFlow both go through changeResolution, which tells the player, writes the new
 * resolution into the stored uri and redraws the panel. The OnResolutionChangedListener is then
 * notified.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.LiveTvPlayStatistics;
import com.pritenor.videoplayer.engine.model.MediaConfig;
import com.pritenor.videoplayer.engine.model.OnlineEpisodeSource;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.adapter.ResolutionListAdapter;
import com.pritenor.videoplayer.ui.menu.popup.ResolutionPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectResolutionView extends RelativeLayout implements ResolutionPopup.OnSourceSelectListener {
    public static final String TAG = "SelectSourceView";
    private TextView mSelectPanel;
    private VideoProxy mVideoPlayer;
    private ResolutionPopup mPopup;
    private ViewGroup mAnchor;
    /**
     * Set by refreshSelectPanel; while true, onClick refuses to open the popup and shows a toast.
     */
    private boolean mIsAirPlay;
    /**
     * Holds the current source and resolution; changeResolution overwrites its resolution after
     * each switch.
     */
    private OnlineUri mVideUri;
    private OnResolutionChangedListener mResolutionChangedListener;

    public interface OnResolutionChangedListener{
        void onResolutionChange(OnlineEpisodeSource onlineEpisodeSource);
    }

    public SelectResolutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectResolutionView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelectPanel = (TextView)findViewById(R.id.select_resolution_text);
        ResolutionAdapter adapter = new ResolutionAdapter(getContext());
        mPopup = new ResolutionPopup(getContext(), R.string.vp_select_video_definition, adapter);
        mPopup.setOnSourceSelectListener(this);
    }
    
    /**
     * A null uri or player is logged and ignored, and earlier state stays in place. Otherwise the
     * panel is hidden briefly, and updatePanel makes it visible again with the new name.
     */
    public void attachPlayInfo(VideoProxy videoPlayer, OnlineUri uri){
        if (null == uri || videoPlayer == null) {
            Log.e(TAG, "online uri: " + uri);
            return;
        }

        mVideoPlayer = videoPlayer;
        mVideUri = uri;
        mSelectPanel.setVisibility(GONE);
        updatePanel(mVideUri);
    }

    /**
     * 切换免流分辨率
     */
    public void useLittleFlow() {
        // Sorting descending puts the lowest value last. For example, [1, 3, 2] becomes [3, 2, 1],
        // and 1 is picked.
        List<Integer> list = getSupportedResolutions();
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return b - a;
                }
            });
        }
        int size = list.size();
        if (size <= 0) {
            return;
        }

        int resolution = list.get(size - 1);

        // If the uri already uses the picked resolution, nothing is recorded, changed or reported.
        if (mVideUri != null && mVideUri.getResolution() == resolution) {
            return;
        }

        Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                "Resolution", "change: " + resolution);
        changeResolution(resolution);
        if (mResolutionChangedListener != null && mVideUri != null) {
            // The listener gets a new source built from the current url and the picked resolution.
            mResolutionChangedListener.onResolutionChange(new OnlineEpisodeSource(mVideUri.getSource(), resolution));
        }
    }

    public void updatePanel(OnlineUri uri){
        String url = uri.getSource();
        int resolustion = uri.getResolution();
        int count = getSupportedResolutions().size();
        Log.d(TAG, "online uri, source: " + url + ", resolution: " + resolustion + "  size: " + count);
        // When more than two resolutions exist, 0 is displayed as 1. For example, with count 3 and
        // resolution 0, the panel shows the name for 1. The stored uri is not changed.
        if (count > 2 && 0 == resolustion) {
            resolustion = 1;
        }

        // With fewer than two choices, the text is dimmed to show there is nothing to switch to.
        if (count < 2) {
            mSelectPanel.setTextColor(getContext().getResources().getColor(R.color.white_60_transparent));
        } else {
            mSelectPanel.setTextColor(getContext().getResources().getColor(R.color.white));
        }

        mSelectPanel.setText(MediaConfig.getResolutionName(getContext(), resolustion));
        mSelectPanel.setVisibility(VISIBLE);
    }

    /**
     * Checks run in order: click report, at least two resolutions, then not AirPlay. The report is
     * sent even when a toast blocks the popup.
     */
    public void onClick(){
        LiveTvPlayStatistics.reportButtonClick("live_player_resolution");
        int count = getSupportedResolutions().size();
        if (count <= 1) {
            ToastUtils.getInstance().showToast(R.string.not_support_resolution_switching);
            return;
        }

        if (mIsAirPlay) {
            ToastUtils.getInstance().showToast(R.string.not_support_resolution_switching_under_airplay);
            return;
        }

        if (isPopupShowing()) {
            hidePopup();
        } else {
            showPopup();
        }
    }

    public boolean isPopupShowing() {
        if (mPopup == null) {
            return false;
        }
        return mPopup.isShowing();
    }

    private ResolutionPopup getPopup(){
        return mPopup;
    }

    /**
     * A null list from the player becomes an empty list, so callers can rely on size() without a
     * null check.
     */
    private List<Integer> getSupportedResolutions() {
        List<Integer> resolutions = mVideoPlayer.getSupportedResolutions();
        return resolutions == null ? Collections.<Integer>emptyList() : resolutions;
    }
    
    /**
     * Builds one source per resolution, in the list's order, all sharing the stored uri's url.
     */
    private List<OnlineEpisodeSource> buildSources(List<Integer> resolutions){
        List<OnlineEpisodeSource> sources = new ArrayList<OnlineEpisodeSource>();
        String source = mVideUri.getSource();
        for(Integer resolution : resolutions) {
            sources.add(new OnlineEpisodeSource(source, resolution));
        }
        return sources;
    }

    public void showPopup(){
        Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                "Resolution", null);
        getPopup().show(mAnchor);

        if (mVideoPlayer != null) {
            mVideoPlayer.hideController();
        }
    }

    public void hidePopup(){
        if (mPopup == null) {
            return;
        }
        mPopup.dismiss();
    }

    @Override
    public void onSourceSelect(int pos, OnlineEpisodeSource source) {
        hidePopup();

        // Picking the source that is already current only closes the popup. Otherwise the old and
        // new resolutions are reported before the switch.
        if (mPopup != null && !source.equals(mPopup.getCurrentSource())){
            PlayReport.reportChangeResolution(PlayReport.getPlayId(), String.valueOf(mPopup.getCurrentSource().getResolution()),
                    String.valueOf(source.getResolution()), GlobalValueUtil.getStringValue("video_type"));
            Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                    "Resolution", "change: " + source.getResolution());
            changeResolution(source.getResolution());
            // The apply-clarity setting is set only here, after a user pick; useLittleFlow does
            // not set it.
            SingletonManager.get(PlayerSettings.class).setApplyClarity(true);
            if (mResolutionChangedListener != null) {
                mResolutionChangedListener.onResolutionChange(source);
            }
        }
    }

    /**
     * Without a player, nothing changes, including the stored uri and the panel.
     */
    private void changeResolution(int resolution) {
        if (mVideoPlayer == null) {
            return;
        }
        mVideoPlayer.changeResolution(resolution);
        mVideUri.setResolution(resolution);
        updatePanel(mVideUri);
    }

    /**
     * Both branches enable the panel and clear its drawables. In AirPlay mode the method returns
     * before the popup's sources are rebuilt, so the popup keeps its previous list.
     */
    public void refreshSelectPanel(boolean isAirPlay) {
        mIsAirPlay = isAirPlay;

        if (isAirPlay) {
            mSelectPanel.setEnabled(true);
            mSelectPanel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        } else {
            mSelectPanel.setEnabled(true);
            mSelectPanel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        List<Integer> list = getSupportedResolutions();
        int size = list.size();
        if (size > 1) {
            Collections.sort(list, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return rhs - lhs;
                }
            });
        }
        String url = mVideUri.getSource();
        int preferredResolution = mVideUri.getResolution();
        // A resolution of -1 falls back to the one the player reports as current.
        if (preferredResolution == -1) {
            preferredResolution = mVideoPlayer.getCurrentResolution();
        }

        // Applies the same 0-to-1 display rule as updatePanel, here to the popup's current source
        // as well as the text.
        if (size > 2 && preferredResolution == 0) {
            preferredResolution = 1;
        }
        mSelectPanel.setText(MediaConfig.getResolutionName(getContext(), preferredResolution));
        mPopup.setCurrentSource(new OnlineEpisodeSource(url, preferredResolution));
        mPopup.setSources(buildSources(list));
    }

    public void setAnchor(ViewGroup anchor) {
        mAnchor = anchor;
    }

    public void setResolutionChangedListener(OnResolutionChangedListener listener) {
        mResolutionChangedListener = listener;
    }

    /**
     * Each row shows the resolution name, then a space, then its number name.
     */
    public class ResolutionAdapter extends ResolutionListAdapter {
        public ResolutionAdapter(Context context) {
            super(context);
        }

        @Override
        public void buildView(ViewHolder holder, OnlineEpisodeSource source) {
            String resolution = MediaConfig.getResolutionName(getContext(), source.getResolution());
            holder.vResolutionName.setText(resolution + " " + MediaConfig.getResolutionNumberName(source.getResolution()));
        }
    }

}
