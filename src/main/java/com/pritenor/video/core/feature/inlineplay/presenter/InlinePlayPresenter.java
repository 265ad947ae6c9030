/*
 * Drives inline (in-feed) video playback for one card at a time: it resolves the card's play uri
 * through InlineVideoPlayer, fetches a recommendation list through InlineDataRepository, and hands
 * both to the view inside an InlineDataSource. Resolved uris and recommendation lists are cached
 * by card id, so a repeat request can skip the loader. Callers must set the playing card with
 * setCurrentPlayingData before requestPlayUri, which also reopens the once-per-play report gates
 * and creates the play id that later start, end and interaction reports carry. The remaining
 * public methods open the detail page with tagged links or send play statistics built from the
 * current uri.
 */
package com.pritenor.video.core.feature.inlineplay.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.inlineplay.data.IRequestEntityListener;
import com.pritenor.video.core.feature.inlineplay.data.InlineDataRepository;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.report.ByteDanceReport;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.common.PlayerHelper;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InlinePlayPresenter extends BasePresenter<InlinePlayView> {
  private static final String TAG = "InlinePlayPresenter";
  /**
   * Lifetime of the uri cache: 5 * 60 * 1000 = 300000 ms, measured by checkCacheAvailable from the
   * first request of each window.
   */
  private static final int CACHE_DURATION = 5 * 60 * 1000;


  private InlineVideoPlayer mPlayer;
  private String mInlineId;
  /**
   * Resolved uris keyed by card id; requestPlayUri reads it on a hit, fills it on a load, and
   * checkCacheAvailable empties it when the window expires.
   */
  private HashMap<String, OnlineUri> mCacheUrls = new HashMap<>();
  /**
   * Recommendation rows keyed by card id, filled by requestRecommendData and capped there by
   * clearing the whole map.
   */
  private HashMap<String, List<FeedRowEntity>> mCacheLists = new HashMap<>();
  private InlineDataSource mDataSource;
  /**
   * Resolution applied to every uri before it reaches the view; loaded from the
   * "last_video_resolution" setting and written back in savePlayStatus.
   */
  private int mPreferResolution = 1;
  /**
   * Start of the current cache window in ms; -1 means no window has started yet.
   */
  private long mLastCachedTime = -1;
  private OnlineUri mOnlineUri;
  private String mPlayId;

  /**
   * Play type passed through to every report as a string; -1 until setCurrentPlayType is called.
   */
  private int mCurrentPlayType = -1;
  /**
   * Each builder is gated by its isAlreadyReported flag, which requestPlayUri clears for the three
   * start builders so each start event can fire again for a new play.
   */
  private FReport.InlinePlayBuilder mStartBuilder = new FReport.InlinePlayBuilder();
  private FReport.InlinePlayBuilder mPlayStartBuilder = new FReport.InlinePlayBuilder();
  private FReport.InlinePlayBuilder mRealVideoStartBuilder = new FReport.InlinePlayBuilder();
  private FReport.InlinePlayBuilder mPlayEndBuilder = new FReport.InlinePlayBuilder();
  private boolean isAutoResume;
  private InlineDataRepository mDataRepository;
  private TinyCardEntity mCurrentPlayingData;
  /**
   * Set from Settings.getInlineFeedPlayTime at each play start and zeroed when the play end is
   * reported.
   */
  private int mPlayEndTime;

  public InlinePlayPresenter(Context context) {
    super(context);
    // The context must be an Activity, or this cast throws ClassCastException.
    mPlayer = new InlineVideoPlayer((Activity) context);
    mDataRepository = new InlineDataRepository();
    mDataSource = new InlineDataSource();
    mPreferResolution = VideoDataORM.getSettingIntValue(context,
            "last_video_resolution", 1);
    // Opens the end-report gate so the first play can report its end.
    mPlayEndBuilder.setAlreadyReported(false);
  }

  /**
   * Builds the detail-page link for either the playing card or another clicked card and opens it
   * with a bundle carrying the inline id, ad times and, unless the feed-origin setting is on, the
   * current position. clickType picks the card's target or comment target; any other value leaves
   * target empty.
   */
  public void gotoPlayDetail(
          final Context context, final String clickType, final Object videoData,
          int position, int midAdTime, int afterAdTime, boolean isFromDetailClick) {
    if (context == null) {
      return;
    }

    String target = "";
    List<String> targetAddition = null;
    TinyCardEntity cardEntity = mCurrentPlayingData;
    // A different card starts from 0, because the passed position belongs to mCurrentPlayingData.
    if (videoData instanceof TinyCardEntity && mCurrentPlayingData != videoData) {
      position = 0;
      cardEntity = (TinyCardEntity) videoData;
    }
    boolean isInlineFeedOrigin = Settings.isInlineFeedOrigin(FrameworkApplication.getAppContext());
    Bundle bundle = new Bundle();
    if (!isInlineFeedOrigin) {
      bundle.putInt("inline_current_position", position);
    }
    bundle.putString("inline_id_current", mInlineId);
    bundle.putInt("inline_mid_ad_time", midAdTime);
    bundle.putInt("inline_after_ad_time", afterAdTime);
    if (isFromDetailClick) {
      bundle.putBoolean("inline_goto_detail", true);
    }
    if (clickType.equals("inline_view_click")) {
      target = cardEntity.getTarget();
      targetAddition = cardEntity.getTargetAddition();
    } else if (clickType.equals("inline_commen_click")) {
      target = cardEntity.getTargetComment();
      targetAddition = cardEntity.getTargetAddition();
    }
    // Runs before appendXiGuaCollectCount, so by then the target already has a query and that
    // method's "&" separator follows it.
    target = appendParams(target, isFromDetailClick);
    target = appendXiGuaCollectCount(cardEntity, target, cardEntity.getXiGuaLikeCount());
    CUtils.getInstance().openLink(context, target, targetAddition, bundle, null, 0);
  }

  /**
   * Adds the like count as xigua_collect_count only when the link has xigua_category and
   * xigua_group_id and no count yet; otherwise returns the target unchanged. Example:
   * "x?xigua_category=a&xigua_group_id=7" with 12 becomes
   * "x?xigua_category=a&xigua_group_id=7&xigua_collect_count=12". With a count of 0 the entity is
   * updated but nothing is appended. Any exception is logged and the target is returned as built
   * so far.
   */
  public static String appendXiGuaCollectCount(TinyCardEntity entity, String target, int collectCount) {
    if (TextUtils.isEmpty(target)) {
      return target;
    }
    try {
      LinkEntity entity1 = new LinkEntity(target);
      String xiguaCategory = entity1.getParams("xigua_category");
      String xiguaGroupId = entity1.getParams("xigua_group_id");
      String xiguaCollectCount = entity1.getParams("xigua_collect_count");
      if (TextUtils.isEmpty(xiguaCategory)) {
        return target;
      }
      if (TextUtils.isEmpty(xiguaGroupId)) {
        return target;
      }
      if (!TextUtils.isEmpty(xiguaCollectCount)) {
        // 打开链接中已经带有赞数
        return target;
      }
      // The count is stored on the card even when it is 0 and nothing is added to the link.
      entity.setXiGuaLikeCount(collectCount);
      if (collectCount == 0) {
        LogUtils.d("appendXiGuaCollectCount", " appendXiGuaCollectCount: exit collectCount");
      } else {
        target = target + "&xigua_collect_count=" + collectCount;
        LogUtils.d("appendXiGuaCollectCount", " appendXiGuaCollectCount: new target = " + target);
      }
    } catch (Exception e) {
      LogUtils.catchException(TAG, e);
    }
    return target;
  }

  private String appendParams(String url, boolean isFromDetailClick) {
    String end;
    if (isFromDetailClick) {
      if (url.contains("?")) {
        end = "&module_type=playing_detail";
      } else {
        end = "?module_type=playing_detail";
      }
      return url + end;
    } else {
      if (url.contains("?")) {
        end = "&module_type=nomal";
      } else {
        end = "?module_type=nomal";
      }
      return url + end;
    }
  }

  @Override
  public void detachView() {
    super.detachView();
    mCacheUrls.clear();
    mCacheLists.clear();
    mCacheUrls = null;
    if (mPlayer != null) {
      mPlayer.onActivityDestroy();
      mPlayer = null;
    }
  }

  public void setCurrentPlayingData(TinyCardEntity currentPlayingData) {
    this.mCurrentPlayingData = currentPlayingData;
  }

  /**
   * Reads mCurrentPlayingData, so setCurrentPlayingData must run first. On a miss it loads episode
   * 1 through the player and asks for recommendations in parallel; whichever finishes second finds
   * the other's result, since the uri callback attaches a list only if it is already cached and
   * the recommend callback attaches its list only while its id is still the playing card.
   */
  public void requestPlayUri() {
    reportInlineFragmentStart();
    // Expiry is checked before the lookup below, so an uri older than the window is never reused.
    checkCacheAvailable();
    mPlayStartBuilder.setAlreadyReported(false);
    mStartBuilder.setAlreadyReported(false);
    mRealVideoStartBuilder.setAlreadyReported(false);
    final String inlineId = mCurrentPlayingData.getId();
    final String inlineTarget = mCurrentPlayingData.getTarget();

    // A cache hit reuses the stored uri as it was first loaded, so its play mode, inline flag and
    // extras stay and only the resolution is refreshed. This path leaves isAutoResume untouched. It
    // attaches any list already cached for this id and requests one only when none is cached.
    if (mCacheUrls != null && mCacheUrls.containsKey(inlineId) && mViewRef != null) {
      // Even a cached uri gets a fresh play id, so each play reports under its own id.
      createPlayId();
      mOnlineUri = mCacheUrls.get(inlineId);
      if (mOnlineUri != null && mDataSource != null) {
        mOnlineUri.setResolution(mPreferResolution);
        if (mCacheLists != null && mCacheLists.containsKey(inlineId)) {
          mDataSource.setRecommEntityList(mCacheLists.get(inlineId));
        } else {
          requestRecommendData(inlineId);
        }
        mDataSource.setOnlineUri(mOnlineUri);
        mViewRef.initPlay(mDataSource);
      }
      return;
    }
    // The calling app's ref, when there is one, is passed to the loader as the "ref" extra.
    Map<String, String> extras = new HashMap<>();
    String xiguaCardRef = getCallingAppRef();
    if (!TextUtils.isEmpty(xiguaCardRef)) {
      extras.put("ref", xiguaCardRef);
    }
    mPlayer.updateVideoList(buildEpisodeList(), extras);
    // Index 1 matches the single episode that buildEpisodeList gives ci 1.
    mPlayer.getVideoInfoLoader().loadEpisode(1, new UriLoader.OnUriLoadedListener() {
      @Override
      public void onUriLoaded(int i, BaseUri uri) {
        if (uri instanceof OnlineUri) {
          mOnlineUri = (OnlineUri) uri;
          // A pending auto-resume marks the uri as play mode 1; the flag is cleared at the end of
          // both callbacks so it applies to this one load only.
          mOnlineUri.setPlayMode(isAutoResume ? 1 : 0);
          LogUtils.d(TAG, "mOnlineUri: " + mOnlineUri);

          mOnlineUri.setInline(true);
          // Only a play that is not an auto-resume counts as an inline play for AdUtils.
          if (mOnlineUri.getPlayMode() != 1) {
            AdUtils.updateInlineLastPlayTime();
          }

          if (mCacheUrls != null) {
            mCacheUrls.put(inlineId, mOnlineUri);
          }

          // The xigua_* values and "time" are copied from the card's target link into the uri
          // extras, where the ByteDanceReport calls read them later; "ext" is copied for every
          // uri.
          LinkEntity entity = new LinkEntity(inlineTarget);
          if (PlayerHelper.isXiGua(mOnlineUri)) {
            mOnlineUri.getExtra().put("xigua_category",
                entity.getParams("xigua_category"));
            mOnlineUri.getExtra().put("xigua_group_id",
                entity.getParams("xigua_group_id"));
            mOnlineUri.getExtra().put("time",
                entity.getParams("time"));
          }
          mOnlineUri.getExtra().put("ext", entity.getParams("ext"));

          createPlayId();
          // Global values that reportOtherContinuePlay, reportOtherStop and reportPlayNext read
          // back.
          GlobalValueUtil.setValue("play_position", "2");
          GlobalValueUtil.setValue("video_type", String.valueOf(mOnlineUri.getVideoType()));

          if (mViewRef != null && mDataSource != null) {
            mOnlineUri.setResolution(mPreferResolution);
            if (mCacheLists != null && mCacheLists.containsKey(inlineId)) {
              mDataSource.setRecommEntityList(mCacheLists.get(inlineId));
            }
            mDataSource.setOnlineUri(mOnlineUri);
            mViewRef.initPlay(mDataSource);
          }
        } else {
          handleFailed();
        }
        isAutoResume = false;
      }

      @Override
      public void onUriLoadError(int i) {
        isAutoResume = false;
        handleFailed();
      }
    });
    requestRecommendData(inlineId);
  }

  /**
   * Fetches the recommendation channel for one card id with the current recommend session and the
   * "isDark" preference (default "0"). On success the list is cached even if the user has moved
   * on; failure is only logged.
   */
  public void requestRecommendData(final String id) {
    if (mDataRepository != null) {
      String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
      mDataRepository.requestEntity(id, getO2OSession(), isDark, new IRequestEntityListener() {
        @Override
        public void onSuccess(ChannelEntity entity) {
          LogUtils.d(TAG, "requestRecommendData onSuccess: " + entity);
          List<FeedRowEntity> list = entity.getList();
          if (mCacheLists != null) {
            // Clearing the whole map once it holds more than 30 entries keeps it at 31 entries at
            // most.
            if (mCacheLists.size() > 30) {
              mCacheLists.clear();
            }
            mCacheLists.put(id, list);
          }

          // The list reaches the data source only while its id is still the playing card, so a
          // late reply never lands on another card.
          if (mDataSource != null && mCurrentPlayingData != null
                  && TextUtils.equals(id, mCurrentPlayingData.getId())) {
            mDataSource.setRecommEntityList(list);
          }
        }

        @Override
        public void onFailed() {
          LogUtils.d(TAG, "requestRecommendData onFailed");
        }
      });
    }
  }

  private RecommendUtils.RecommendSession getO2OSession() {
    RecommendUtils.RecommendSession recommendSession = new RecommendUtils.RecommendSession();
    // Empty recommendations fall back to "" through TxtUtils.isEmpty.
    recommendSession.multi_actions = TxtUtils.isEmpty(RecommendUtils.getInstance().getRecommends(), "");
    return recommendSession;
  }

  /**
   * Returns the first card of a FeedRowEntity row, or null for any other entity, for rows whose
   * layout type is 165, 166 or 5, and for rows without cards.
   */
  public TinyCardEntity paraseTinyEntity(BaseEntity entity) {
    TinyCardEntity tinyCardEntity = null;
    if (entity instanceof FeedRowEntity) {
      FeedRowEntity rowEntity = (FeedRowEntity) entity;

      if (rowEntity.getLayoutType() == 165
              || rowEntity.getLayoutType() == 166
              || rowEntity.getLayoutType() == 5) {
        return tinyCardEntity;
      }
      List<TinyCardEntity> tinyCards= rowEntity.getList();
      if(EntityUtils.isEmpty(tinyCards)){
        return tinyCardEntity;
      }
      tinyCardEntity = tinyCards.get(0);
    }
    return tinyCardEntity;
  }

  /**
   * The play id is the device id hash followed by the current time in ms, for example
   * "<hash>1234567890123"; it is published to PlayReport and to the "inline_play_id" global value.
   */
  public void createPlayId() {
    String deviceId = DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext());
    String imei = DeviceUtils.getImeiMd5(deviceId);
    mPlayId = imei + System.currentTimeMillis();
    PlayReport.setPlayId(mPlayId);
    GlobalValueUtil.setValue("inline_play_id", mPlayId);
  }

  /**
   * The first call only starts the window. A later call more than CACHE_DURATION after that start
   * empties the uri cache and resets the start to -1, so the next call opens a new window;
   * recommendation lists are not touched here.
   */
  private void checkCacheAvailable() {
    long now = System.currentTimeMillis();
    if (mLastCachedTime < 0) {
      mLastCachedTime = now;
      return;
    }

    if (now - mLastCachedTime > CACHE_DURATION) {
      mCacheUrls.clear();
      mLastCachedTime = -1;
    }
  }

  private String getCallingAppRef() {
    return PageUtils.getInstance().getAppRef(getContext());
  }

  /**
   * Wraps the playing card as a one-item episode list: its id, title, target additions and target
   * as tag, with ci 1.
   */
  private List<Episode> buildEpisodeList() {
    Episode episode = new Episode();
    episode.setId(mCurrentPlayingData.getId());
    episode.setName(mCurrentPlayingData.getTitle());
    episode.setTargetAdditions(mCurrentPlayingData.getTargetAddition());
    episode.setTag(mCurrentPlayingData.getTarget());
    episode.setCi(1);
    List<Episode> videos = new ArrayList<>();
    videos.add(episode);
    return videos;
  }

  private void handleFailed() {
    if (mViewRef != null) {
      mViewRef.getUriFailed();
    }
  }

  public void setInlineId(String inlineId) {

    this.mInlineId = inlineId;
  }

  public void setPreferResolution(int preferResolution) {
    this.mPreferResolution = preferResolution;
  }

  public int getPreferResolution() {
    return this.mPreferResolution;
  }

  /**
   * Saves play history through the player when one is attached, and always stores the current
   * preferred resolution for the next presenter.
   */
  public void savePlayStatus(OnlineUri onlineUri, boolean isCompleted, int duration, int allDuration) {
    if (mPlayer != null) {
      mPlayer.onSavePlayHistory(onlineUri, isCompleted, duration, allDuration);
    }
    VideoDataORM.addSetting(getContext(), "last_video_resolution", String.valueOf(mPreferResolution));
  }

  /**
   * Returns 0 once the player has been released by detachView.
   */
  public int loadPlayHistoryOffset() {
    if (mPlayer != null) {
      return mPlayer.onLoadPlayHistoryOffset();
    }
    return 0;
  }

  public void setPlayerUri(OnlineUri uri) {
    if (mPlayer != null) {
      mPlayer.setOnlineUri(uri);
    }
  }

  public void setCurrentPlayType(int currentPlayType) {
    this.mCurrentPlayType = currentPlayType;
  }

  public void setAutoResume(boolean autoResume) {
    isAutoResume = autoResume;
  }

  public InlineDataSource getDataSource() {
    return mDataSource;
  }

  public void reportLiveCardPanelShow() {
    if (mOnlineUri != null) {
      PlayReport.reportLiveCardPanelShow(mOnlineUri.getMediaId());
    }
  }

  public void reportLiveCardPanelClick() {
    if (mOnlineUri != null) {
      PlayReport.reportLiveCardPanelClick(mOnlineUri.getMediaId());
    }
  }

  public void reportSoundClick(boolean isMute) {
    if (mOnlineUri != null) {
      PlayReport.reportInlineSoundClick(isMute ? "1" : "0");
    }
  }

  private void reportInlineFragmentStart() {
    new FReport.InlineFragmentStartStatistics(3, mCurrentPlayType, mInlineId)
            .endAndReport("normal");
  }

  /**
   * Sends the play-start event at most once per play, copies the same fields into the real-video
   * builder, and sends the real-video start only once a non-ad play begins, so an ad followed by
   * the video gives one play start and one video start.
   */
  public void reportInlinePlayStart(String channelId, long startTime, boolean isAdPlay) {
    this.mPlayEndTime = Settings.getInlineFeedPlayTime(FrameworkApplication.getAppContext());
    if (!mPlayStartBuilder.isAlreadyReported() && mOnlineUri != null) {
      // Reopens the end-report gate now that a new play has started.
      mPlayEndBuilder.setAlreadyReported(false);
      String videoType = String.valueOf(mOnlineUri.getVideoType());
      mPlayStartBuilder.setStart(true)
              .setChannelTab(channelId)
              .setMainTab(PageInfoUtils.getTab())
              .setPlayAd(isAdPlay)
              .setPlayStartTime(startTime)
              .setPlayId(mPlayId)
              .setMediaId(mOnlineUri.getMediaId())
              .setVideoType(videoType)
              .setTitle(mOnlineUri.getTitle())
              .setPlayCp(mOnlineUri.getSource())
              .setCategory(mOnlineUri.getVideoCategory())
              .setExt(mOnlineUri.getVideoTag())
              .setId(mInlineId)
              .setType(String.valueOf(mCurrentPlayType));
      // Copies before reporting so the real-video event carries the same fields, including the ad
      // flag and start time.
      mPlayStartBuilder.copy(mRealVideoStartBuilder);
      new FReport.InlinePlayStartStatistics(mOnlineUri.getVideoType(), null, mPlayStartBuilder)
              .endAndReport("normal");
    }

    if (!isAdPlay && !mRealVideoStartBuilder.isAlreadyReported()) {
      new FReport.InlineVideoPlayStart(mOnlineUri.getVideoType(), mRealVideoStartBuilder)
              .endAndReport("normal");
    }

    // The builder is cleared on every call; the alreadyReported flag, which requestPlayUri resets,
    // is what keeps the event from repeating.
    mPlayStartBuilder.reset();

  }

  /**
   * Fills the end builder with the uri's details, sends the ByteDanceReport end and then the end
   * statistics, and clears the play id both here and in PlayReport. Reports made after this carry
   * a null play id until createPlayId runs again.
   */
  public void reportInlinePlayEnd() {
    if (mOnlineUri != null) {
      String videoType = String.valueOf(mOnlineUri.getVideoType());
      mPlayEndBuilder
              .setStart(false)
              .setMediaId(mOnlineUri.getMediaId())
              .setVideoType(videoType)
              .setTitle(mOnlineUri.getTitle())
              .setPlayCp(mOnlineUri.getSource())
              .setCategory(mOnlineUri.getVideoCategory())
              .setExt(mOnlineUri.getVideoTag())
              .setId(mInlineId)
              .setType(String.valueOf(mCurrentPlayType))
              .setPlayId(mPlayId);
      // Sent before the end statistics, with the same builder.
      reportByteDanceVideoEnd(mPlayEndBuilder);
      new FReport.InlinePlayEndStatistics(mOnlineUri.getVideoType(), null, mPlayEndBuilder)
              .endAndReport("normal");
      PlayReport.setPlayId(null);
      mPlayId = null;
      mPlayEndTime = 0;
    }
  }

  public void reportOtherContinuePlay() {
    String videoType = GlobalValueUtil.getStringValue("video_type");
    PlayReport.reportOnlineContinuePlay(mPlayId, videoType, "3",
            GlobalValueUtil.getStringValue("play_position"));
  }

  public void reportOtherStop() {
    String videoType = GlobalValueUtil.getStringValue("video_type");
    PlayReport.reportOnlineStop(mPlayId, videoType, "3",
            GlobalValueUtil.getStringValue("play_position"));
  }

  /**
   * playWithNoWifi is sent as "1" or "2", and a seek position of 0 or less as -1.
   */
  public void reportUseDataTrafficShow(boolean playWithNoWifi, long seekPosition) {
    if (mOnlineUri != null) {
      PlayReport.reportUseDataTrafficShow(mPlayId,
              playWithNoWifi ? "1" : "2",
              mOnlineUri.getMediaId(),
              String.valueOf(mOnlineUri.getVideoType()),
              String.valueOf(seekPosition <= 0 ? -1 : seekPosition),
              mOnlineUri.getVideoTag(),
              mInlineId,
              "2",
              "2");
    }
  }

  /**
   * Same fields as the show event, with the play count in the last place.
   */
  public void reportUseDataTrafficClick(boolean playWithNoWifi, int playCount, long seekPosition) {
    if (mOnlineUri != null) {
      PlayReport.reportUseDataTrafficClick(mPlayId,
              playWithNoWifi ? "1" : "2",
              mOnlineUri.getMediaId(),
              String.valueOf(mOnlineUri.getVideoType()),
              String.valueOf(seekPosition <= 0 ? -1 : seekPosition),
              mOnlineUri.getVideoTag(),
              mInlineId,
              "2",
              String.valueOf(playCount));
    }
  }

  public void reportPlayErrorRetryClick(int errorCode) {
    // The source falls back to "" when no uri has loaded yet, as in the other error reports below.
    PlayReport.reportPlayErrorRetryClick("2",
            "3",
            PlayReport.ModuleType.ONLINE.name(),
            mOnlineUri == null ? "" : mOnlineUri.getSource(),
            String.valueOf(errorCode));
  }

  public void reportPlayFeedBackClick(String feedbackId, String feedbackName) {
    PlayReport.reportPlayErrorFeedbackClick("2",
            "3",
            PlayReport.ModuleType.ONLINE.name(),
            mOnlineUri == null ? "" : mOnlineUri.getSource(),
            "",
            "",
            feedbackId,
            feedbackName);
  }

  public void reportPlayRecommendClick() {
    PlayReport.reportPlayErrorRecommendVideoClick("3");
  }

  /**
   * canErrorRetry becomes "can_retry" or "ban_retry"; counts and code are sent as strings.
   */
  public void reportPlayErrorPageShow(boolean canErrorRetry,
                                      int errorCode,
                                      int errorCount,
                                      int retryCount) {
    String errorRetry = canErrorRetry ? "can_retry" : "ban_retry";
    String errorCodeString = String.valueOf(errorCode);
    PlayReport.reportPlayErrorPageShow(errorCodeString,
            "2",
            "3",
            PlayReport.ModuleType.ONLINE.name(),
            mOnlineUri == null ? "" : mOnlineUri.getSource(),
            "",
            "",
            errorRetry,
            String.valueOf(errorCount),
            String.valueOf(retryCount));
  }

  public FReport.InlinePlayBuilder getPlayEndBuilder() {
    return mPlayEndBuilder;
  }

  /**
   * Only for uris that PlayerHelper.isXiGua accepts. A missing or unparsable group id is sent as
   * -1 and a missing or unparsable "time" becomes the current time; play mode 1 marks the start as
   * automatic.
   */
  public void reportByteDanceVideoStart() {
    if (mOnlineUri == null) {
      return;
    }
    if (!PlayerHelper.isXiGua(mOnlineUri)) {
      return;
    }
    long xiguaGroupId = -1;
    if (mOnlineUri.getExtra().containsKey("xigua_group_id")) {
      try {
        xiguaGroupId = Long.parseLong(mOnlineUri.getExtra().get("xigua_group_id"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    long createTime = System.currentTimeMillis();
    if (mOnlineUri.getExtra().containsKey("time")) {
      try {
        createTime = Long.parseLong(mOnlineUri.getExtra().get("time"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    ByteDanceReport.logVideoStart(mOnlineUri.getPlayMode() == 1,
        xiguaGroupId,
        mOnlineUri.getExtra().get("xigua_category"),
        "list",
        createTime);
  }

  /**
   * Skipped unless there is an uri, the builder marks a real video play, and the uri passes
   * isXiGua. Progress is 100 for a completed play, otherwise end position * 100 / duration in
   * float when both are above 0, else 0. Example: ending at 30000 of 120000 gives 25.
   */
  private void reportByteDanceVideoEnd(@NonNull FReport.InlinePlayBuilder builder) {
    if (mOnlineUri == null) {
      return;
    }
    if (!builder.isRealPlayVideo()) {
      return;
    }
    if (!PlayerHelper.isXiGua(mOnlineUri)) {
      return;
    }
    int progress = 0;
    if (builder.isPlayComplete()) {
      progress = 100;
    } else {
      if (builder.getVideoEndPosition() > 0 && builder.getVideoDuration() > 0) {
        progress = (int) ((builder.getVideoEndPosition() * 100f) / builder.getVideoDuration());
      }
    }
    long xiguaGroupId = -1;
    if (mOnlineUri.getExtra().containsKey("xigua_group_id")) {
      try {
        xiguaGroupId = Long.parseLong(mOnlineUri.getExtra().get("xigua_group_id"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    long createTime = System.currentTimeMillis();
    if (mOnlineUri.getExtra().containsKey("time")) {
      try {
        createTime = Long.parseLong(mOnlineUri.getExtra().get("time"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    ByteDanceReport.logVideoEnd(builder.isPlayComplete(),
        xiguaGroupId,
        mOnlineUri.getExtra().get("xigua_category"),
        "list",
        createTime,
        progress,
        builder.getVideoEndPosition());
  }

  /**
   * Sends the before-play start event once per play and clears the builder on every call; the gate
   * reopens only in requestPlayUri.
   */
  public void reportBeforeInlinePlay(String channel) {
    if (mOnlineUri == null) {
      return;
    }
    if (!mStartBuilder.isAlreadyReported() && mOnlineUri != null) {

      String videoType = String.valueOf(mOnlineUri.getVideoType());


      mStartBuilder.setStart(true)
              .setChannelTab(channel)
              .setMainTab(PageInfoUtils.getTab())
              .setPlayId(mPlayId)
              .setMediaId(mOnlineUri.getMediaId())
              .setVideoType(videoType)
              .setTitle(mOnlineUri.getTitle())
              .setPlayCp(mOnlineUri.getSource())
              .setCategory(mOnlineUri.getVideoCategory())
              .setExt(mOnlineUri.getVideoTag())
              .setId(mInlineId)
              .setType(String.valueOf(mCurrentPlayType));

      new FReport.InlineStartStatistics(mOnlineUri.getVideoType(), null, mStartBuilder)
              .endAndReport("normal");
    }
    mStartBuilder.reset();
  }

  /**
   * triggerWay is "2" when isSpeedChange is true and "1" otherwise; the position "3" and
   * membership "2" are fixed.
   */
  public void reportPlaySpeedChange(float newRate, float oldRate, boolean isSpeedChange) {
    String playId = mPlayId;
    String targetSpeed = String.valueOf(newRate);
    String originalSpeed = String.valueOf(oldRate);
    String playPosition = "3";
    String triggerWay = isSpeedChange ? "2" : "1";
    String membership = "2";
    PlayReport.reportPlaySpeedChange(playId, targetSpeed, originalSpeed,
            playPosition, triggerWay, membership);
  }

  /**
   * Reads the video type that the last uri load stored globally, with fixed trigger way "1" and
   * membership "2".
   */
  public void reportPlayNext() {
    String videoType = GlobalValueUtil.getStringValue("video_type");
    String triggerWay = "1";
    String membership = "2";
    PlayReport.reportOnlinePlayNext(videoType, triggerWay, membership);
  }
}
