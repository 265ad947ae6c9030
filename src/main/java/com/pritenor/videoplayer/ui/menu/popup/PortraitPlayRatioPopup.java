/*
 * Portrait play-ratio popup that docks its content at the top of the parent and lists the choices
 * in a ListView. init runs the inherited setup and then replaces the content view's layout params.
 * initListView builds the list, adds it to mContentView and binds the inherited mAdapter, so
 * mContentView must exist before it runs. The enter and exit animations slide from the top and
 * keep their animator in mAnimator.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;

/**
 * 播放比例弹窗，从顶部弹出.
 */

public class PortraitPlayRatioPopup extends FullPlayRatioPopup {
    public PortraitPlayRatioPopup(Context context, int screenOrientation) {
        super(context, screenOrientation);
    }
    @Override
    protected void init() {
        super.init();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, height wrapping the list, anchored to the top edge of the popup.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mContentView.setLayoutParams(lp);
    }
    @Override
    protected void initListView(){
        mAbsListView = new ListView(getContext());
        ((ListView)mAbsListView).setDividerHeight(1);
        ((ListView) mAbsListView).setDivider(getResources().getDrawable(R.drawable.vp_divider_bg_30));
        ((ListView) mAbsListView).setHeaderDividersEnabled(true);
        ((ListView) mAbsListView).setFooterDividersEnabled(false);
        ((ListView) mAbsListView).addHeaderView(new View(getContext()));
        ((ListView) mAbsListView).addFooterView(new View(getContext()));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin=getResources().getDimensionPixelSize(R.dimen.vp_menu_portrait_popup_list_margin_right);
        mAbsListView.setLayoutParams(lp);

        mAbsListView.setVerticalScrollBarEnabled(false);

        mContentView.addView(mAbsListView);

        // Taps on the popup area outside the list go to the inherited mDismissClick handler.
        setOnClickListener(mDismissClick);

        mAbsListView.setAdapter(mAdapter);
    }
    private int getPopupHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.vp_setting_popup_height);
    }

    @Override
    protected void animateIn() {
        mAnimator = AnimatorFactory.animateInTopViewSetting(this);
    }

    @Override
    protected void animateOut() {
        mAnimator = AnimatorFactory.animateOutTopViewSetting(this);
    }

}
