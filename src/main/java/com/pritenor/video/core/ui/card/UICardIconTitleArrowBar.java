/*
 * Displays one feed row as a tappable bar with an icon, a title, a subtitle and a "new" badge, and
 * opens a link when the bar is tapped. onUIRefresh keeps the bound row in mRow, and the eClick
 * listener reads it later. Both follow the same split: a row with a positive base id describes
 * itself through resource ids, and otherwise the first TinyCardEntity in the row's list supplies
 * both the content and the link. A tap on a checked entry clears its checked flag on the model and
 * hides the badge. A card marked login-first makes a signed-out user log in before openLink runs.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.LoginUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;

public class UICardIconTitleArrowBar extends UIRecyclerBase {
    protected LinearLayout vLayout;
    private ImageView vIcon;
    private TextView vNewFlag;
    private TextView vTitle;
    protected TextView vSubTitle;
    private ImageView vArrow;
    /**
     * Set by each ACTION_SET_VALUE refresh and read by eClick, so a tap before any binding returns
     * without opening anything.
     */
    private FeedRowEntity mRow;

    public UICardIconTitleArrowBar(Context context, ViewGroup root, int type) {
        super(context, root, R.layout.ui_card_icontitle_arrowbar, type);
    }

    /**
     * Lets subclasses supply their own layout, which must still contain every view id that
     * initFindViews looks up.
     */
    public UICardIconTitleArrowBar(Context context, ViewGroup root, int layout, int type) {
        super(context, root, layout, type);
    }

    @Override
    public void initFindViews() {
        vLayout = findViewById(R.id.v_layout);
        vIcon = findViewById(R.id.v_icon);
        vTitle = findViewById(R.id.v_title);
        vSubTitle = findViewById(R.id.v_subtitle);
        vArrow = findViewById(R.id.v_arrow);
        vNewFlag = findViewById(R.id.v_new_icon);

        // Touch feedback on the whole bar uses scale 1f, so the bar keeps its size when pressed,
        // plus a background colour built from the four given components.
        Folme.useAt(vLayout)
                .touch()
                .setScale(1f)
                .setBackgroundColor(0.08f, 0, 0, 0)
                .handleTouchOf(vLayout, true, new AnimConfig[0]);
    }

    @Override
    public void onUIRefresh(String what, int position, Object object) {
        // Only ACTION_SET_VALUE carrying a FeedRowEntity is handled; any other call leaves the
        // views and mRow unchanged.
        if ("ACTION_SET_VALUE".equals(what)) {
            if (object instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) object;
                // A positive base id is cast to int and used directly as a drawable resource id. A
                // title resource of 0 or less clears the title. This branch always clears the
                // subtitle and hides the badge.
                if (mRow.getBaseId() > 0) {
                    vIcon.setVisibility(View.VISIBLE);
                    vIcon.setImageResource((int) mRow.getBaseId());
                    if (mRow.getTitleRes() > 0) {
                        vTitle.setText(mRow.getTitleRes());
                    } else {
                        vTitle.setText("");
                    }
                    vSubTitle.setText("");
                    vNewFlag.setVisibility(View.GONE);
                    vLayout.setOnClickListener(eClick);
                } else {
                    if (EntityUtils.isNotEmpty(mRow.getList(), 0)) {
                        final TinyCardEntity tinyCardEntity = mRow.getList().get(0);
                        vIcon.setVisibility(View.VISIBLE);
                        // Inside the card the same rule applies: a positive base id means a local
                        // drawable, and anything else loads the card's image URL.
                        if (tinyCardEntity.getBaseId() > 0) {
                            vIcon.setImageResource((int) tinyCardEntity.getBaseId());
                        } else {
                            ImgUtils.load(vIcon, tinyCardEntity.getImageUrl());
                        }
                        vTitle.setText(tinyCardEntity.getTitle());
                        vSubTitle.setText(tinyCardEntity.getSubTitle());
                        // A checked card shows its desc text as the badge, so the badge text comes
                        // from the data and not from the layout.
                        if (tinyCardEntity.isChecked()) {
                            vNewFlag.setText(tinyCardEntity.getDesc());
                            vNewFlag.setVisibility(View.VISIBLE);
                        } else {
                            vNewFlag.setVisibility(View.GONE);
                        }

                        vLayout.setOnClickListener(eClick);
                    } else {
                        // With an empty list the icon is hidden and the texts are cleared. The
                        // click listener is still attached, but eClick finds no card and opens
                        // nothing.
                        vIcon.setVisibility(View.GONE);
                        vTitle.setText("");
                        vSubTitle.setText("");
                        vNewFlag.setVisibility(View.GONE);
                        vLayout.setOnClickListener(eClick);
                    }
                }
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!EntityUtils.isNotNull(mRow)) {
                return;
            }
            // This mirrors the branch choice in onUIRefresh, so the link opened always matches the
            // content that is shown.
            if (mRow.getBaseId() > 0) {
                CUtils.getInstance().openLink(mContext, mRow.getTarget(), mRow.getTargetAddition(), null, null, 0);
                if (mRow.isChecked()) {
                    mRow.setChecked(false);
                    vNewFlag.setVisibility(View.GONE);
                }
            } else {
                if (EntityUtils.isNotEmpty(mRow.getList(), 0)) {
                    final TinyCardEntity entity = mRow.getList().get(0);
                    // A login-first card with no logged-in account starts the login flow. mContext
                    // must be an Activity here, or the cast throws. On failure nothing happens,
                    // and on success openLink is given the same card.
                    if (entity.isLoginFirst() && !UserManager.getInstance().isLoginXiaomiAccount()) {
                        LoginUtils.loginAccount((Activity) mContext, new UserManager.LoginResultListener() {
                            @Override
                            public void onSuccess() {
                                openLink(entity, null);
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    } else {
                        Bundle bundle = null;
                        // A target containing "local_video" gets a bundle with launch=mine. Every
                        // other target gets a null bundle.
                        if (entity.getTarget().contains("local_video")) {
                            bundle = new Bundle();
                            bundle.putString("launch", "mine");
                        }
                        // The extra is cast to String, so a non-String value under
                        // "statistic_flag" throws. A "favorites_bar" card reports an event before
                        // the link opens.
                        String statisticFlag = (String) entity.getExtra("statistic_flag");
                        if (TxtUtils.equals(statisticFlag, "favorites_bar")) {
                            new FReport.OldMineStatistics("my_collection_start").reportEvent();
                        }
                        CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), bundle, null, 0);
                        if (entity.isChecked()) {
                            entity.setChecked(false);
                            vNewFlag.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Used after a successful login. It repeats the normal open path but sends no statistics
     * event. Callers pass null, so only local_video targets end up with a bundle.
     */
    private void openLink(TinyCardEntity entity, Bundle bundle) {
        if (entity.getTarget().contains("local_video")) {
            bundle = new Bundle();
            bundle.putString("launch", "mine");
        }
        CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), bundle, null, 0);
        if (entity.isChecked()) {
            entity.setChecked(false);
            vNewFlag.setVisibility(View.GONE);
        }
    }
}
