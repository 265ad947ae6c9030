/*
 * Shows a playback speed chooser in a menu popup: a FullScreenSpeedLayout fills the centred
 * content view. On each show it gets the player's current ratio and whether the ratio may be
 * changed. A chosen speed is forwarded as ratio and position to the listener passed to
 * setChangeSpeedListener.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.ui.widget.FullScreenSpeedLayout;

public class SpeedPlayPopup extends BaseMenuPopup {

    private FullScreenSpeedLayout mSpeedPlayLayout;
    private MediaPlayerControl mPlayer;
    private FullScreenSpeedLayout.ChangeSpeedListener mChangeSpeedListener;

    public SpeedPlayPopup(Context context, MediaPlayerControl player) {
        super(context);
        // The views are built before the player is stored; the player is first used in show.
        initView();
        mPlayer = player;
    }

    private void initView() {
        configRootView();
        setOnClickListener(mDismissClick);
        init();
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setOnClickListener(mInvalidClick);
        mContentView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70_transparent));
        mTitleLayout.setVisibility(GONE);
        mSpeedPlayLayout = new FullScreenSpeedLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSpeedPlayLayout.setLayoutParams(params);
        mContentView.addView(mSpeedPlayLayout);
    }

    public void setChangeSpeedListener(FullScreenSpeedLayout.ChangeSpeedListener listener) {
        mChangeSpeedListener = listener;
        if (mSpeedPlayLayout != null) {
            // The wrapper reads mChangeSpeedListener at click time, so a selection made while no
            // listener is set is dropped.
            mSpeedPlayLayout.setItemClick(new SelectSpeedClick() {
                @Override
                public void selectSpeedItem(float ratio, int position) {
                    if (mChangeSpeedListener != null) {
                        mChangeSpeedListener.onSpeedChange(ratio, position);
                    }
                }
            });
        }
    }

    @Override
    public void show(ViewGroup container) {
        super.show(container);
        if (mPlayer != null) {
            // Refreshed on every show, so the highlighted speed follows ratio changes made
            // elsewhere.
            mSpeedPlayLayout.showView(mPlayer.getCurrentRatio(), mPlayer.canChangePlayRatio());
        }
    }

    @Override
    public boolean autoDisMiss() {
        return false;
    }

    /**
     * Callback from the speed layout carrying the chosen ratio and its position in the list.
     */
    public interface SelectSpeedClick {
        void selectSpeedItem(float ratio, int position);
    }
}
