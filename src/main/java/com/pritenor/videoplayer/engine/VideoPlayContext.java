/*
 * Abstract base for a player screen that holds the current video URI, the attached video view, the
 * UI feature switches and the preferred playback resolution. Subclasses supply the view factory,
 * the URI loader, the titles and the history load and save steps, and this class calls those steps
 * with its shared PlayHistoryManager. playOnVideoView binds a view, then runs onPlay, which picks
 * the resolution for online URIs, and then onVideoStart. savePlayStatus stores history and
 * persists the resolution, which the constructor reads back on the next start.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.videoview.IVideoView;
import com.pritenor.videoplayer.videoview.VideoViewFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoPlayContext extends BaseMenuHandler {
    public static final String TAG = "VideoPlayContext";

    protected Context mContext;
    protected PlayerUIFeature mUiFeature = new PlayerUIFeature(); //功能开关
    protected IVideoView mVideoView = null;
    protected boolean mIsAutoResume = false; //是否自动恢复播放

    private BaseUri mUri;
    private PlayHistoryManager mPlayMgr;
    private String mCornerLogo;
    /**
     * Maps a network type name to a default resolution, filled from the net clarity JSON setting;
     * it stays empty when that setting is missing or cannot be parsed.
     */
    private HashMap<String, Integer> mClarityMap = new HashMap<>();
    /**
     * When the value is 1, onPlay may replace it with the per-network default from mClarityMap;
     * when it is 0, onPlay sets no resolution on the URI.
     */
    private int mPreferResolution = 1;

    public VideoPlayContext(Context context, FrameLayout layout) {
        super(context, layout);
        mContext = context;

        // 默认开启的功能列表
        mUiFeature.enable("full_screen_icon", true);
        mUiFeature.enable("auto_rotation", true);
        mUiFeature.enable("loading_text", true);
        mUiFeature.enable("loading_poster", true);

        mPlayMgr = PlayHistoryManager.getInstance(mContext.getApplicationContext());
        // Restores the value that savePlayStatus last stored, or 1 when none was saved.
        mPreferResolution = VideoDataORM.getSettingIntValue(mContext,
                "last_video_resolution", 1);
        // 初始化默认档位
        initClarity();
    }

    private void initClarity() {
        String clarityStr = Settings.getNetClarityText(mContext);
        if (!TextUtils.isEmpty(clarityStr)) {
            try {
                JSONObject clarityJson = new JSONObject(clarityStr);
                // optInt yields 0 for a missing key, so an absent network entry maps to 0; once
                // onPlay adopts that value, later onPlay calls skip setting a resolution.
                mClarityMap.put("wifi", clarityJson.optInt("wifi"));
                mClarityMap.put("other", clarityJson.optInt("other"));
                mClarityMap.put("four", clarityJson.optInt("four"));
                mClarityMap.put("five", clarityJson.optInt("five"));
                // The "none" entry is fixed at 1, which leaves a preference of 1 unchanged.
                mClarityMap.put("none", 1);
            } catch (JSONException e) {
                LogUtils.d(TAG, "parse json error: " + e.getMessage());
            }
        }
    }
    public int loadPlayHistoryOffset() {
        return onLoadPlayHistoryOffset(mPlayMgr);
    }

    //设置画质，在每次播放之前，调用该接口指定播放清晰度
    public void setPreferResolution(int resolution) {
        mPreferResolution = resolution;
    }

    public int getPreferResolution() {
        return mPreferResolution;
    }

    public final BaseUri getUri() {
        return mUri;
    }

    public void onNewUri(BaseUri uri) {
        mUri = uri;
    }

    public void setUri(BaseUri uri) {
        mUri = uri;
    }

    public MediaPlayerControl getPlayer() {
        return mVideoView;
    }

    public PlayerUIFeature getUiFeature() {
        return mUiFeature;
    }

    public abstract VideoViewFactory getVideoViewFactory(BaseUri uri);

    public abstract UriLoader getVideoInfoLoader();

    public abstract CharSequence getVideoTitle();

    public abstract CharSequence getVideoSubtitle();

    //异常的时候是否退出
    public boolean exit4Error() {
        return true;
    }

    public boolean exit4Completion() {
        return true;
    }

    public void launch(Player.PlayInfo info) {
    }

    public final void playOnVideoView(IVideoView videoView) {
        mVideoView = videoView;
        // The loader learns the URI before onPlay so it matches what is about to play; mVideoView
        // is set first so that getPlayer already returns the new view inside onPlay and
        // onVideoStart.
        if (getVideoInfoLoader() != null) {
            getVideoInfoLoader().setPlayingUri(mUri);
        }
        onPlay(mUri);
        onVideoStart();
    }

    public void onVideoStart() {
    }

    //子类实现该接口，加载播放历史的进度
    protected abstract int onLoadPlayHistoryOffset(PlayHistoryManager playMgr);

    //子类实现该接口，保存播放的历史记录
    protected abstract void onSavePlayHistory(PlayHistoryManager playMgr, boolean hasDataSource);

    //在每次退出当前播放文件之前，调用该接口保存播放记录
    public void savePlayStatus(boolean reloadRankList) {
        // History is skipped when there is no view or while an ad is playing, but the resolution
        // preference below is saved regardless.
        if (mVideoView != null && !mVideoView.isAdsPlaying()) {
            onSavePlayHistory(mPlayMgr, reloadRankList);
        }

        //保存用户的分辨率设置
        VideoDataORM.addSetting(mContext, "last_video_resolution",
                String.valueOf(mPreferResolution));
    }

    //子类实现该接口，切换播放的剧集
    public abstract void onVideoSwitchEpisode(VideoProxy videoProxy, int index);

    //切换播放的剧集，并记录是否自动恢复播放
    public void onVideoSwitchEpisode(VideoProxy videoProxy, int index, boolean autoResume) {
        // The flag is stored before delegating so the subclass switch can read it.
        mIsAutoResume = autoResume;
        onVideoSwitchEpisode(videoProxy, index);
    }

    //播放触发的前奏，分辨率的默认设置等
    protected void onPlay(BaseUri uri) {
        // Example: with a preference of 1, clarity not applied in player settings, and the network
        // type "wifi" mapped to 3, the preference becomes 3 and the URI is set to 3. That value
        // then stays for later plays and is persisted by savePlayStatus.
        if (uri instanceof OnlineUri && mPreferResolution != 0) {
            if (mPreferResolution == 1 &&
                    !SingletonManager.get(PlayerSettings.class).isApplyClarity()) {
                if (mClarityMap != null && !mClarityMap.isEmpty()) {
                    // A network type with no map entry leaves the preference at 1.
                    Integer cla = mClarityMap.get(AndroidUtils.getNetWorkType(mContext));
                    if (cla != null) {
                        mPreferResolution = cla;
                    }
                }
            }
            ((OnlineUri) uri).setResolution(mPreferResolution);
        }
    }

    public void setAutoResume() {
        mIsAutoResume = true;
    }

    //创建milink上下文
    public MilinkContext createMilinkContext(AirkanManager airkanManager) {
        MilinkContext milinkContext = new MilinkContext(mContext, mAnchor);
        milinkContext.attachLocalFragment(this);
        milinkContext.attachAirkanManager(airkanManager);
        return milinkContext;
    }

    public boolean isAirPlayEnabled() {
        // All four must hold: a MIUI device, a bound view, airkan support on that view, and a URI
        // loaded in it.
        if (MiuiUtils.isMIUI() && mVideoView != null && mVideoView.isAirkanEnable()
                && mVideoView.getUri() != null) {
            return true;
        }
        return false;
    }

    //创建视频播放器窗口
    public static VideoPlayContext createPlayContext(Context context, FrameLayout anchor,
                                                     Intent intent) {
        Player.PlayInfo info = Player.PlayInfo.fromIntent(intent);

        // Only online play info yields a player; callers get null for anything else.
        if (info.isOnline()) {
            OnlineVideoFullScreenPlayer fragment = new OnlineVideoFullScreenPlayer(context, anchor);
            fragment.launch(info);
            return fragment;
        } else {
            return null;
        }
    }

    public void setCornerLogo(String logoUrl) {
        mCornerLogo = logoUrl;
    }

    public String getCornerLogo() {
        // An empty logo URL is reported as null, so callers only need a null check.
        if (!TextUtils.isEmpty(mCornerLogo)) {
            return mCornerLogo;
        }
        return null;
    }
}
