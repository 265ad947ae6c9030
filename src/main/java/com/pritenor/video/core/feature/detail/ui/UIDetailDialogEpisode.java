/*
 * An episode panel with two tabs, an episode choice view and a per-episode summary view, switched
 * by tapping two title TextViews that recolour themselves and raise the matching child. setData
 * stores the episode list and passes it on to the choice view. setEpisodeSummaryList builds a map
 * from video id to summary text. refreshEpisodeWithSummary joins the list and the map by writing
 * summaryDes into each episode. Both entry points call it, so the two inputs may arrive in either
 * order. The summary tab is hidden when there are no summaries.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.framework.ui.UIBase;

import java.util.HashMap;
import java.util.List;

/**
 * package: com.pritenor.video.core.feature.detail.ui
 */

public class UIDetailDialogEpisode extends UIBase {

    private ImageView mIvClose;//关闭
    private TextView mTvEpisodeChoice;//选集
    private TextView mTvEpisodeSummary;//剧集简介
    private UIDetailDialogEpisodeChoice mUIEpisodeChoice; //选集
    private UIDetailDialogEpisodeSummary mUIEpisodeSummary;//剧集简介
    private View.OnClickListener mItemClickListener;
    /**
     * The caller's list is held by reference, so summaryDes is written into the caller's episode
     * objects.
     */
    private List<MediaData.Episode> episodeList;
    /**
     * Keyed by summary vid and looked up with episode.id; rebuilt from scratch on every
     * setEpisodeSummaryList call.
     */
    private HashMap<String, String> summaryMap = new HashMap<>();

    public UIDetailDialogEpisode(Context context) {
        super(context);
    }

    public UIDetailDialogEpisode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailDialogEpisode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_dialog_episode);
        mIvClose = findViewById(R.id.iv_title_close);
        mTvEpisodeChoice = findViewById(R.id.tv_title_episode_choice);
        mTvEpisodeSummary = findViewById(R.id.tv_title_episode_summary);
        mUIEpisodeChoice = findViewById(R.id.ui_episode_choice);
        mUIEpisodeSummary = findViewById(R.id.ui_episode_summary);
    }

    @Override
    public void initViewsEvent() {
        //选集视图
        mTvEpisodeChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpisodeChoice();
            }
        });
        //剧集简介视图
        mTvEpisodeSummary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpisodeSummary();
            }
        });
    }

    /**
     * 刷新剧集
     */
    public void setData(int layoutType, String title, String text, List<MediaData.Episode> data,
                        boolean selectedData, View.OnClickListener itemClickListener, View.OnClickListener closeClickListener) {
        episodeList = data;
        mItemClickListener = itemClickListener;
        // The same close listener goes to this panel's close icon and to the choice view.
        mIvClose.setOnClickListener(closeClickListener);
        mUIEpisodeChoice.setData(layoutType, title, text, data, selectedData, itemClickListener, closeClickListener);
        // New data always brings the choice tab back to the front.
        showEpisodeChoice();
        // Applies any summaries that are already loaded to the new list.
        refreshEpisodeWithSummary();
    }

    /**
     * 设置剧集简介集合
     */
    public void setEpisodeSummaryList(List<EpisodeSummaryEntity.Summary> summaryList) {
        summaryMap.clear();
        // With a null or empty list, the summary tab is hidden and the choice tab is shown.
        if (summaryList == null || summaryList.size() < 1) {
            mTvEpisodeSummary.setVisibility(GONE);
            showEpisodeChoice();
            return;
        }
        mTvEpisodeSummary.setVisibility(VISIBLE);
        for (EpisodeSummaryEntity.Summary summary : summaryList) {
            // If two summaries share a vid, the later one wins.
            summaryMap.put(summary.getVid(), summary.getSummary());
        }
        refreshEpisodeWithSummary();
    }

    private void refreshEpisodeWithSummary() {
        // Both the list and the map need at least one entry; otherwise the summary view keeps
        // whatever data it had before.
        if (episodeList != null && episodeList.size() >= 1
                && summaryMap != null && summaryMap.size() >= 1) {
            String summary;
            for (MediaData.Episode episode : episodeList) {
                summary = summaryMap.get(episode.id);
                // A missing or empty summary falls back to a placeholder string. E.g. map {a: "x"}
                // with episodes a and b gives a "x" and b the placeholder.
                if (TextUtils.isEmpty(summary)) {
                    episode.summaryDes = getContext().getString(R.string.detail_episode_no_summary);
                } else {
                    episode.summaryDes = summary;
                }
            }
            mUIEpisodeSummary.setData(episodeList, mItemClickListener);
        }
    }

    public void notifyDataSetChanged() {
        mUIEpisodeChoice.notifyDataSetChanged();
        mUIEpisodeSummary.notifyDataSetChanged();
    }

    /**
     * 显示剧集选择界面
     */
    private void showEpisodeChoice() {
        // With both tabs present, the choice title takes c_5 and the summary title c_black, the
        // reverse of showEpisodeSummary; with only the choice tab, its title stays c_black.
        if (mTvEpisodeSummary.getVisibility() == VISIBLE) {
            mTvEpisodeChoice.setTextColor(getResources().getColor(R.color.c_5));
            mTvEpisodeSummary.setTextColor(getResources().getColor(R.color.c_black));
        } else {
            mTvEpisodeChoice.setTextColor(getResources().getColor(R.color.c_black));
        }
        mUIEpisodeChoice.bringToFront();
    }

    /**
     * 显示剧集简介
     */
    private void showEpisodeSummary() {
        mTvEpisodeSummary.setTextColor(getResources().getColor(R.color.c_5));
        mTvEpisodeChoice.setTextColor(getResources().getColor(R.color.c_black));
        mUIEpisodeSummary.bringToFront();
    }
}
