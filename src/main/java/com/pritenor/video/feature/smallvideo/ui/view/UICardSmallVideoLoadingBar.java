/*
 * Footer card for a recycler list that shows either a loading spinner or a no-more-items text,
 * chosen by calling showProgress or showNoMore.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UICardSmallVideoLoadingBar extends UIRecyclerBase {
    private ProgressBar vProgress;
    private TextView vDescription;

    public UICardSmallVideoLoadingBar(Context context, ViewGroup viewGroup, int uiType) {
        super(context, viewGroup, R.layout.ui_card_small_video_loadingbar, uiType);
    }

    @Override
    public void initFindViews() {
        vProgress = findViewById(R.id.v_progress);
        vDescription = findViewById(R.id.description);
    }

    /**
     * Does no refresh work; the card changes only through the two show methods.
     */
    @Override
    public void onUIRefresh(String action, int pos, Object extra) {

    }

    /**
     * Both show methods first make vView visible, so they also undo any earlier hiding of it; they
     * differ only in which of the spinner and the description is shown.
     */
    public void showProgress() {
        vView.setVisibility(View.VISIBLE);
        vProgress.setVisibility(View.VISIBLE);
        vDescription.setVisibility(View.GONE);
    }

    public void showNoMore() {
        vView.setVisibility(View.VISIBLE);
        vProgress.setVisibility(View.GONE);
        vDescription.setVisibility(View.VISIBLE);
    }
}
