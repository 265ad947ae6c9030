/*
 * List item for one downloaded episode, bound from an OfflineDataModule.ActionRecord inside a
 * MineEntityWrapper on ACTION_SET_VALUE. It shows the episode poster, title and size, then looks
 * up the play history by the record's vid to draw how far that episode has been watched. Clicks
 * and long clicks go to the whole item and to the selection control.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.feature.mine.base.UIMineImage;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.offline.OfflineDataModule;

/**
 * 已下载的剧集
 */
public class UIOfflineFinishedEpisodeItem extends UIBaseMineItem {

    private UIMineImage vImg;
    private TextView vTitle;
    private TextView vSubTitle;
    private ProgressBar vPlayProgressBar;

    public UIOfflineFinishedEpisodeItem(Context context) {
        super(context);
    }

    public UIOfflineFinishedEpisodeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOfflineFinishedEpisodeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_offline_finished_episode_item);
        // vSelector is the inherited field that both listener setters depend on, so it must be
        // found here.
        vSelector = (UIMediaEditView) findViewById(R.id.v_editmode);
        vImg = (UIMineImage) findViewById(R.id.v_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        vPlayProgressBar = (ProgressBar) findViewById(R.id.v_play_progress);


    }

    @Override
    public void setClickListener(OnClickListener listener) {
        // The listener is set on the whole row, unlike the finished-video item, so a tap anywhere
        // in the row is delivered.
        setOnClickListener(listener);
        vSelector.setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        setOnLongClickListener(listener);
        vSelector.setOnLongClickListener(listener);
    }

    @Override
    public void onUIRefresh(String action, int i, Object obj) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (obj instanceof MineEntityWrapper) {
                OfflineDataModule.ActionRecord action_record = (OfflineDataModule.ActionRecord) ((MineEntityWrapper) obj).getData();
                vImg.onUIRefresh(action, i, obj);
                vImg.setImage(action_record.ep_poster);
                vTitle.setText(action_record.sub_title);

                String sub_title = FormatUtils.formatSize(action_record.total_bytes, FormatUtils.NUMERIAL_1);
                vSubTitle.setText(sub_title);

                // A history lookup runs on each refresh; no entry, or a zero duration, hides the
                // bar, which also keeps the division below from dividing by zero.
                PlayHistoryEntry playHistoryByVid = PlayHistoryManager.getInstance(getContext()).queryPlayHistoryByVid(action_record.vid);

                if (playHistoryByVid == null || playHistoryByVid.getDuration() == 0) {
                    vPlayProgressBar.setVisibility(View.GONE);
                } else {
                    // Integer percentage: offset 30000 of duration 120000 gives 3000000 / 120000 =
                    // 25. Anything under one percent truncates to 0 and hides the bar in the
                    // branch below.
                    int progress = playHistoryByVid.getOffset() * 100 / playHistoryByVid.getDuration();
                    if (progress > 0) {
                        vPlayProgressBar.setVisibility(VISIBLE);
                        vPlayProgressBar.setProgress(progress);
                    } else {
                        vPlayProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
        super.onUIRefresh(action, i, obj);
    }

}
