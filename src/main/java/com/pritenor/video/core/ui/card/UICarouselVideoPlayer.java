/*
 * Wraps an AdVideoPlayer in a carousel card that plays one ad or auto video. It overlays close,
 * sound and ad-badge controls on the player. Playback milestones are reported through
 * PlayerAdStatistics under the "carousel" slot. setAdInfo must supply the PlayerAdItemEntity
 * before playback or taps, because the progress, click and statistics handlers read it. play()
 * starts the video only on a free network and then watches Wi-Fi state broadcasts; losing that
 * network, completion, errors or the close button all end in the owner's
 * OnStateChangedListener.onClose, and release() stops the player and drops the receiver.
 */
package com.pritenor.video.core.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.ad.video.AdVideoPlayer;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.util.List;

public class UICarouselVideoPlayer extends RelativeLayout {

    public static final int VIDEO_TYPE_PRE_AD = 1;
    public static final int VIDEO_TYPE_AUTO_VIDEO = 2;

    /**
     * Ad bound by setAdInfo; the progress, click and statistics handlers read it directly, so
     * setAdInfo must run before play() or any tap.
     */
    private PlayerAdItemEntity mAdItemEntity;
    private AdVideoPlayer vAdVideoPlayer;
    private View vClose;
    private ImageView vSound;
    private ImageView vAd;
    private OnStateChangedListener mOnStateChangedListener;
    /**
     * Created lazily by play() and cleared by release(); while registered it closes the card once
     * no free network is connected.
     */
    private WifiListener mWifiListener;

    public UICarouselVideoPlayer(Context context) {
        super(context);
        init();
    }

    public UICarouselVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UICarouselVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view with attachToRoot true, then finds the children, syncs
     * the sound icon and wires the listeners; findView must come first because the other two steps
     * dereference those views.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_carousel_video_player, this, true);
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        vAdVideoPlayer = (AdVideoPlayer) findViewById(R.id.v_video_player);
        vClose = findViewById(R.id.v_close);
        vSound = (ImageView) findViewById(R.id.v_sound);
        vAd = (ImageView) findViewById(R.id.v_ad);
    }

    private void initView() {
        // Makes the icon match the player's current sound state before any user toggle.
        refreshSoundOn(vAdVideoPlayer.isSoundOn());
    }

    private void setEvent() {
        vAdVideoPlayer.setOnStateChangedListener(new AdVideoPlayer.OnStateChangedListener() {
            @Override
            public void onComplete() {
                // The owner is told to close before the finished event is logged.
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onClose();
                }
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdFinished("carousel", mAdItemEntity);
            }

            @Override
            public void onError() {
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onClose();
                }
            }

            @Override
            public void onSurfaceDestroyed() {
                // The player is released as soon as its surface goes away, then the owner is
                // notified, so an owner listener must already be set by this point.
                vAdVideoPlayer.release();
                mOnStateChangedListener.onSurfaceDestroyed();
            }

            @Override
            public void onFirstTimeStart() {
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdVideoStart("carousel", mAdItemEntity);
            }

            @Override
            public void onFirstTimeShowCover() {
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdView("carousel", mAdItemEntity);
            }

            @Override
            public void onProgress(int duration) {
                // The value is in milliseconds and is truncated to whole seconds: 15400 becomes
                // 15. If 15 is in the ad's log time list and lastLoggedTime is not already 15, one
                // timer event is logged and 15 is stored, so later progress ticks inside the same
                // second do not log it again.
                int currentPosInSecond = duration / 1000;
                List<Integer> timeList = mAdItemEntity.getLogTimeList();
                final int size = timeList.size();
                for (int i = 0; i < size; i++) {
                    if (currentPosInSecond == timeList.get(i) && mAdItemEntity.getLastLoggedTime() != currentPosInSecond) {
                        // 当前秒数命中日志时间点时输出日志
                        PlayerAdStatistics.getInstance(getContext()).logPlayerAdTimer("carousel", mAdItemEntity, currentPosInSecond);
                        mAdItemEntity.setLastLoggedTime(currentPosInSecond); // to avoid duplicated logging
                    }
                }
            }
        });
        vAdVideoPlayer.setOnSoundStateChangedListener(new AdVideoPlayer.OnSoundStateChangedListener() {
            @Override
            public void onChange(boolean soundOn) {
                // Keeps the icon in sync when the player changes its sound state on its own.
                refreshSoundOn(soundOn);
            }
        });
        vClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip is reported with elapsed time in whole seconds, so a position of 7300 ms
                // logs 7.
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdSkip("carousel", mAdItemEntity, vAdVideoPlayer.getCurrentDuration() / 1000);
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onClose();
                }
            }
        });
        vSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is derived from the player rather than from the icon, applied to
                // the player, then mirrored on the icon and logged.
                boolean isSoundOn = !vAdVideoPlayer.isSoundOn();
                vAdVideoPlayer.setSoundOn(isSoundOn);
                refreshSoundOn(isSoundOn);
                PlayerAdStatistics.getInstance(getContext()).logPlayAdClickSound("carousel", isSoundOn);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When EventUtils.isClickTimeInterval returns true the tap is dropped before any
                // logging or navigation.
                if (EventUtils.isClickTimeInterval()) {
                    return;
                }
                // The click log takes the entity's emc type as its slot and the raw millisecond
                // position, unlike the skip log, which uses seconds.
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdClick(mAdItemEntity.getEmc_type(),
                        mAdItemEntity, vAdVideoPlayer.getCurrentDuration());
                LinkEntity linkEntity = mAdItemEntity.getTarget();
                // With no target the click has already been logged above but nothing is opened.
                if (linkEntity == null) {
                    return;
                }
                // The link host picks the route: Intenter and Linker go to CommonLauncher with the
                // target addition, and any other host falls back to opening the ad's target string
                // through CUtils.
                if ("Intenter".equals(linkEntity.getHost())) {
                    CommonLauncher.launchIntenterAction(getContext(), linkEntity,
                            mAdItemEntity.getTarget_addition());
                } else if ("Linker".equals(linkEntity.getHost())) {
                    CommonLauncher.launchLinkerAction(getContext(), linkEntity,
                            mAdItemEntity.getTarget_addition());
                } else {
                    CUtils.getInstance().openLink(getContext(), mAdItemEntity.getTargetString(),
                            mAdItemEntity.getStringTarget_addition(), null, null, 0);
                }
            }
        });
        vAdVideoPlayer.setOnCacheErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Cache errors pass the player's what and extra codes to the owner as onClose
                // varargs.
                mOnStateChangedListener.onClose(what, extra);
                return false;
            }
        });
        vAdVideoPlayer.setOnCacheInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only the two codes below are acted on; any other info code is ignored and false
                // is returned.
                switch (what) {
                    case 701:
                        // 缓冲开始
                        mOnStateChangedListener.onBufferStart();
                        break;
                    case 702:
                        //缓冲结束
                        mOnStateChangedListener.onBufferEnd();
                        break;
                }
                return false;
            }
        });
    }

    private void refreshSoundOn(boolean isSoundOn) {
        vSound.setImageResource(isSoundOn ? R.drawable.ic_carousel_video_sound_on : R.drawable.ic_carousel_video_sound_off);
    }

    /**
     * Stores the entity for this view's handlers and hands the same entity to the player.
     */
    public void setAdInfo(final PlayerAdItemEntity entity, int type) {
        mAdItemEntity = entity;
        vAdVideoPlayer.setAdInfo(entity);
    }

    public void setCloseEnable(boolean enable) {
        if (vClose == null) {
            return;
        }
        if (enable) {
            vClose.setVisibility(VISIBLE);
        } else {
            vClose.setVisibility(GONE);
        }
    }

    public void setSoundEnable(boolean enable) {
        if (vSound == null) {
            return;
        }
        if (enable) {
            vSound.setVisibility(VISIBLE);
        } else {
            vSound.setVisibility(GONE);
            // Hiding the sound button also forces the player muted; showing it again leaves sound
            // off until the user toggles it.
            vAdVideoPlayer.setSoundOn(false);
        }
    }

    public void setIsAd(boolean isAd) {
        if (vAd == null) {
            return;
        }
        if (isAd) {
            vAd.setVisibility(VISIBLE);
        } else {
            vAd.setVisibility(GONE);
        }
    }

    /**
     * 设置是否记录播放进度
     *
     * @param isCache true:缓存， false: 不缓存
     */
    public void setIsCachePlayProgress(boolean isCache) {
        vAdVideoPlayer.setIsCachePlayProgress(isCache);
    }

    public void play() {
        // An already-playing player or no free network makes play() close the card instead of
        // starting; otherwise playback starts and the Wi-Fi receiver is registered, after being
        // created if release() had cleared it.
        if (vAdVideoPlayer.isPlaying() || !NetworkUtils.isFreeNetworkConnected(getContext())) {
            if (null != mOnStateChangedListener) {
                mOnStateChangedListener.onClose();
            }
        } else {
            vAdVideoPlayer.play();
            if (mWifiListener == null) {
                mWifiListener = new WifiListener();
                mWifiListener.register();
            } else {
                mWifiListener.register();
            }
        }
    }

    public void release() {
        vAdVideoPlayer.release();
        if (mWifiListener != null) {
            mWifiListener.unregister();
        }
        // Nulling the receiver makes the next play() build and register a new one.
        mWifiListener = null;
    }

    /**
     * Position comes from the player's getCurrentDuration; both this getter and getDuration return
     * 0 when the player view was not found.
     */
    public int getCurrentPosition() {
        if (vAdVideoPlayer != null) {
            return vAdVideoPlayer.getCurrentDuration();
        }
        return 0;
    }

    public int getDuration() {
        if (vAdVideoPlayer != null) {
            return vAdVideoPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Receiver registered on this view's context for Wi-Fi network state changes; it only ever
     * asks the owner to close.
     */
    private class WifiListener extends BroadcastReceiver {
        public void register() {
            if (getContext() != null) {
                getContext().registerReceiver(this,
                        new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            }
        }

        public void unregister() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is swallowed so release() can run at any time.
            try {
                if (getContext() != null) {
                    getContext().unregisterReceiver(this);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // While a free network is still connected playback continues; otherwise the card
                // is closed.
                if (NetworkUtils.isFreeNetworkConnected(getContext())) {
                    return;
                }
                if (null != mOnStateChangedListener) {
                    mOnStateChangedListener.onClose();
                }
            }
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public interface OnStateChangedListener {
        /**
         * Called with no arguments for ordinary closes and with the player's what and extra codes
         * on cache errors.
         */
        void onClose(int... errors);

        void onBufferStart();

        void onBufferEnd();

        void onSurfaceDestroyed();
    }
}
