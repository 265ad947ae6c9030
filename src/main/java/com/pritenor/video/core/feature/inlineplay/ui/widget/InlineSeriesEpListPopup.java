/*
 * Popup menu listing the episodes of an inline series. The constructor first builds the base popup
 * layout, then stores the data source, proxy and context, and only then calls buildData, which
 * needs them; setDataSource reruns buildData. Tapping a row dismisses the popup, asks the
 * VideoProxy to play that row's position and reports the choice. The popup keeps its own
 * mIsShowing flag, set in show and cleared in dismiss, and answers isShowing from it.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.ui.adapter.InlineCollectionAdapter;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.menu.popup.BaseMenuPopup;
import com.pritenor.video.settings.BaseGroupAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class InlineSeriesEpListPopup extends BaseMenuPopup {

    protected BaseGroupAdapter mEpisodeAdapter;
    protected List<FeedRowEntity> toShowEpisodeList;

    protected InlineDataSource mDataSource;
    protected VideoProxy mVideoProxy;
    protected Context mContext;

    public InlineSeriesEpListPopup(Context context, InlineDataSource source, VideoProxy videoProxy) {
        super(context);
        initView();
        mVideoProxy = videoProxy;
        mDataSource = source;
        mContext = context;
        buildData();
    }

    private void initView() {
        configRootView();
        this.setOnClickListener(mDismissClick);
        init();
        // Clicks on the panel itself do not dismiss the popup
        mContentView.setOnClickListener(mInvalidClick);
        mContentView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70_transparent));
        findViewById(R.id.view_line).setVisibility(View.GONE);
    }

    @Override
    public boolean autoDisMiss() {
        return false;
    }

    /**
     * show passes this anchor to the base show, so it must be set before show is called.
     */
    public void setAnchor(ViewGroup anchor) {
        this.anchor = anchor;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        mIsShowing = false;
    }

    public void show() {
        super.show(anchor);
        mIsShowing = true;
        // The action is logged under the simple class name of the popup's context, with the label
        // "Episode".
        Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(), "Episode", null);
    }


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position goes straight to playCi as the episode index, with source
            // "user_click"; the report below runs even when the proxy is null.
            dismiss();
            if (mVideoProxy != null) {
                mVideoProxy.playCi(position, "user_click");
            }
            String playId = PlayReport.getPlayId();
            String videoType = GlobalValueUtil.getStringValue("video_type");
            PlayReport.reportChooseEpisodeResult(playId, videoType, "2");
        }
    };

    /**
     * Rebuilds the list from scratch: any earlier list view is removed, then a new ListView and
     * adapter are created, so repeated calls do not stack lists. mDataSource must be non-null
     * here.
     */
    private void buildData() {
        if (mContentView != null && mAbsListView != null) {
            mContentView.removeView(mAbsListView);
        }
        toShowEpisodeList = mDataSource.getRecommEntityList();
        mAbsListView = new ListView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.vp_menu_popup_grid_margin_right));
        mAbsListView.setLayoutParams(params);
        mEpisodeAdapter = new InlineCollectionAdapter(mContext);
        mContentView.addView(mAbsListView);
        // Mark the currently playing episode
        if (mDataSource.getOnlineUri() != null) {
            // The playing episode is marked by the current uri's ci; with no uri, no row is
            // marked.
            mEpisodeAdapter.setSelectedEpisode(mDataSource.getOnlineUri().getCi());
        }
        mEpisodeAdapter.setGroup(toShowEpisodeList);
        mAbsListView.setAdapter(mEpisodeAdapter);
        mAbsListView.setOnItemClickListener(mOnItemClickListener);
        mAbsListView.setVerticalScrollBarEnabled(false);
        mAbsListView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    public void setDataSource(InlineDataSource dataSource) {
        mDataSource = dataSource;
        buildData();
    }

    @Override
    public boolean needPauseVideo() {
        return false;
    }
}
