/*
 * Fills a summary panel from one MediaData.Media: the title, an optional score, a joined
 * area/genre/year line, the episode count, the description, the video source and a horizontal
 * strip of staff members. initFindViews inflates the layout, binds every view and creates the
 * staff adapter, and initSummaryValue relies on all of them. Each optional field shows or hides
 * its label and its value together, so a label never appears without content. Staff rows get their
 * padding by position through MyStaffViewHolder, and tapping one opens that member's target
 * through CUtils.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.OnRecyclerViewItemClickListener;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;
import com.pritenor.video.framework.utils.FormatUtils;

public class UIDetailDialogSummary extends UIBase {
    public UIDetailDialogSummary(Context context) {
        super(context);
    }

    public UIDetailDialogSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailDialogSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView mTvVideoTitle;
    private TextView mTvScoreTitle;
    private TextView mTvScore;
    private TextView mTvAreaGenreYearTitle;
    private TextView mTvAreaGenreYear;
    private TextView mTvEpisodeCountTitle;
    private TextView mTvEpisodeCount;
    private TextView mTvSummaryDesTitle;
    private TextView mTvSummaryDes;
    private TextView mTvSummaryVideoSourceTitle;
    private TextView mTvSummaryVideoSourceDes;
    private TextView mTvStaffTitle;
    private RecyclerView mStaffRecyclerView;
    private MyStaffAdapter mStaffAdapter;

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_dialog_summary);
        mTvVideoTitle = findViewById(R.id.tv_video_title);
        mTvScoreTitle = findViewById(R.id.tv_score_title);
        mTvScore = findViewById(R.id.tv_score);
        mTvAreaGenreYearTitle = findViewById(R.id.tv_area_genre_year_title);
        mTvAreaGenreYear = findViewById(R.id.tv_area_genre_year);
        mTvEpisodeCountTitle = findViewById(R.id.tv_episode_count_title);
        mTvEpisodeCount = findViewById(R.id.tv_episode_count);
        mTvSummaryDesTitle = findViewById(R.id.tv_summary_des_title);
        mTvSummaryDes = findViewById(R.id.tv_summary_des);
        mTvSummaryVideoSourceTitle = findViewById(R.id.tv_summary_video_source_title);
        mTvSummaryVideoSourceDes = findViewById(R.id.tv_summary_video_source_des);
        mTvStaffTitle = findViewById(R.id.tv_staff_title);
        mStaffRecyclerView = findViewById(R.id.staff_recycler_view);

        LinearLayoutManager staffLayoutManager = new LinearLayoutManager(getContext());
        staffLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStaffRecyclerView.setLayoutManager(staffLayoutManager);

        mStaffAdapter = new MyStaffAdapter();
        mStaffRecyclerView.setAdapter(mStaffAdapter);
        // A tap on a staff row resolves the tapped item by adapter position and opens its link.
        // Taps on an empty list, on a position past the end, or on a null item do nothing.
        mStaffAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClick(View v, int position) {
                // The position can be stale if the items were replaced after the row was laid out,
                // so it is checked against the current count.
                if (mStaffAdapter.getItemCount() < 1 || position >= mStaffAdapter.getItemCount()) {
                    return;
                }
                MediaData.Staff entity = mStaffAdapter.getItem(position);
                if (entity == null) {
                    return;
                }
                // Only the staff entity's target and targetAddition vary here; the last three
                // arguments are always null, null and 0.
                CUtils.getInstance().openLink(getContext(), entity.target, entity.targetAddition, null, null, 0);
            }
        });
    }

    /**
     * Expects a non-null media, since its fields are read without a check. Every section sets
     * visibility in both branches, so calling this again with a different media fully resets what
     * an earlier call showed.
     */
    public void initSummaryValue(MediaData.Media media) {
        mTvVideoTitle.setText(media.title);
        // A score of zero or below counts as absent and hides both score views. Otherwise it is
        // shown with one decimal place through the "%.1f" pattern.
        if (media.score > 0) {
            mTvScoreTitle.setVisibility(View.VISIBLE);
            mTvScore.setVisibility(View.VISIBLE);
            mTvScore.setText(FormatUtils.formatString("%.1f", media.score));
        } else {
            mTvScoreTitle.setVisibility(View.GONE);
            mTvScore.setVisibility(View.GONE);
        }

        // Every area and genre entry gets a trailing slash, while year entries are appended with
        // no separator. For example, area ["A"], genre ["B", "C"] and year ["Y"] give "A/B/C/Y".
        // With no year entries, area ["A"] alone gives "A/".
        StringBuilder areaYearGenre = new StringBuilder();
        if (media.tag != null) {
            if (media.tag.area != null) {
                for (String str : media.tag.area) {
                    areaYearGenre.append(str).append("/");
                }
            }
            if (media.tag.genre != null) {
                for (String str : media.tag.genre) {
                    areaYearGenre.append(str).append("/");
                }
            }
            if (media.tag.year != null) {
                for (String str : media.tag.year) {
                    areaYearGenre.append(str);
                }
            }
        }
        // The text is empty when tag is null or when all three lists are null or empty, and then
        // both the label and the value are hidden.
        if (TextUtils.isEmpty(areaYearGenre)) {
            mTvAreaGenreYearTitle.setVisibility(View.GONE);
            mTvAreaGenreYear.setVisibility(View.GONE);
        } else {
            mTvAreaGenreYearTitle.setVisibility(View.VISIBLE);
            mTvAreaGenreYear.setVisibility(View.VISIBLE);
            mTvAreaGenreYear.setText(areaYearGenre);
        }

        if (TextUtils.isEmpty(media.episode_count_title)) {
            mTvEpisodeCountTitle.setVisibility(View.GONE);
            mTvEpisodeCount.setVisibility(View.GONE);
        } else {
            mTvEpisodeCountTitle.setVisibility(View.VISIBLE);
            mTvEpisodeCount.setVisibility(View.VISIBLE);
            mTvEpisodeCount.setText(media.episode_count_title);
        }

        if (TextUtils.isEmpty(media.desc)) {
            mTvSummaryDesTitle.setVisibility(View.GONE);
            mTvSummaryDes.setVisibility(View.GONE);
        } else {
            mTvSummaryDesTitle.setVisibility(View.VISIBLE);
            mTvSummaryDes.setVisibility(View.VISIBLE);
            mTvSummaryDes.setText(media.desc);
        }

        if (TextUtils.isEmpty(media.getVideoSource())) {
            mTvSummaryVideoSourceTitle.setVisibility(View.GONE);
            mTvSummaryVideoSourceDes.setVisibility(View.GONE);
        } else {
            mTvSummaryVideoSourceTitle.setVisibility(View.VISIBLE);
            mTvSummaryVideoSourceDes.setVisibility(View.VISIBLE);
            mTvSummaryVideoSourceDes.setText(media.getVideoSource());
        }

        // A null or empty staff list hides the strip. Otherwise the adapter is cleared before the
        // new staff are added, so repeated calls do not pile up earlier members.
        if (media.staffs == null || media.staffs.size() < 1) {
            mTvStaffTitle.setVisibility(View.GONE);
            mStaffRecyclerView.setVisibility(View.GONE);
        } else {
            mTvStaffTitle.setVisibility(View.VISIBLE);
            mStaffRecyclerView.setVisibility(View.VISIBLE);
            mStaffAdapter.clearItems();
            mStaffAdapter.addAllItems(media.staffs);
        }
    }

    /**
     * Adapter over the staff list, one ui_card_actor_head row per member. Its rows are bound
     * through MyStaffViewHolder with a show type that depends on position.
     */
    class MyStaffAdapter extends RecycleViewArrayAdapter<MediaData.Staff> {

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder holder, int position) {
            // Guards against binding a position that is outside the current items.
            if (getItemCount() < 1 || position >= getItemCount()) {
                return;
            }

            if (holder instanceof MyStaffViewHolder) {
                // Position 0 is START, the last position is END and all others are MIDDLE. For
                // three items that gives START, MIDDLE, END. With a single item, position 0 is
                // both first and last, and START wins because it is tested first.
                int showType = MyStaffViewHolder.SHOW_TYPE_MIDDLE;

                if (position == 0) {
                    showType = MyStaffViewHolder.SHOW_TYPE_START;
                } else if (position == mItems.size() - 1) {
                    showType = MyStaffViewHolder.SHOW_TYPE_END;
                }
                ((MyStaffViewHolder) holder).onBindView(mItems.get(position), showType);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ui_card_actor_head, parent, false);
            return new MyStaffViewHolder(view);
        }
    }

    /**
     * Holds one staff card. Both padding sizes are read once in pixels from dimension resources
     * when the holder is built.
     */
    class MyStaffViewHolder extends BaseRecycleViewViewHolder {
        public static final int SHOW_TYPE_MIDDLE = 0;
        public static final int SHOW_TYPE_START = 1;
        public static final int SHOW_TYPE_END = 2;
        private LinearLayout vLayout;
        private UIImageView vIcon;
        private TextView vTitle;

        private int mPaddingStartOrEnd;
        private int mPaddingMiddle;

        public MyStaffViewHolder(View itemView) {
            super(itemView);
            vLayout = itemView.findViewById(R.id.v_layout);
            vIcon = itemView.findViewById(R.id.ui_img);
            vTitle = itemView.findViewById(R.id.user_head_name);
            mPaddingStartOrEnd = itemView.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_13);
            mPaddingMiddle = itemView.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_8);
        }

        /**
         * START rows get the wider padding on the left and END rows on the right, so the strip's
         * outer edges are inset more than the gaps between cards. Any other showType leaves the
         * padding as it was last set on this recycled view.
         */
        public void onBindView(MediaData.Staff entity, int showType) {
            switch (showType) {
                case SHOW_TYPE_MIDDLE:
                    vLayout.setPadding(mPaddingMiddle, 0, mPaddingMiddle, 0);
                    break;
                case SHOW_TYPE_START:
                    vLayout.setPadding(mPaddingStartOrEnd, 0, mPaddingMiddle, 0);
                    break;
                case SHOW_TYPE_END:
                    vLayout.setPadding(mPaddingMiddle, 0, mPaddingStartOrEnd, 0);
                    break;
            }

            // While loading, and when no icon can be shown, user_head_default is used as the
            // fallback image.
            ImgUtils.load(vIcon, entity.icon, R.drawable.user_head_default);

            vTitle.setText(entity.name);
        }
    }
}
