/*
 * List item for a completed offline download at the top level, bound from an
 * OfflineDataModule.ActionRecord wrapped in a MineEntityWrapper. initFindViews inflates the layout
 * and finds the child views, the listener setters attach to the poster and the selection control,
 * and onUIRefresh fills the views on ACTION_SET_VALUE. The badge over the poster shows the number
 * of completed videos, one short video's duration, or nothing, depending on the record. The base
 * class's onUIRefresh runs after every call, whatever the action.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.feature.mine.base.UIMineImage;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.OfflineDataModule;

/**
 * 离线下载视频Item，第一级
 */
public class UIOfflineFinishVideoItem extends UIBaseMineItem {

    private UIMineImage vImg;
    private TextView vTitle;
    private TextView vSubTitle;
    private TextView mTvMoreVideo;//下载的视频个数
    private View mBgMoreVideo;//mTvMoreVideo的背景
    private View mViewMoreTag;

    public UIOfflineFinishVideoItem(Context context) {
        super(context);
    }

    public UIOfflineFinishVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOfflineFinishVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_offline_item_finish_video);
        // vSelector is inherited; it must be assigned here because both listener setters below use
        // it.
        vSelector = (UIMediaEditView) findViewById(R.id.v_editmode);
        vImg = (UIMineImage) findViewById(R.id.v_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        mTvMoreVideo = (TextView) findViewById(R.id.tv_more_video);
        mBgMoreVideo = findViewById(R.id.bg_more_video);
        mViewMoreTag = findViewById(R.id.tv_more_tag);
    }

    @Override
    public void setClickListener(OnClickListener listener) {
        // Listeners go only on the poster and the selector, not on the whole row, so taps
        // elsewhere in the item do not reach this listener.
        vImg.setOnClickListener(listener);
        vSelector.setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        vImg.setOnLongClickListener(listener);
        vSelector.setOnLongClickListener(listener);
    }

    @Override
    public void onUIRefresh(String action, int i, Object obj) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (obj instanceof MineEntityWrapper) {
                OfflineDataModule.ActionRecord action_record = (OfflineDataModule.ActionRecord) ((MineEntityWrapper) obj).getData();
                vImg.onUIRefresh(action, i, obj);
                vImg.setImage(action_record.poster);
                vTitle.setText(action_record.title);

                String sub_title = FormatUtils.formatSize(action_record.all_complete_bytes, FormatUtils.NUMERIAL_1);
                vSubTitle.setText(sub_title);
                int all_complete_count = action_record.all_complete_count;
                // Two or more completed videos show a plural count in the badge, e.g. 3 picks the
                // quantity string for 3 with 3 filled in, and the more tag is shown.
                if (all_complete_count > 1) {
                    mTvMoreVideo.setVisibility(View.VISIBLE);
                    mBgMoreVideo.setVisibility(View.VISIBLE);
                    mTvMoreVideo.setText(getResources().getQuantityString(R.plurals.finish_item_all_counts, all_complete_count, all_complete_count));
                    mViewMoreTag.setVisibility(VISIBLE);
                } else {
                    // With one or no completed video, a record whose action has the VideoShort
                    // host keeps the badge to show that episode's duration, parsed from the JSON
                    // in sub_value; an empty sub_value leaves the badge blank, and any other
                    // record hides it.
                    if (VUtils.getInstance().checkHost("VideoShort", action_record.action)) {
                        mTvMoreVideo.setVisibility(View.VISIBLE);
                        mBgMoreVideo.setVisibility(View.VISIBLE);
                        if (TxtUtils.isEmpty(action_record.sub_value)) {
                            mTvMoreVideo.setText("");
                        } else {
                            MediaData.Episode episode = GlobalGson.get().fromJson(action_record.sub_value, MediaData.Episode.class);
                            mTvMoreVideo.setText(TxtUtils.isEmpty(episode.durationText, ""));
                        }
                    } else {
                        mTvMoreVideo.setVisibility(View.GONE);
                        mBgMoreVideo.setVisibility(GONE);
                    }
                    // INVISIBLE keeps the tag's space, so rows with and without the tag keep the
                    // same layout.
                    mViewMoreTag.setVisibility(INVISIBLE);
                }
            }
        }
        super.onUIRefresh(action, i, obj);
    }

}
