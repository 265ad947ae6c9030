/*
 * Builds the in-player settings panel. It has a row of collect, AirPlay and picture-in-picture
 * buttons, switches for skipping openings and endings, movie sound effect, forced full screen and
 * notch use, and sliders for screen brightness and system volume. The constructor inflates the
 * layout into the base popup's content view and loads current values from PlayerSettings, Settings
 * and the device. Only then does it attach listeners, so the initial setChecked and setProgress
 * calls do not write settings or send reports. Switch changes go through onCheckedChanged to one
 * handler per switch, which reports the change and stores it; button clicks go through onClick.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pritenor.video.audioeffcet.SoundEffect;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.innerplayer.BaseInnerPlayer;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.controller.pip.PipController;

public class SettingsPopup extends BaseMenuPopup implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public static final String TAG = SettingsPopup.class.getName();

    /**
     * Arguments accepted by hideItem; any other value is ignored there.
     */
    public static final int ITEM_SKIP_PLAY = 0;
    public static final int ITEM_HIDE_TOP = 1;

    /**
     * Thumb offsets of the two sliders as inflated, captured before any change so every later
     * shift of 2 or 4 dp is measured from the same baseline.
     */
    private int mOldLightnessThumeOffset;
    private int mOldVolumeThumeOffset;

    private Switch mSkipOpeningAndEnding;
    private Switch mMovieAudio;
    private Switch mFullScreenPlay;
    private ImageView mIvCollect;
    private ImageView mIvAirPlay;
    private ImageView mIvPipPlay;
    private View mForceFullScreenLay;
    private SeekBar mSeekLightness;
    private SeekBar mSeekVolume;
    private TextView mTvCollection;
    private TextView mTvAirpaly;
    private TextView mTvPip;
    private View mLineAirplay;
    private View mLineCollect;
    private View mViewLine;
    private View mSkipLay;
    private View mMovieSoundLay;
    private Switch mUseNotch;
    private View mUseNotchLay;
    private LinearLayout mTopLayout;
    private View mLinePip;

    /**
     * When true the top row of collect, AirPlay and PiP entries is hidden right after inflation.
     */
    private boolean mIsOfflineVideo;
    private Activity mActivity;

    /**
     * Supplies AirPlay availability and the click handler that the AirPlay button forwards to.
     */
    private VideoPlayContext mCoreFragment;

    /**
     * Source and sink of the collection state; when null, the collect button only toggles its own
     * look.
     */
    private BaseInnerPlayer.UISyncInterface mUiSync;

    private PlayerSettings mPlayerSettings;

    private VideoProxy mVideoProxy;

    public SettingsPopup(VideoPlayContext fragment, Activity activity,
                         VideoProxy proxy, boolean isOfflineVideo) {
        super(activity);
        mActivity = activity;
        mVideoProxy = proxy;
        mCoreFragment = fragment;
        mIsOfflineVideo = isOfflineVideo;
        initFindView();
        initViewValue();
        initViewEvent();
    }

    private void initViewValue() {
        mPlayerSettings = SingletonManager.get(PlayerSettings.class);
        // Read the original offsets before updateVolume and updateBrightness below, because both
        // change the thumb offset.
        mOldVolumeThumeOffset = mSeekVolume.getThumbOffset();
        mOldLightnessThumeOffset = mSeekLightness.getThumbOffset();
        mFullScreenPlay.setChecked(mPlayerSettings.isForceFullScreen());
        mUseNotch.setChecked(mPlayerSettings.isUseNotchOpen());
        mMovieAudio.setChecked(mPlayerSettings.isAudioEffectOn());
        mSkipOpeningAndEnding.setChecked(Settings.isEnableSkipPlayTime(getContext()));
        // Unsupported PiP or AirPlay only greys the icon and label here; the buttons stay
        // clickable and onClick checks again and shows a toast.
        if (mActivity != null && !AppUtils.isSupportPipMode(mActivity)) {
            mIvPipPlay.setImageResource(R.drawable.net_icon_setting_pip_n);
            mTvPip.setTextColor(getContext().getResources().
                    getColor(R.color.white_60_transparent));
        }
        if (null != mCoreFragment && !mCoreFragment.isAirPlayEnabled()) {
            mIvAirPlay.setImageResource(R.drawable.net_icon_setting_airplay_n);
            mTvAirpaly.setTextColor(getContext().getResources().
                    getColor(R.color.white_60_transparent));
        }
        updateVolume(-1);
        updateBrightness();
    }

    private void initViewEvent() {
        mIvCollect.setOnClickListener(this);
        mIvAirPlay.setOnClickListener(this);
        mIvPipPlay.setOnClickListener(this);
        mSkipOpeningAndEnding.setOnCheckedChangeListener(this);
        mMovieAudio.setOnCheckedChangeListener(this);
        mFullScreenPlay.setOnCheckedChangeListener(this);
        mUseNotch.setOnCheckedChangeListener(this);
        // Clicks on the popup root and on the inflated content view (set in initFindView) go to
        // different listeners from the base class.
        setOnClickListener(mDismissClick);
        mSeekLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps slider progress to a 0..255 window brightness with integer division;
                    // with a max of 100, progress 50 gives 127, stored as 127/255f, about 0.498.
                    // Progress 0 is raised to 1.
                    int bright = progress * 255 / mSeekLightness.getMax();
                    if (bright == 0) {
                        bright = 1;
                    }
                    AndroidUtils.setActivityBrightness((Activity) getContext(), bright);
                    SingletonManager.get(PlayerSettings.class).setCurrentBrightness(bright / 255f);
                }
                // Also runs for programmatic setProgress, so the thumb shift follows the progress
                // however it changed: below 70 the thumb moves 2 dp, otherwise 4 dp.
                if (progress < 70) {
                    mSeekLightness.setThumbOffset(mOldLightnessThumeOffset -
                            getResources().getDimensionPixelOffset(R.dimen.dp_2));
                } else {
                    mSeekLightness.setThumbOffset(mOldLightnessThumeOffset -
                            getResources().getDimensionPixelOffset(R.dimen.dp_4));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reported once per drag, when the finger lifts, not on every progress step.
                PlayReport.reportOnlineChangeBrightness(PlayReport.getPlayId(),
                        GlobalValueUtil.getStringValue("video_type"),
                        "3");
            }
        });

        mSeekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the system volume; programmatic progress updates just
                    // move the thumb.
                    updateVolume(progress);
                }
                Log.d(TAG, "onProgressChanged: " + mOldVolumeThumeOffset);
                if (progress < 70) {
                    mSeekVolume.setThumbOffset(mOldVolumeThumeOffset -
                            getResources().getDimensionPixelOffset(R.dimen.dp_2));
                } else {
                    mSeekVolume.setThumbOffset(mOldVolumeThumeOffset -
                            getResources().getDimensionPixelOffset(R.dimen.dp_4));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayReport.reportOnlineChangeSound(PlayReport.getPlayId(),
                        GlobalValueUtil.getStringValue("video_type"),
                        "3");
            }
        });
    }

    private void initFindView() {
        configRootView();
        setOnClickListener(mDismissClick);
        init();
        // The base title bar starts hidden; hindTopLayout shows it again with a settings title for
        // offline video.
        mTitleLayout.setVisibility(GONE);
        // Without an activity nothing is inflated and every view field stays null.
        if (mActivity == null) {
            return;
        }
        View view = mActivity.getLayoutInflater().inflate(R.layout.net_layout_settings_view, this, false);
        mContentView.addView(view);
        mContentView.setOnClickListener(mInvalidClick);
        mContentView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70_transparent));
        mSkipLay = view.findViewById(R.id.skip_lay);
        mMovieSoundLay = view.findViewById(R.id.move_video_lay);
        mForceFullScreenLay = view.findViewById(R.id.force_fullscreen_lay);
        mUseNotchLay = view.findViewById(R.id.use_notch_lay);
        mIvCollect =  view.findViewById(R.id.iv_setting_collect);
        mIvAirPlay = view.findViewById(R.id.iv_setting_airplay);
        mIvPipPlay = view.findViewById(R.id.iv_setting_pip);
        mSkipOpeningAndEnding = view.findViewById(R.id.sw_skip_opening_ending);
        mMovieAudio = view.findViewById(R.id.sw_movie_audio);
        mFullScreenPlay =  view.findViewById(R.id.sw_full_screen);
        mUseNotch = view.findViewById(R.id.sw_use_notch);
        mSeekLightness = view.findViewById(R.id.seek_lightness);
        mSeekVolume = view.findViewById(R.id.seek_volume);
        mTvCollection = view.findViewById(R.id.tv_setting_collection);
        mTvAirpaly = view.findViewById(R.id.tv_setting_airplay);
        mTvPip = view.findViewById(R.id.tv_setting_pip);
        mViewLine =  view.findViewById(R.id.view_line);
        mLineAirplay =  view.findViewById(R.id.ll_setting_airplay);
        mLineCollect =  view.findViewById(R.id.ll_setting_collect);
        mTopLayout = view.findViewById(R.id.ll_top_view);
        mLinePip = view.findViewById(R.id.ll_setting_pip);

        if (mIsOfflineVideo) {
            hindTopLayout();
        }
    }

    public void setUiSyncInterface(BaseInnerPlayer.UISyncInterface uiSync) {
        mUiSync = uiSync;
    }

    /**
     * Collection state is re-read from mUiSync on every show, so the icon and label match state
     * that may have changed while the popup was hidden.
     */
    @Override
    public void show(ViewGroup container) {
        super.show(container);
        if (mUiSync != null) {
            mIvCollect.setSelected(mUiSync.getCollectState());
            if (mIvCollect.isSelected()) {
                mTvCollection.setText(getContext().getResources().getText(R.string.collected));
            } else {
                mTvCollection.setText(getContext().getResources().getText(R.string.to_collect));
            }
        }
    }

    private void updateBrightness() {
        // Scales the activity's brightness fraction to slider units; for example 0.5 with a max of
        // 100 gives 50.
        int curBrightness = (int) (AndroidUtils.getActivityBrightness((Activity) getContext()) * mSeekLightness.getMax());

        // A negative result falls back to the system brightness gamma. The integer result is
        // scaled by max/(maxBrightness-1), so gamma 128 with a maximum of 256 and a slider max of
        // 100 gives 128*100/255 = 50.
        if (curBrightness < 0) {
            int brightness = AndroidUtils.getMaxBrightness(mActivity.getResources());
            curBrightness = (AndroidUtils.getSystemBrightnessGamma(mActivity) * mSeekLightness.getMax()) / (brightness - 1 );
        }
        mSeekLightness.setProgress(curBrightness);

        if (mSeekLightness.getProgress() < 70) {
            mSeekLightness.setThumbOffset(mOldLightnessThumeOffset -
                    getResources().getDimensionPixelOffset(R.dimen.dp_2));
        } else {
            mSeekLightness.setThumbOffset(mOldLightnessThumeOffset -
                    getResources().getDimensionPixelOffset(R.dimen.dp_4));
        }
    }

    /**
     * Passing -1 reads the system volume into the slider; any other value writes the slider
     * position to the system volume. Both paths then redo the thumb shift.
     */
    private void updateVolume(int progress) {
        if (progress != -1) {
            double percentage = (double) progress / mSeekVolume.getMax();
            // Truncates toward zero. With a slider max of 100 and a maximum volume of 15, progress
            // 50 gives 7.5, so the volume is set to 7.
            int currentVolume = (int) (AndroidUtils.getMaxVolume(mActivity) * percentage);
            AndroidUtils.setVolume(mActivity, currentVolume);
        } else {
            double currentVolume = AndroidUtils.getCurrentVolume(mActivity);
            double maxVolume = AndroidUtils.getMaxVolume(mActivity);
            // The reverse mapping: volume 7 of 15 with max 100 gives 46.
            int curProgress = (int) (mSeekVolume.getMax() * (currentVolume / maxVolume));
            mSeekVolume.setProgress(curProgress);
        }
        if (mSeekVolume.getProgress() < 70) {
            mSeekVolume.setThumbOffset(mOldVolumeThumeOffset -
                    getResources().getDimensionPixelOffset(R.dimen.dp_2));
        } else {
            mSeekVolume.setThumbOffset(mOldVolumeThumeOffset -
                    getResources().getDimensionPixelOffset(R.dimen.dp_4));
        }
    }

    private void onAudioEffectClicked(boolean checked) {
        PlayReport.reportBoostMovieSound(PlayReport.getPlayId(),
                checked ? "1" : "2", GlobalValueUtil.getStringValue("video_type"));
        SingletonManager.get(PlayerSettings.class).setAudioEffect(checked);
        SoundEffect.turnOnMovieSoundEffect(getContext(), checked);
        Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                "Audio_Effects", checked + "");
    }

    private void onSwitchVideoWhClicked(boolean checked) {
        PlayReport.reportForceFullscreen(PlayReport.getPlayId(),
                GlobalValueUtil.getStringValue("video_type"), "1", checked ? 1 : 2);
        // Stored in PlayerSettings first, then applied to the running player through the proxy
        // when one is present.
        SingletonManager.get(PlayerSettings.class).setForceFullScreen(checked);
        if (null != mVideoProxy) {
            mVideoProxy.setForceFullScreen(checked);
        }
        Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                "Forced_Fullscreen", checked + "");
    }

    private void onSkipPlayTimeClicked(boolean checked) {
        PlayReport.reportSetOpEdPlayer(PlayReport.getPlayId(), checked ? "1" : "2");
        // Written to the same Settings store that initViewValue reads the switch state from.
        Settings.setSkipPlayTimeEnable(getContext(), checked);
    }

    private void onUseNotchClicked(boolean checked) {
        PlayReport.reportUseNotchArea(PlayReport.getPlayId(),
                checked ? "1" : "2", GlobalValueUtil.getStringValue("video_type"));
        SingletonManager.get(PlayerSettings.class).setUseNotch(checked);
        // Changes the activity window's notch handling at once, then asks the base class to
        // recompute the popup width for the new window area.
        if (checked) {
            DeviceUtils.adjustNotchNotch(mActivity.getWindow());
        } else {
            DeviceUtils.banNotchNotch(mActivity.getWindow());
        }
        adjustPopupWidth();
    }

    @Override
    public void onClick(View v) {
        // Toggles the selected state and label together, then passes the new state to mUiSync.
        if (v == mIvCollect) {
            boolean isCollect = false;
            if (mIvCollect.isSelected()) {
                mTvCollection.setText(getContext().getResources().getText(R.string.to_collect));
                mIvCollect.setSelected(false);
                isCollect = false;
            } else {
                mTvCollection.setText(getContext().getResources().getText(R.string.collected));
                mIvCollect.setSelected(true);
                isCollect = true;
            }
            if (mUiSync != null) {
                mUiSync.handleCollection(isCollect);
            }
        } else if (v == mIvPipPlay) {
            // isInPictureInPictureMode needs API 24 (N), so older devices get the same toast as
            // devices without PiP support.
            if (mActivity != null && AppUtils.isSupportPipMode(mActivity)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Orientation is set to sensor portrait before the PiP request; if the activity is
                // already in PiP, only the orientation changes.
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                if (!mActivity.isInPictureInPictureMode()) {
                    PipController.remoteEnterPip(6);
                }
            } else {
                ToastUtils.getInstance().showToast(R.string.vp_ban_pip);
            }
        } else if (v == mIvAirPlay) {
            if (null != mCoreFragment && mCoreFragment.isAirPlayEnabled()) {
                // The popup is dismissed before the click is handed on, and the handler gets this
                // same view plus the activity's simple class name.
                dismiss();
                if (null != mCoreFragment) {
                    OnClickListener onClickListener = mCoreFragment.getMilinkClickHandler(getContext().getClass().getSimpleName());
                    onClickListener.onClick(v);
                }
            } else {
                ToastUtils.getInstance().showToast(R.string.vp_ban_airplay);
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches are told apart by identity, so only the four known switches are handled.
        if (buttonView == mSkipOpeningAndEnding) {
            onSkipPlayTimeClicked(isChecked);
        } else if (buttonView == mMovieAudio) {
            onAudioEffectClicked(isChecked);
        } else if (buttonView == mFullScreenPlay) {
            onSwitchVideoWhClicked(isChecked);
        } else if (buttonView == mUseNotch) {
            onUseNotchClicked(isChecked);
        }
    }

    @Override
    public boolean autoDisMiss() {
        return false;
    }

    @Override
    public boolean needPauseVideo() {
        return false;
    }

    /**
     * Hides one part of the panel on request; ITEM_SKIP_PLAY hides the whole skip row, not just
     * its switch.
     */
    public void hideItem(int item) {
        switch (item) {
            case ITEM_SKIP_PLAY:
                mSkipLay.setVisibility(View.GONE);
                break;
            case ITEM_HIDE_TOP:
                hindTopLayout();
                break;
        }
    }

    /**
     * Greys the AirPlay entry and removes the collect entry from the top row entirely, instead of
     * hiding it.
     */
    public void disableTopIcon() {
        mIvAirPlay.setImageResource(R.drawable.net_icon_setting_airplay_n);
        mTvAirpaly.setTextColor(getContext().getResources().
                getColor(R.color.white_60_transparent));
        mTopLayout.removeView(mLineCollect);
    }

    /**
     * Shows the base title bar with the settings title and hides the PiP, collect and AirPlay
     * entries.
     */
    private void hindTopLayout() {
        mTitleLayout.setVisibility(VISIBLE);
        mLinePip.setVisibility(View.GONE);
        mLineCollect.setVisibility(View.GONE);
        mLineAirplay.setVisibility(View.GONE);
        vTitleText.setText(getContext().getResources().getText(R.string.lp_setting));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewLine.getLayoutParams();
        // The divider keeps its current left and right positions as side margins and gets zero top
        // and bottom margins; INVISIBLE then hides it while keeping its space in the layout.
        params.setMargins(mViewLine.getLeft(), 0, mViewLine.getRight(), 0);
        mViewLine.setLayoutParams(params);
        mViewLine.setVisibility(View.INVISIBLE);
    }
}
