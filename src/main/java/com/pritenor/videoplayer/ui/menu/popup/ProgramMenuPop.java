/*
 * Right-docked side panel that shows one caller-supplied view at a time in a vertical container
 * half the screen wide. The constructor runs init before initView, so mContentView exists before
 * any content is added, and addContentView replaces whatever was there. The translucent black
 * background is applied on each show, and autoDisMiss returns false.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritenor.video.videoplayer.R;

public class ProgramMenuPop extends BaseMenuPopup {
    public ProgramMenuPop(Context context) {
        super(context);
        init();
        initView();
    }

    @Override
    protected void init() {
        int popupWidth = getPopupWidth();

        mContentView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                popupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mContentView.setLayoutParams(lp);

        mContentView.setOrientation(LinearLayout.VERTICAL);
        addView(mContentView);
    }

    private void initView() {
        setOnClickListener(mDismissClick);
    }

    public void addContentView(View view) {
        mContentView.removeAllViews();
        mContentView.addView(view);
    }

    @Override
    protected int getPopupWidth() {
        // Integer division: a 1080 px wide display gives 540 px, and a 1081 px one also gives 540.
        return getResources().getDisplayMetrics().widthPixels / 2;
    }


    @Override
    public void show(ViewGroup anchor) {
        super.show(anchor);
        mContentView.setBackgroundColor(getResources().getColor(R.color.c_black_70));
    }
    @Override
    public boolean autoDisMiss() {
        return false;
    }
}
