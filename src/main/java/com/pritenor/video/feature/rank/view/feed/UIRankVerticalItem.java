/*
 * Recycler row that binds one ranking entry into a tall-cover layout with an extra actor line. It
 * fills the same title, heat, score, description, view-count, label, rank and VIP views as the
 * horizontal row. initFindViews must run first to set every field. onUIRefresh binds only for the
 * "ACTION_SET_VALUE" action and makes the whole row open the entry's target link. A looping
 * playing animation is paused on detach and resumed on attach whenever it is visible.
 */
package com.pritenor.video.feature.rank.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.feature.rank.entity.RankListItemEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIRankVerticalItem extends UIRecyclerBase {

    private ImageView ivLabel;
    /**
     * Background shown together with tvRankNum for ranks outside 1 to 3.
     */
    private ImageView ivRankFourBackground;
    /**
     * Image badge for ranks 1, 2 and 3; hidden for every other rank.
     */
    private ImageView ivRankThree;
    private ImageView ivIconWatch;
    private ImageView ivIconHot;
    private ImageView ivIconVip;
    private TextView tvScore;
    private TextView tvTitle;
    private TextView tvHeat;
    private TextView tvWatchNum;
    private TextView tvRankNum;
    private TextView tvDesc;
    private TextView tvActor;
    /**
     * Declared as UIImageView rather than a plain ImageView, and the lookup below casts it to that
     * type.
     */
    private UIImageView ivCover;
    /**
     * Visible only while the bound entry is flagged as playing; the attach and detach hooks rely
     * on this.
     */
    private LottieAnimationView vPlayingAnim;

    public UIRankVerticalItem(Context context, ViewGroup parent, int layout, int uniqueId) {
        super(context, parent, layout, uniqueId);
    }

    @Override
    public void initFindViews() {
        ivCover = (UIImageView) findViewById(R.id.iv_cover);
        ivRankThree = (ImageView) findViewById(R.id.iv_rank_num);
        ivRankFourBackground = (ImageView) findViewById(R.id.iv_rank);
        ivLabel = (ImageView) findViewById(R.id.iv_rank_icon);
        ivIconWatch = (ImageView) findViewById(R.id.iv_rank_watch);
        ivIconHot = (ImageView) findViewById(R.id.iv_icon_hot);
        ivIconVip = (ImageView) findViewById(R.id.iv_right_top_icon);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvRankNum = (TextView) findViewById(R.id.tv_rank_num);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvActor = (TextView) findViewById(R.id.tv_actor);
        tvHeat = (TextView) findViewById(R.id.tv_heat_value);
        tvWatchNum = (TextView) findViewById(R.id.tv_watch_num);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        vPlayingAnim = (LottieAnimationView) findViewById(R.id.v_playing);

        // Fonts are applied once per row here, not per bind; only the rank number is semibold.
        tvScore.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvDesc.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvHeat.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvWatchNum.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvActor.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvRankNum.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD));

    }

    @Override
    public void onUIRefresh(String viewHolder, int position, Object obj) {
        // A null item returns early and keeps the previous binding on screen.
        if (obj == null) {
            return;
        }
        // Only this action string binds data; any other leaves the row as it is.
        if ("ACTION_SET_VALUE".equals(viewHolder)) {
            final RankListItemEntity entity = (RankListItemEntity) obj;
            // The tall cover comes from getSv, where the horizontal row uses getSh.
            ImgUtils.load(ivCover, entity.getSv());
            tvTitle.setText(entity.getName());
            tvHeat.setText(String.valueOf(entity.getHeat()));
            tvScore.setText(entity.getMark());
            tvDesc.setText(entity.getDesc());
            // The actor line collapses when empty so the row does not keep an actor from a
            // previously bound entry.
            if (!TextUtils.isEmpty(entity.getActor())) {
                tvActor.setVisibility(View.VISIBLE);
                tvActor.setText(entity.getActor());
            } else {
                tvActor.setVisibility(View.GONE);
            }

            // The old label image is cleared at once because the new one is set only after the 100
            // ms delay below.
            ivLabel.setImageResource(0);
            // After 100 ms: "new", "hot" and "staying" each load their own icon and make the label
            // visible, and an empty label hides it. Any other non-empty value changes nothing,
            // leaving a blank image at its earlier visibility.
            ivLabel.postOnAnimationDelayed(new Runnable() {
                @Override
                public void run() {
                    if ("new".equals(entity.getLabel())) {
                        ivLabel.setVisibility(View.VISIBLE);
                        ImgUtils.load(ivLabel, entity.getIcLabelNew());
                    } else if ("hot".equals(entity.getLabel())) {
                        ivLabel.setVisibility(View.VISIBLE);
                        ImgUtils.load(ivLabel, entity.getIcLabelHot());
                    } else if ("staying".equals(entity.getLabel())) {
                        ivLabel.setVisibility(View.VISIBLE);
                        ImgUtils.load(ivLabel, entity.getIcLabelStaying());
                    } else if (TextUtils.isEmpty(entity.getLabel())) {
                        ivLabel.setVisibility(View.GONE);
                    }
                }
            }, 100);

            // Ranks 1 to 3 use an image badge. Every other index, including 0 and negatives, shows
            // the background with the number as text; rank 12 displays "12".
            if (entity.getRankIndex() == 1) {
                ivRankFourBackground.setVisibility(View.GONE);
                ivRankThree.setVisibility(View.VISIBLE);
                tvRankNum.setVisibility(View.GONE);
                ImgUtils.load(ivRankThree, entity.getIcNum1());

            } else if (entity.getRankIndex() == 2) {
                ivRankFourBackground.setVisibility(View.GONE);
                ivRankThree.setVisibility(View.VISIBLE);
                tvRankNum.setVisibility(View.GONE);
                ImgUtils.load(ivRankThree, entity.getIcNum2());
            } else if (entity.getRankIndex() == 3) {
                ivRankFourBackground.setVisibility(View.GONE);
                ivRankThree.setVisibility(View.VISIBLE);
                tvRankNum.setVisibility(View.GONE);
                ImgUtils.load(ivRankThree, entity.getIcNum3());
            } else {
                ivRankFourBackground.setVisibility(View.VISIBLE);
                ivRankThree.setVisibility(View.GONE);
                tvRankNum.setVisibility(View.VISIBLE);
                tvRankNum.setText(String.valueOf(entity.getRankIndex()));
            }
            ImgUtils.load(ivIconWatch, entity.getIcVv());
            tvWatchNum.setText(entity.getVv());
            // Non-VIP entries hide the icon explicitly because rows are reused.
            if (entity.isVip()) {
                ivIconVip.setVisibility(View.VISIBLE);
                ImgUtils.load(ivIconVip, entity.getIcVip());
            } else {
                ivIconVip.setVisibility(View.GONE);
            }
            ImgUtils.load(ivIconHot, entity.getIcHeat());
            ImgUtils.load(ivIconWatch, entity.getIcVv());
            // The listener is set again on each bind and holds this entity, so it always opens the
            // target of the entry currently shown.
            vView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VUtils.getInstance().openLink(tvTitle.getContext(), entity.getTarget(), null, null, null, 0);
                }
            });
            // Integer.MAX_VALUE repeats keep the animation looping until the row is detached or
            // rebound to a non-playing entry.
            if (entity.isPlayingAnim()) {
                vPlayingAnim.setVisibility(View.VISIBLE);
                vPlayingAnim.setAnimationFromUrl(entity.getPlayingUrl());
                vPlayingAnim.setRepeatCount(Integer.MAX_VALUE);
                vPlayingAnim.playAnimation();
            } else {
                // Hiding it also stops onUIAttached from restarting an animation this entry does
                // not have.
                vPlayingAnim.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        // Only a visible animation that is actually running is paused.
        if (vPlayingAnim.getVisibility() == View.VISIBLE && vPlayingAnim.isAnimating()) {
            vPlayingAnim.pauseAnimation();
        }
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // Visibility marks a playing entry, so a visible animation is restarted whenever the row
        // is attached again.
        if (vPlayingAnim.getVisibility() == View.VISIBLE) {
            vPlayingAnim.playAnimation();
        }
    }
}
