/*
 * Recycler row that binds one ranking entry into a wide-cover layout: cover, title, heat, score,
 * description, view count, a label badge, a rank badge, a VIP corner icon, and a looping playing
 * animation. initFindViews must run before onUIRefresh, since it fills every view field that
 * binding uses. Binding happens only for the "ACTION_SET_VALUE" action; a click on the row opens
 * the entry's target link. The animation is paused when the row is detached and restarted when it
 * is attached again, using its visibility to tell whether the bound entry has one.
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
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIRankHorizontalItem extends UIRecyclerBase {

    private ImageView ivLabel;
    /**
     * Shown only for ranks other than 1 to 3, behind the numeric text in tvRankNum.
     */
    private ImageView ivRankFourBackground;
    /**
     * Image badge used for ranks 1, 2 and 3 instead of the numeric text.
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
    private ImageView ivCover;
    /**
     * Visible only for entries flagged as playing; onUIAttached and onUIDetached key off this
     * visibility.
     */
    private LottieAnimationView vPlayingAnim;

    public UIRankHorizontalItem(Context context, ViewGroup parent, int layout, int uniqueId) {
        super(context, parent, layout, uniqueId);
    }

    @Override
    public void initFindViews() {
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivRankThree = (ImageView) findViewById(R.id.iv_rank_num);
        ivRankFourBackground = (ImageView) findViewById(R.id.iv_rank);
        ivLabel = (ImageView) findViewById(R.id.iv_rank_icon);
        ivIconWatch = (ImageView) findViewById(R.id.iv_rank_watch);
        ivIconHot = (ImageView) findViewById(R.id.iv_icon_hot);
        ivIconVip = (ImageView) findViewById(R.id.iv_right_top_icon);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvRankNum = (TextView) findViewById(R.id.tv_rank_num);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvHeat = (TextView) findViewById(R.id.tv_heat_value);
        tvWatchNum = (TextView) findViewById(R.id.tv_watch_num);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        vPlayingAnim = (LottieAnimationView) findViewById(R.id.v_playing);
        // Typefaces are set once here rather than on every bind; the rank number uses the semibold
        // face.
        tvScore.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvDesc.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvHeat.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvWatchNum.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        tvRankNum.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD));

    }

    @Override
    public void onUIRefresh(String viewHolder, int position, Object obj) {
        // A null item leaves the row showing whatever it was last bound to.
        if (obj == null) {
            return;
        }
        // Other action strings are ignored, leaving the row unchanged.
        if ("ACTION_SET_VALUE".equals(viewHolder)) {
            final RankListItemEntity entity = (RankListItemEntity) obj;
            // This layout loads the entry's getSh image as its cover, where the vertical row uses
            // getSv.
            ImgUtils.load(ivCover, entity.getSh());
            tvTitle.setText(entity.getName());
            tvHeat.setText(String.valueOf(entity.getHeat()));
            tvScore.setText(entity.getMark());
            tvDesc.setText(entity.getDesc());
            tvWatchNum.setText(entity.getVv());

            // Clearing the image first stops a recycled row from showing the previous entry's
            // label during the delay below.
            ivLabel.setImageResource(0);
            // Runs 100 ms later, on an animation frame. Labels "new", "hot" and "staying" show
            // their own icon and an empty label hides the view; any other non-empty label leaves
            // the visibility as it was, with the image already cleared.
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

            // Ranks 1 to 3 get an image badge and hide the numeric text. Any other value,
            // including 0 or a negative one, falls to the last branch; rank 7, for example, shows
            // the background and the text "7".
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

            // The listener is replaced on each bind and captures this entity, so a recycled row
            // opens the target of the entry it currently shows.
            vView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VUtils.getInstance().openLink(tvTitle.getContext(), entity.getTarget(), null, null, null, 0);
                }
            });
            // The VIP icon is hidden explicitly so a recycled row does not keep it from a previous
            // VIP entry.
            if (entity.isVip()) {
                ivIconVip.setVisibility(View.VISIBLE);
                ImgUtils.load(ivIconVip, entity.getIcVip());
            } else {
                ivIconVip.setVisibility(View.GONE);
            }
            ImgUtils.load(ivIconHot, entity.getIcHeat());
            ImgUtils.load(ivIconWatch, entity.getIcVv());
            // The animation repeats Integer.MAX_VALUE times, so in practice it loops until paused.
            if (entity.isPlayingAnim()) {
                vPlayingAnim.setVisibility(View.VISIBLE);
                vPlayingAnim.setAnimationFromUrl(entity.getPlayingUrl());
                vPlayingAnim.setRepeatCount(Integer.MAX_VALUE);
                vPlayingAnim.playAnimation();
            } else {
                // Hiding it also stops onUIAttached from restarting an animation for an entry that
                // has none.
                vPlayingAnim.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        // Pauses only a running, visible animation, so entries without one are left untouched.
        if (vPlayingAnim.getVisibility() == View.VISIBLE && vPlayingAnim.isAnimating()) {
            vPlayingAnim.pauseAnimation();
        }
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // Visibility stands for whether the bound entry is playing, so it is the only check before
        // restarting.
        if (vPlayingAnim.getVisibility() == View.VISIBLE) {
            vPlayingAnim.playAnimation();
        }
    }
}
