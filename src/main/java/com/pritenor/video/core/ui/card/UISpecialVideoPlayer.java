/*
 * Shows one ad item either as a looping video in an AdVideoPlayer or, when the item has no video
 * URL, as a static image with rounded corners, and setAdInfo chooses which of the two views is
 * visible. Callbacks from the inner player log statistics under the "carousel" label (cover view,
 * first start, timed marks, finish), replay the video on completion and pass error and
 * surface-destroyed events to the listener from setOnStateChangedListener. mAdItemEntity is shared
 * by every callback and click handler, and onProgress and onAnimationEnd read it without a null
 * check, so they rely on setAdInfo having run first.
 */
package com.pritenor.video.core.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.ad.video.AdVideoPlayer;
import com.pritenor.video.core.ui.MyViewOuntLineProvider;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.util.List;

public class UISpecialVideoPlayer extends RelativeLayout {

    private AdVideoPlayer vAdVideoPlayer;
    private ImageView vSound;
    private ImageView vimg;

    private PlayerAdItemEntity mAdItemEntity;
    private UICarouselVideoPlayer.OnStateChangedListener mOnStateChangedListener;

    public UISpecialVideoPlayer(Context context) {
        super(context);
        init();
    }

    public UISpecialVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UISpecialVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters: findView needs the children inflated into this layout, and initView and
     * setEvent dereference the fields that findView assigns.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_special_video_player, this, true);
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        vAdVideoPlayer = (AdVideoPlayer) findViewById(R.id.v_video_player);
        vSound = (ImageView) findViewById(R.id.v_sound);
        vimg = (ImageView) findViewById(R.id.v_img);
    }

    private void initView() {
        // Starts the sound icon in step with the player's own sound state, not with a fixed
        // default.
        refreshSoundOn(vAdVideoPlayer.isSoundOn());
    }

    private void setEvent() {
        vAdVideoPlayer.setOnStateChangedListener(new AdVideoPlayer.OnStateChangedListener() {
            @Override
            public void onComplete() {
                // Restarts the ad through play(), so the replay still needs a free network
                // connection and a video URL; the finish is logged either way.
                play();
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
                // The player is released as soon as its surface goes away, and only then is the
                // outer listener told.
                vAdVideoPlayer.release();
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onSurfaceDestroyed();
                }
            }

            @Override public void onFirstTimeStart()
            {
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdVideoStart("carousel", mAdItemEntity);
            }

            @Override public void onFirstTimeShowCover()
            {
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdView("carousel", mAdItemEntity);
            }

            @Override public void onProgress(int progress)
            {
                // Integer division by 1000 truncates, e.g. 15499 becomes 15, and that value is
                // matched against the entries of the log-time list.
                int currentPlayerProgress = progress / 1000;
                List<Integer> logTimeList = mAdItemEntity.getLogTimeList();
                int countNumber = logTimeList.size();
                for (int i = 0; i < countNumber; i++) {
                    // Progress callbacks can arrive several times within the same truncated value,
                    // e.g. 5200 and 5900 both give 5; lastLoggedTime stops the second one from
                    // logging the mark again. Only the last logged value is kept, so a mark logged
                    // earlier can log again after a different mark has been logged.
                    if (currentPlayerProgress == logTimeList.get(i) && mAdItemEntity.getLastLoggedTime() != currentPlayerProgress) {
                        PlayerAdStatistics.getInstance(getContext()).logPlayerAdTimer("carousel", mAdItemEntity, currentPlayerProgress);
                        mAdItemEntity.setLastLoggedTime(currentPlayerProgress);
                    }
                }
            }
        });
        vAdVideoPlayer.setOnSoundStateChangedListener(new AdVideoPlayer.OnSoundStateChangedListener() {
            @Override
            public void onChange(boolean show) {
                refreshSoundOn(show);
            }
        });
        vAdVideoPlayer.setAnimationEndListener(new AdVideoPlayer.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // The sound toggle appears only for video items whose sound is enabled; image
                // items and muted ads hide it.
                if (mAdItemEntity.getVideo_url() != null && mAdItemEntity.isSoundEnable()) {
                    vSound.setVisibility(VISIBLE);
                } else {
                    vSound.setVisibility(GONE);
                }
            }
        });
        vSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the player rather than from the icon, so the toggle
                // flips whatever the player actually has.
                boolean isSoundOn = !vAdVideoPlayer.isSoundOn();
                vAdVideoPlayer.setSoundOn(isSoundOn);
                refreshSoundOn(isSoundOn);
                PlayerAdStatistics.getInstance(getContext()).logPlayAdClickSound("carousel", isSoundOn);
            }
        });
        vAdVideoPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // EventUtils.isClickTimeInterval throttles rapid repeated taps; a throttled tap
                // neither logs nor opens a link.
                if (EventUtils.isClickTimeInterval()) {
                    return;
                }

                if (mAdItemEntity != null) {
                    // Image-only items report position 0; video items report the player's current
                    // position at the moment of the click.
                    PlayerAdStatistics.getInstance(getContext()).logPlayerAdClick(mAdItemEntity.getEmc_type(), mAdItemEntity, mAdItemEntity.getVideo_url() == null ? 0 : vAdVideoPlayer.getCurrentDuration());
                    CUtils.getInstance().openLink(getContext(), mAdItemEntity.getTargetString(), mAdItemEntity.getTarget_additionStr(), null, null, 0);
                }
            }
        });
        vimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EventUtils.isClickTimeInterval()) {
                    return;
                }

                if (mAdItemEntity != null) {
                    PlayerAdStatistics.getInstance(getContext()).logPlayerAdClick(mAdItemEntity.getEmc_type(), mAdItemEntity, mAdItemEntity.getVideo_url() == null ? 0 : vAdVideoPlayer.getCurrentDuration());
                    CUtils.getInstance().openLink(getContext(), mAdItemEntity.getTargetString(), mAdItemEntity.getTarget_additionStr(), null, null, 0);
                }
            }
        });
    }

    private void refreshSoundOn(boolean isSoundOn) {
        vSound.setImageResource(isSoundOn ? R.drawable.ic_carousel_video_sound_on :
                R.drawable.ic_carousel_video_sound_off);
    }

    public void setAdInfo(PlayerAdItemEntity entity) {

        // entity is dereferenced at once, so a null argument fails here rather than being ignored.
        mAdItemEntity = entity;
            // Video branch: the player gets the item, shows its cover and rounded corners and
            // loops; the separate image view is hidden.
            if (mAdItemEntity.getVideo_url() != null) {
                vAdVideoPlayer.setVisibility(View.VISIBLE);
                vAdVideoPlayer.setAdInfo(entity);
                vAdVideoPlayer.setImageCover();
                vAdVideoPlayer.SetConer();
                SetLooping(true);
                vimg.setVisibility(View.GONE);
            }else{
                // Image branch: the player is hidden and the image view loads image_url with 12.0F
                // rounded clipping.
                vAdVideoPlayer.setVisibility(View.GONE);
                vimg.setVisibility(View.VISIBLE);
                setround();
                ImgUtils.load(vimg,mAdItemEntity.getImage_url());
            }

    }


    @TargetApi(21)
    private void setround() {
        // Outline clipping is applied only when SDKUtils.equalAPI_21_LOLLIPOP() holds; otherwise
        // the image keeps square corners.
        if (SDKUtils.equalAPI_21_LOLLIPOP()) {
            vimg.setOutlineProvider(new MyViewOuntLineProvider(12.0F));
            vimg.setClipToOutline(true);
        }
    }

    public void play() {
        // play() returns silently unless there is a free network connection, an item, a video URL
        // and a player that is not already playing.
        if (!NetworkUtils.isFreeNetworkConnected(getContext())) {
            return;
        }

        if (mAdItemEntity == null) {
            return;
        }
        if(mAdItemEntity.getVideo_url()==null)
        {
            return;
        }
        if (mAdItemEntity.getVideo_url() != null && !vAdVideoPlayer.isPlaying()) {
            // The icon is refreshed before starting because the player's sound state may have
            // changed since the last refresh.
            refreshSoundOn(vAdVideoPlayer.isSoundOn());
            vAdVideoPlayer.play_();
        }
    }

    public void SetLooping(boolean pLooping) {
        if (vAdVideoPlayer != null) {
            vAdVideoPlayer.Setloop(pLooping);
        }
    }
    public void release(boolean stop) {
        // Image-only items have nothing to release, so both guards return early.
        if (mAdItemEntity == null) {
            return;
        }
        if(mAdItemEntity.getVideo_url()==null)
        {
            return;
        }
        if (vAdVideoPlayer != null && mAdItemEntity.getVideo_url() != null) {
            // The cover is shown again before release so the view is not left blank. The sound
            // button is hidden until onAnimationEnd shows it again.
            vAdVideoPlayer.changeCoverVisibility(true);
            vAdVideoPlayer.release();
            vSound.setVisibility(View.GONE);
            // Only stop=true resets the stored play progress to 0; stop=false leaves it as it was.
            if (stop) {
                mAdItemEntity.setPlayProgress(0);
            }
        }
    }

    public void setOnStateChangedListener(UICarouselVideoPlayer.OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }


    /**
     * Both getters return 0 when the player view is absent.
     */
    public int getCurrentPosition() {
        return vAdVideoPlayer != null ? vAdVideoPlayer.getCurrentDuration() : 0;
    }

    public int getDuration() {
        return vAdVideoPlayer != null ? vAdVideoPlayer.getDuration() : 0;
    }
}
