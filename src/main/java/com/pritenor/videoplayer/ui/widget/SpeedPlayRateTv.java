/*
 * An image button that opens a playback-speed popup and applies the speed the user picks. On click
 * it opens or closes the full-screen popup or the portrait popup, chosen by whether the screen is
 * full screen at that moment. Opening passes the player's current ratio and whether it can change,
 * then hides the video controller. Picking a rate closes both popups, sets the button image to the
 * chosen resource and hands the rate to the video proxy. The anchor, player and proxy must be
 * attached before a click does its full work.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.utils.SpeedStatisticsUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.ui.menu.popup.FullPlayRatioPopup;
import com.pritenor.videoplayer.ui.menu.popup.PortraitPlayRatioPopup;

public class SpeedPlayRateTv extends ImageView implements View.OnClickListener,
        FullPlayRatioPopup.OnSelectSpeedRateListener {

    private VideoProxy mVideoProxy;
    private ViewGroup mAnchor;
    private MediaPlayerControl mPlayer;
    /**
     * Used only as the video label in the statistics events.
     */
    private String mVideoId;

    public SpeedPlayRateTv(Context context) {
        super(context);
    }

    public SpeedPlayRateTv(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedPlayRateTv(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private FullPlayRatioPopup mFullPopup;
    private PortraitPlayRatioPopup mPortraitPopup;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both popups are built after inflation and share this view as their listener; the
        // show-state and hide methods tolerate them still being null.
        mFullPopup = new FullPlayRatioPopup(getContext(), R.string.portrait_speed_title);
        mFullPopup.setOnSelectSpeedRateListener(this);
        mPortraitPopup = new PortraitPlayRatioPopup(getContext(), R.string.portrait_speed_title);
        mPortraitPopup.setOnSelectSpeedRateListener(this);
        setOnClickListener(this);
    }

    public void setAnchor(ViewGroup anchor) {
        mAnchor = anchor;
    }

    public void attachVideoProxy(VideoProxy proxy) {
        mVideoProxy = proxy;
    }

    public void attachPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    @Override
    public void onClick(View v) {
        // Reported on every click, whether the popup then opens or closes.
        SpeedStatisticsUtil.reportOnlineEvent(getContext(), "online_video", mVideoId, "speed_enterance");
        // Checked on each click, so the popup matches the current screen mode rather than the mode
        // at inflation.
        if (AppUtils.isFullScreen(getContext(), null)) {
            // 全屏
            if (isFullPopupShowing()) {
                hideFullPopup();
            } else {
                showFullPopup();
            }
        } else {
            // 小屏
            if (isPortraitPopupShowing()) {
                hidePortraitPopup();
            } else {
                showPortraitPopup();
            }
        }
    }

    public boolean isFullPopupShowing() {
        return mFullPopup == null ? false : mFullPopup.isShowing();
    }

    public boolean isPortraitPopupShowing() {
        return mPortraitPopup == null ? false : mPortraitPopup.isShowing();
    }

    public void hideFullPopup() {
        if (mFullPopup != null && mFullPopup.isShowing()) {
            mFullPopup.dismiss();
        }
    }

    public void hidePortraitPopup() {
        if (mPortraitPopup != null && mPortraitPopup.isShowing()) {
            mPortraitPopup.dismiss();
        }
    }

    public void showFullPopup() {
        // With no player attached no popup appears, but the controller below is still hidden.
        if (mPlayer != null) {
            mFullPopup.showPop(mAnchor, mPlayer.getCurrentRatio(),
                    mPlayer.canChangePlayRatio());
        }
        if (mVideoProxy != null) {
            mVideoProxy.hideController();
        }
    }

    public void showPortraitPopup() {
        if (mPlayer != null) {
            mPortraitPopup.showPop(mAnchor, mPlayer.getCurrentRatio(),
                    mPlayer.canChangePlayRatio());
        }
        if (mVideoProxy != null) {
            mVideoProxy.hideController();
        }
    }

    @Override
    public void onSelectRate(float rate, int backgroundResId) {
        SpeedStatisticsUtil.reportOnlineEvent(getContext(), String.valueOf(rate), mVideoId, "speed_change");
        // Both are dismissed because the choice may come from either popup; each hide does nothing
        // for a popup that is not showing.
        hideFullPopup();
        hidePortraitPopup();
        // The icon changes even when no proxy is attached to apply the rate.
        setImageResource(backgroundResId);
        if (mVideoProxy != null) {
            mVideoProxy.setPlayRatio(rate, backgroundResId);
        }
    }
}
