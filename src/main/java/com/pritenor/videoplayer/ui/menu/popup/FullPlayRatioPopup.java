/*
 * Shows a list of playback speeds in a popup and passes the tapped speed to one listener. The
 * constructor routes the adapter's item clicks to that listener, runs the base popup setup and
 * then adds a list that fills the content view. showPop marks the current speed and whether it may
 * change, then shows the popup.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.videoplayer.ui.adapter.SpeedPlayRateAdapter;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;

/**
 * The playback speed list at the side of the full-screen player; a pick goes to the listener.
 */
public class FullPlayRatioPopup extends BaseMenuPopup {
    /**
     * Receives the picked speed and the image resource the adapter gives for that item.
     */
    public interface OnSelectSpeedRateListener {
        void onSelectRate(float rate, int backgroundResId);
    }

    protected SpeedPlayRateAdapter mAdapter;
    private OnSelectSpeedRateListener mListener;

    public FullPlayRatioPopup(Context context, int titleResId) {
        super(context);
        mAdapter = new SpeedPlayRateAdapter(context);
        mAdapter.setOnItemClickListener(new SpeedPlayRateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(float value, int imageId) {
                // Picks made before a listener is set are dropped.
                if (mListener != null) {
                    mListener.onSelectRate(value, imageId);
                }
            }
        });
        configRootView();
        setOnClickListener(mDismissClick);
        init();
        mContentView.setOnClickListener(mInvalidClick);
        setTitle(context.getString(titleResId));
        initListView();
    }

    protected void initListView() {
        mAbsListView = new ListView(getContext());
        mAbsListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mAbsListView.setVerticalScrollBarEnabled(false);
        mContentView.addView(mAbsListView);
        mAbsListView.setAdapter(mAdapter);
    }

    public void setOnSelectSpeedRateListener(OnSelectSpeedRateListener listener) {
        mListener = listener;
    }

    public void showPop(ViewGroup anchor, float currentRatio, boolean canChangeRatio) {
        // The current ratio becomes a list position before show, so the marked row matches the
        // player when the list appears.
        mAdapter.updateListData(SpeedRateUtil.getRatioPosition(currentRatio), canChangeRatio);
        show(anchor);
    }
}
