/*
 * A settings panel for the vertical video player, covering brightness, forced fullscreen, the
 * movie sound effect, use of the notch area and playback speed. Each switch toggle writes its new
 * value to the PlayerSettings singleton and applies it at once to the window, the attached video
 * view or the sound effect. Each time the panel becomes visible it reloads its controls from
 * PlayerSettings and the window, then rebuilds the speed list. attachPlayer must be called before
 * the speed list can show, since speed support and the current ratio come from the attached
 * player.
 */
package com.pritenor.videoplayer.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritenor.video.audioeffcet.SoundEffect;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.DuoKanCodecConstants;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;
import com.pritenor.videoplayer.videoview.IVideoView;

public class VerticalVideoSettingView extends FrameLayout {
    private static final String TAG = "VerticalVideoSettingView";

    private SeekBar mBrightBar;
    private SwitchButton mForceFullScreenBtn;
    private SwitchButton mMovieVoiceBtn;
    private View mMovieVoiceLayout;

    private View mUseNotchLayout;
    private SwitchButton mUseNotchBtn;

    private RecyclerView mSpeedRecycler;

    private View mLayoutView;
    private TextView mPopTitle;

    /**
     * Tracks the switch state so the toggle handlers can flip it; it is resynced from
     * PlayerSettings whenever the panel becomes visible.
     */
    private boolean mIsMovieVoice = true;

    private boolean mIsFullScreen = false;

    private IVideoView mVideoView;

    /**
     * Stays false until attachPlayer reports that the player can change its play ratio, so the
     * speed list starts hidden.
     */
    private boolean mSupportPlaySpeedChange = false;

    /**
     * Assigned only by the Activity constructor; adjustNotch reads the window from it.
     */
    private Activity mActivity;

    private LinearLayoutManager mLayoutManager;

    private VerticalVideoSpeedAdapter mSpeedAdapter;

    private PlayerSettings mPlayerSettings;

    private OnChangePlayRatioListener mOnChangePlayRatioListener;

    public VerticalVideoSettingView(@NonNull Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    public VerticalVideoSettingView(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalVideoSettingView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with this view as its parent, so the later findViewById calls
        // also work on this view directly.
        mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_setting, this);
        mPopTitle = (TextView) mLayoutView.findViewById(R.id.pop_title);
        mBrightBar = (SeekBar) mLayoutView.findViewById(R.id.vertical_video_brightness_seek_bar);
        mForceFullScreenBtn = (SwitchButton) mLayoutView
                .findViewById(R.id.vertical_video_force_fullscreen_switch);
        mMovieVoiceBtn = (SwitchButton) mLayoutView
                .findViewById(R.id.vertical_video_movie_voice_effect_switch);
        mMovieVoiceLayout = (mLayoutView.findViewById(R.id.vertical_video_movie_voice_effect_layout));

        mSpeedRecycler = (RecyclerView) mLayoutView.findViewById(R.id.vertical_video_speed_recycler);

        mUseNotchBtn = (SwitchButton) mLayoutView
                .findViewById(R.id.vertical_video_use_notch_switch);
        mUseNotchLayout = (mLayoutView.findViewById(R.id.vertical_video_use_notch_layout));

        mPopTitle.setText(getResources().getString(R.string.vp_function));

        // The bar runs in 16 steps of 17 (max 15); progress 6 maps to brightness 102, stored as
        // 102/255 = 0.4.
        mBrightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int step = 17;
                    int newProgress = progress * step;
                    // A value of 0 is raised to 1 so the lowest step still sets a small, positive
                    // brightness.
                    if (newProgress == 0) {
                        newProgress = 1;
                    }
                    // getContext() must be an Activity here, or this cast throws.
                    AndroidUtils.setActivityBrightness((Activity) getContext(), newProgress);
                    SingletonManager.get(PlayerSettings.class)
                            .setCurrentBrightness(1.0f * newProgress / 255);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mForceFullScreenBtn.setOnPerformCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchForceFullscreenStatus();
                    }
                });

        mMovieVoiceBtn.setOnPerformCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchMovieVoiceEffect();
                    }
                });

        // The notch row is shown only on notch devices; the switch listener is attached either
        // way.
        if (DeviceUtils.isNotchScreen()) {
            mUseNotchLayout.setVisibility(VISIBLE);
        }
        mUseNotchBtn.setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchUseNotchClicked(isChecked);
            }
        });
    }

    /**
     * mVideoView is set only when the control is also an IVideoView, so the speed items can stay
     * blank even when speed change is supported; a null control leaves speed support and the list
     * unchanged.
     */
    public void attachPlayer(MediaPlayerControl mediaPlayerControl) {
        if (mediaPlayerControl instanceof IVideoView) {
            mVideoView = ((IVideoView) mediaPlayerControl);
        }

        if (mediaPlayerControl != null) {
            this.mSupportPlaySpeedChange = mediaPlayerControl.canChangePlayRatio();
            LogUtils.d(TAG, "SupportPlaySpeedChange: " + mSupportPlaySpeedChange);
            updateSpeedView();
        }
    }

    /**
     * The new state is the flip of the remembered one rather than read from the switch, then
     * pushed to settings and the video view; the notch switch is re-enabled or dimmed to match.
     */
    private void switchForceFullscreenStatus() {
        mIsFullScreen = !mIsFullScreen;
        SingletonManager.get(PlayerSettings.class).setForceFullScreen(mIsFullScreen);
        if (mVideoView != null) {
            mVideoView.setForceFullScreen(mIsFullScreen);
        }
        updateUseNotch();
    }

    /**
     * Persists the flipped effect state and turns the movie sound effect on or off right away.
     */
    private void switchMovieVoiceEffect() {
        mIsMovieVoice = !mIsMovieVoice;
        SingletonManager.get(PlayerSettings.class).setAudioEffect(mIsMovieVoice);
        SoundEffect.turnOnMovieSoundEffect(getContext(), mIsMovieVoice);
    }

    /**
     * The notch choice is applied to the window at once, then reported with "1" for on and "2" for
     * off.
     */
    private void switchUseNotchClicked(boolean checked) {
        SingletonManager.get(PlayerSettings.class).setUseNotch(checked);
        adjustNotch();
        PlayReport.reportUseNotchArea(PlayReport.getPlayId(), checked ? "1" : "2",
                GlobalValueUtil.getStringValue("video_type"));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refreshing only on becoming visible means the panel shows values changed elsewhere while
        // it was hidden.
        if (visibility == VISIBLE) {
            updateSettingView();
            updateSpeedView();
        }
    }

    private void updateSettingView() {
        // Window brightness is a fraction scaled here to 0..255; 0.5 gives 127.
        int curBrightness = (int) (AndroidUtils.getActivityBrightness((Activity) getContext())*255);
        // A negative window brightness falls back to the system brightness scaled to 0..255. This
        // uses the view's own Activity context.
        if(curBrightness <0){
            int maxBrightness = AndroidUtils.getMaxBrightness(getContext().getResources());
            curBrightness = (int)(AndroidUtils.getSystemBrightnessGamma((Activity) getContext()) * 1.0f / maxBrightness * 255);
        }
        // Uses the same step as the seek bar listener: 127 / 17 gives progress 7.
        int step = 17;
        mBrightBar.setMax(255 / step);
        int newProgress = curBrightness / step;
        mBrightBar.setProgress(newProgress);

        if(mPlayerSettings == null){
            mPlayerSettings = SingletonManager.get(PlayerSettings.class);
        }
        mIsFullScreen = mPlayerSettings.isForceFullScreen();
        mForceFullScreenBtn.setChecked(mIsFullScreen);

        // The movie voice row appears only when the Dirac sound flag is on; otherwise its switch
        // is never synced.
        if (DuoKanCodecConstants.USE_DIRAC_SOUND) {
            mMovieVoiceLayout.setVisibility(VISIBLE);
            mIsMovieVoice = mPlayerSettings.isAudioEffectOn();
            mMovieVoiceBtn.setChecked(mIsMovieVoice);
        } else {
            mMovieVoiceLayout.setVisibility(GONE);
        }

        mUseNotchBtn.setChecked(SingletonManager.get(PlayerSettings.class).isNotchEnable());
        updateUseNotch();
    }

    /**
     * The notch switch is usable only while forced fullscreen is on; otherwise it is disabled and
     * its icon and title are dimmed to 40% opacity.
     */
    private void updateUseNotch() {
        if (mForceFullScreenBtn.isChecked()) {
            mUseNotchBtn.setEnabled(true);
            this.findViewById(R.id.vertical_video_setting_use_notch_img)
                    .setAlpha(1.0f);
            this.findViewById(R.id.vertical_video_setting_use_notch_title)
                    .setAlpha(1.0f);
        } else {
            mUseNotchBtn.setEnabled(false);
            this.findViewById(R.id.vertical_video_setting_use_notch_img)
                    .setAlpha(0.4f);
            this.findViewById(R.id.vertical_video_setting_use_notch_title)
                    .setAlpha(0.4f);
        }
    }

    /**
     * Notch area use needs both switches on; only then does the window draw past the screen
     * limits, with the notch adjustment applied on API 28 only. Any other combination bans the
     * notch and clears the flag.
     */
    private void adjustNotch() {
        if (mUseNotchBtn.isChecked() && mForceFullScreenBtn.isChecked()) {
            if (SDKUtils.equalAPI_28_P()) {
                DeviceUtils.adjustNotchNotch(mActivity.getWindow());
            }
            mActivity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (SDKUtils.equalAPI_28_P()) {
                DeviceUtils.banNotchNotch(mActivity.getWindow());
            }
            mActivity.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * When speed change is unsupported the list is hidden and nothing more is set up.
     */
    private void updateSpeedView() {
        LogUtils.d(TAG, "SupportPlaySpeedChange : "+mSupportPlaySpeedChange);
        if (!mSupportPlaySpeedChange) {
            mSpeedRecycler.setVisibility(GONE);
            return;
        }

        mSpeedRecycler.setVisibility(VISIBLE);

        // The layout manager and adapter are created once and reused; later calls only rebind the
        // items.
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSpeedRecycler.setLayoutManager(mLayoutManager);
        }

        if (mSpeedAdapter == null) {
            mSpeedAdapter = new VerticalVideoSpeedAdapter();
            mSpeedRecycler.setAdapter(mSpeedAdapter);
        }
        // Rebinding makes each item pick up the player's current ratio and highlight.
        mSpeedAdapter.notifyDataSetChanged();
    }

    private class VerticalVideoSpeedAdapter extends
            RecyclerView.Adapter<VerticalVideoSpeedAdapter.SpeedHolder> {

        class SpeedHolder extends RecyclerView.ViewHolder {
            private TextView mSpeed;

            public SpeedHolder(View itemView) {
                super(itemView);
                mSpeed = (TextView) itemView.findViewById(R.id.vertical_video_speed);
            }
        }

        /**
         * Records the last clicked item position.
         */
        private int mDefaultPosition = 1;

        @Override
        public SpeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_vertical_video_speed, parent, false);
            return new SpeedHolder(holderView);
        }

        @Override
        public void onBindViewHolder(SpeedHolder holder, final int position) {
            // With no video view attached, the holder is left unbound.
            if (mVideoView == null) return;
            holder.mSpeed.setText(getItem(position));
            // The item whose position matches the player's current ratio gets the highlight
            // background and stays enabled; the others are enabled only while the player can still
            // change its ratio.
            if (SpeedRateUtil.getRatioPosition(mVideoView.getCurrentRatio()) == position) {
                holder.mSpeed.setBackground(getContext().getResources()
                        .getDrawable(R.drawable.item_vertical_video_resolution_bg));
                holder.mSpeed.setEnabled(true);
            } else {
                holder.mSpeed.setBackground(null);
                if (mVideoView == null)return;
                holder.mSpeed.setEnabled(mVideoView.canChangePlayRatio());
            }
            holder.mSpeed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only forwards the ratio value and image id for this position;
                    // changing the player speed is left to the listener.
                    mDefaultPosition = position;
                    if (mOnChangePlayRatioListener != null) {
                        mOnChangePlayRatioListener.onChangePlayRatio(SpeedRateUtil.getRatioValue(position),
                                SpeedRateUtil.getRatioImgId(position));

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The item count and labels both come from SpeedRateUtil, so positions here line up
            // with its ratio table.
            return SpeedRateUtil.getRatioCount();
        }

        public String getItem(int position) {
            return SpeedRateUtil.getFullRatioItem(position);
        }
    }

    public void setOnChangePlayRatioListener(
            OnChangePlayRatioListener onChangePlayRatioListener) {
        this.mOnChangePlayRatioListener = onChangePlayRatioListener;
    }


    /**
     * Receives the ratio value and image id that SpeedRateUtil gives for a clicked speed item.
     */
    public interface OnChangePlayRatioListener {

        void onChangePlayRatio(float ratio, int imgId);
    }
}
