/*
 * Tracks the timing of one playback session and, when the session is sent, turns it into tracker
 * events and business play records. Timing covers the session start, pauses, ad start and end,
 * preparation and stop time. The owner creates one instance per video and feeds it player
 * callbacks: onPrepared, onDuration, ad notifications, and pause and resume. It then calls
 * sendStatistics, which reports rewritten target-addition links, builds one shared key/value map,
 * sends it under several event names and queues a play-close record. Business records and error
 * reports check the statistics-initialised flag first and run as network tasks that swallow their
 * exceptions. Static helpers report errors, ad info, UI access and controller actions without
 * needing a session.
 */
package com.pritenor.videoplayer.external.statistic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.logger.EventAction;
import com.pritenor.video.common.logger.EventEntity;
import com.pritenor.video.common.logger.EventSubject;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.common.statistics.XiaomiStatistics;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.ads.views.AdController;
import com.pritenor.videoplayer.common.DKTimeFormatter;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.ui.dialog.OnErrorAlertDialog;
import com.pritenor.videoplayer.ui.widget.MediaController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ad listener and the pause/start button listener so the ad view and the media
 * controller can feed ad timing and user pauses straight into this session's counters.
 */
public class Statistics implements AdController.NotifyAdsPlayListener, MediaController.OnPauseOrStartButtonClickListener {

	private static final String TAG = "Statistics";
	/**
	 * Wall-clock milliseconds when the session (re)started; set by resetStatistics and used as the
	 * base of every played-time figure.
	 */
	private long mStartTimeStamp = 0;
	/**
	 * Wall-clock milliseconds where played time stops counting; -1 or 0 means still running, and
	 * getPlayedTimeMillis then freezes it at the current time.
	 */
	private long mStopTimeStamp = 0;
	/**
	 * Sum of finished pauses in milliseconds; a pause still in progress is only added by
	 * getPausedTime or by the next pause or resume.
	 */
	private long mPausedTime = 0;
	/**
	 * Start of the current pause in milliseconds, or 0 when not paused.
	 */
	private long mPauseStartTimeStamp = 0;
	public static final String STATISTIC_DATE = "date";
	public static final String STATISTIC_SOURCE = "source";
	public static final String STATISTIC_MEDIAID = "mediaid";
	public static final String STATISTIC_MEDIANAME = "name";
	public static final String STATISTIC_MEDIAURL = "mediaurl";
	public static final String STATISTIC_MEDIACI = "mediaci";
	public static final String STATISTIC_CATEGORY = "category";
	public static final String STATISTIC_CONTENT = "content";
	private static final String STATISTIC_PAUSCOUNT = "pausecount";
	private static final String STATISTIC_PAUSEDTIME = "pausedtime";
	public static final String STATISTIC_RESOLUTION = "resolution";
	public static final String STATISTIC_DURATION = "duration";
	public static final String STATISTIC_PLAYEDTIME = "playedTime";
	public static final String STATISTIC_PLAYINGTIME = "playingTime";
	public static final String STATISTIC_OFFLINE = "offline";
	public static final String STATISTIC_PLAYINFOS = "playinfos";
	public static final String STATISTIC_BUFFERTIMES = "bufferCount";
	public static final String STATISTIC_BUFFERTIME = "bufferTime";
	public static final String STATISTIC_ADDURATION = "adduration";
	public static final String STATISTIC_ADPLAYDURATION = "adplayduration";
	public static final String STATISTIC_DATEPLAYINFO = "dateplayinfo";
	public static final String STATISTIC_All = "statistic";
	private JSONObject mJsonRoot;
	private JSONArray mJsonArray;
	/**
	 * Ad length in seconds, taken from onAdsDuration when plausible or measured from wall time at
	 * ad end.
	 */
	private int mAdDuration = 0;
	private long mAdStartTime = 0;
	private long mAdEndTime = 0;
	/**
	 * Starts true and is overwritten by every onVideoPause; reported inverted as realVV and
	 * decides how ad play time is computed.
	 */
	private boolean mExitInAd = true;
	private String mFromApp;
	private static final String STATISTIC_FROM = "playfrom";
	/**
	 * Links reported at send time after addParams has rewritten their duration.
	 */
	private List<String> mTargetAdditions;
	/**
	 * Becomes true on the first non-ad onPrepared and then stays true; it gates target-addition
	 * reporting.
	 */
	private boolean mIsPlayPrepare;
	/**
	 * Content duration in milliseconds as passed to onDuration; reported in whole seconds.
	 */
	private long mDuration = 0;
	/**
	 * Time of each onPrepared call up to and including the first non-ad one; after that it stays
	 * fixed.
	 */
	private long mPlayPreTime = 0;

	private Context mContext;
	private BaseUri mUri;
	
	/**
	 * The session clock starts here, so time spent before preparation counts toward played time
	 * unless getRealPlayerTime removes it.
	 */
	public Statistics(Context context, BaseUri uri, String fromApp) {
		mContext = context;
		mUri = uri;
		mFromApp = fromApp;
		mJsonRoot = new JSONObject();
		mJsonArray = new JSONArray();
		resetStatistics();
	}
	
	public void setTargetAdditions(List<String> targetAdditions) {
		mTargetAdditions = targetAdditions;
	}
		
	/**
	 * A "ref" entry in the URI extras wins over the calling package; the result is mapped to an
	 * app label by getAppName.
	 */
	public static String getPlayFrom(Activity ac, BaseUri uri) {
		String fromApp = MiuiUtils.getCallingPackage(ac);
		Map<String, String> extra = uri.getExtra();
		if (extra.containsKey("ref")) {
			fromApp = extra.get("ref");
		}
		return getAppName(ac, fromApp);
	}
	
	/**
	 * Restarts the played-time clock and clears the stop stamp; pause totals and ad state are left
	 * as they are.
	 */
	public void resetStatistics() {
		mStartTimeStamp = System.currentTimeMillis();
		mStopTimeStamp = -1;
	}
	
	public void onPrepared(boolean isAd) {
		// Only the first ad preparation sets the ad start; onNotifyAdsStart, by contrast,
		// overwrites it every time.
		if (isAd && mAdStartTime == 0) {
			mAdStartTime = System.currentTimeMillis();
		}
		
		// Example: an ad prepares at 2 s and content at 20 s. The first call sets mPlayPreTime to
		// 2 s and leaves the flag false. The second moves it to 20 s and sets the flag, so any
		// later call leaves both alone.
		if (!mIsPlayPrepare) {
			mIsPlayPrepare = !isAd;
			mPlayPreTime = System.currentTimeMillis();
		}

		// Only content preparation sends the start-success record; ad preparation does not.
		if (!isAd) {
			recordPlayStatus2Server(mContext, mUri, true, -1, -1);
		}
	}

	public void onDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * Both orientations are reported with these defaults until the setters are called.
	 */
	private String mVideoOrientation = ORIENTATION_HORIZONTAL;
	private String mScreenOrientation = ORIENTATION_PORTRAIT;
	private static final String STATISTIC_TV_PLAYBACK = "tv_playback";
	private static final String STATISTIC_VIDEO_ORIENTATION = "videoOrientation";
	private static final String STATISTIC_SCREEN_ORIENTATION = "screenOrientation";
	private static final String STATISTIC_VIDEO_TYPE = "videotype";
	public static final String ORIENTATION_PORTRAIT = "portrait";
	public static final String ORIENTATION_FULL = "full";
	public static final String ORIENTATION_HORIZONTAL = "horizontal";
	public static final String ORIENTATION_VERTICAL = "vertion";
	private static final String STATISTIC_VV = "realVV";

	public void setVideoOrientation(String videoOrientation) {
		mVideoOrientation = videoOrientation;
	}

	public void setScreenOrientation(String screenOrientation) {
		mScreenOrientation = screenOrientation;
	}
	
	/**
	 * Builds the string map shared by every session event. An exception stops the filling and the
	 * partly filled map is still returned. Local URIs get media id "0", type "local" and no
	 * resolution entry.
	 */
	public HashMap<String, String> generateStatisticsMap() {
		HashMap<String, String> map = new HashMap<>();
		Date date = new Date(System.currentTimeMillis());
		DKTimeFormatter formatter = DKTimeFormatter.getInstance();
		try {
			//date
			String dateStr = formatter.longToDate(date.getTime());
			map.put(STATISTIC_DATE, dateStr);
			//fromApp
			map.put(STATISTIC_FROM, mFromApp);
			//uri
			if (mUri instanceof OnlineUri) {
				map.put(STATISTIC_MEDIAID, ((OnlineUri) mUri).getMediaId());
				map.put(STATISTIC_RESOLUTION, String.valueOf(((OnlineUri) mUri).getResolution()));
				map.put(STATISTIC_VIDEO_TYPE, toVideoTypeString(((OnlineUri) mUri).getVideoType()));
			} else {
				map.put(STATISTIC_MEDIAID, String.valueOf(0));
				map.put(STATISTIC_VIDEO_TYPE, "local");
			}
			//adduration
			map.put(STATISTIC_ADDURATION, String.valueOf(mAdDuration));
			//duration
			map.put(STATISTIC_DURATION, String.valueOf(toSecond(mDuration)));
			//playtime
			map.put(STATISTIC_PLAYEDTIME, String.valueOf(getPlayedTime()));
			//adplayduration
			int adPlayDuration = 0;
			// When the last pause was in an ad, ad play time is wall time from the ad start to its
			// end, or to now if it has not ended. Otherwise it is the ad's duration.
			if (mExitInAd && mAdStartTime > 0) {
				// An end stamp that is not after the start is treated as an ad that has not ended,
				// so the current time is used.
				long adEnd = mAdEndTime > mAdStartTime ? mAdEndTime : System.currentTimeMillis();
				adPlayDuration = (int) ((adEnd - mAdStartTime) / 1000);
			} else {
				adPlayDuration = mAdDuration;
			}
			// Values under 2 seconds count as no ad: an ad started 1 800 ms ago gives 1800/1000 =
			// 1, which is reported as 0.
			adPlayDuration = adPlayDuration < 2 ? 0 : adPlayDuration;
			map.put(STATISTIC_ADPLAYDURATION, String.valueOf(adPlayDuration));
			//vv
			map.put(STATISTIC_VV, Boolean.toString(!mExitInAd));
			//orientation
			map.put(STATISTIC_VIDEO_ORIENTATION, mVideoOrientation);
			map.put(STATISTIC_SCREEN_ORIENTATION, mScreenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * True only once content, not an ad, has been prepared.
	 */
	private boolean isNeedReport() {
		if (!mIsPlayPrepare) {
			return false;
		}
		
		return true;
	}

	/**
	 * Subtracts the delay before preparation and the banked pauses from played time, e.g. start 0,
	 * prepared at 5 000, stop at 65 000 and 10 000 paused give 50 000 ms. If preparation did not
	 * happen after the start it returns 0 without reading played time.
	 */
	public long getRealPlayerTime() {
		return (mPlayPreTime > mStartTimeStamp ? mPlayPreTime - mStartTimeStamp : 0) > 0 ?
				getPlayedTimeMillis() - (mPlayPreTime - mStartTimeStamp) - mPausedTime : 0;
	}

	/**
	 * Target additions are reported before the map is built; both read played time, and the first
	 * read freezes the stop stamp that later figures use.
	 */
	public void sendStatistics() {
		//更新播放目标信息
		sendStatisticWithTargetAddition();
		//信息上报
		HashMap<String, String> map = generateStatisticsMap();
		sendStatistic(map);
	}

	private void sendStatistic(HashMap<String, String> statistics) {
		try {
			// Source is the online source name, or "offline" when the online URI carries the
			// offline flag. A non-online URI is "offline" under the download folder, "url" when it
			// is a remote address, and otherwise "local".
			String source = "local";
			if (mUri instanceof OnlineUri) {
				OnlineUri mediaUri = (OnlineUri) mUri;
				source = mediaUri.getSource();
				if (mediaUri.getOfflineFlag()) {
					source = "offline";
				}
			} else {
				if (isOfflineVideo(mUri.getUri())) {
					source = "offline";
				} else if (AndroidUtils.isOnlineVideo(mUri.getUri())) {
					source = "url";
				}
			}
			// Also fixes the stop time stamp if it is not set yet
			getPlayedTime();
			// Paused seconds include a pause still in progress.
			long pauseTime = getPausedTime();
			// Wall time from start to stop including pauses, unlike getRealPlayerTime.
			long realPlayedTime = getPlayedTimeMillis();
			String category = source;
			// Any named online source collapses to category "online"; "local" and "offline" stay
			// as they are.
			if ((!"local".equals(category)) && (!"offline".equals(category))) {
				category = "online";
			}
			
			HashMap<String, Object> newMap = new HashMap<>();
			newMap.putAll(statistics);
			
			if (mUri instanceof OnlineUri) {
				// Type 4 is the one labelled "live" by toVideoTypeString; only those sessions
				// carry the tv_playback flag.
				if (((OnlineUri)mUri).getVideoType() == 4) {
					newMap.put(STATISTIC_TV_PLAYBACK, Boolean.toString(isTvPlayback()));
				}
			}
			// The event name is the source plus "_video", e.g. "local_video" or "offline_video".
			TrackerUtils.trackMiDev("v2_player", source + "_video", newMap);
			LogUtils.trackerLog(TAG, source + ", map: " + newMap);
			HashMap<String, Object> temp = new HashMap<>();
			temp.putAll(statistics);
			temp.put(STATISTIC_SOURCE, source);
			temp.put(STATISTIC_CATEGORY, category);
			// The same base map is sent again with source and category added, so every session
			// also lands in one combined event.
			TrackerUtils.trackMiDev("v2_player", "all_video", temp);
			if (mUri instanceof OnlineUri) {
				OnlineUri mediaUri = (OnlineUri) mUri;
				HashMap<String, Object> map = new HashMap<>();
				map.put(STATISTIC_SOURCE, source);
				map.put(STATISTIC_CATEGORY, category);
				map.put(STATISTIC_MEDIAID, mediaUri.getMediaId());
				map.put(STATISTIC_MEDIACI, mediaUri.getGroupMediaId());
				map.put(STATISTIC_MEDIANAME, mediaUri.getTitle());
				map.put(STATISTIC_VIDEO_TYPE, toVideoTypeString(mediaUri.getVideoType()));
				TrackerUtils.trackMiDev("v2_player", "online", map);
			}
			// Passes ad seconds, played milliseconds and paused seconds to the business play-close
			// record.
			recordPlayResult(mContext, mUri, mAdDuration, realPlayedTime, pauseTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotifyAdsStart() {
		mAdStartTime = System.currentTimeMillis();
	}

	@Override
	public void onNotifyAdsEnd() {
		mAdEndTime = System.currentTimeMillis();
		// A duration outside 1..180 s is replaced by measured wall time, e.g. start 10 000 and end
		// 25 400 give 15. Without a start stamp the value is kept.
		if (mAdDuration <= 0 || mAdDuration > 180) {
			if (mAdStartTime != 0) {
				mAdDuration = (int) (mAdEndTime - mAdStartTime) / 1000;
			}
		}
		LogUtils.trackerLog(TAG, "onNotifyAdsEnd() mAdDuration: " + mAdDuration);
	}
	
	@Override
	public void onAdsDuration(int duration) {
		// Keeps only the first reported value of 1..179 s and only when nothing has been set yet;
		// onNotifyAdsEnd may still replace it.
		if (mAdDuration == 0 && duration > 0 && duration < 180) {
			mAdDuration = duration;
		}
		LogUtils.trackerLog(TAG, "onAdsDuration() mAdDuration: " + mAdDuration);
	}

	public void bufferStart() {

	}

	public void bufferEnd() {

	}

	@Override
	public void onStartButtonClicked() {
		LogUtils.trackerLog(TAG, "onStartButtonClicked");
		onVideoResume();
	}

	@Override
	public void onPauseButtonClicked() {
		LogUtils.trackerLog(TAG, "onPauseButtonClicked");
		onVideoPause(false);
	}
	
	public void onVideoPause(boolean isInAd) {
		// A second pause without a resume first banks the elapsed pause time and restarts the
		// pause clock, so no interval is counted twice.
		if (mPauseStartTimeStamp > 0) {
			mPausedTime += System.currentTimeMillis() - mPauseStartTimeStamp;
		}
		mPauseStartTimeStamp = System.currentTimeMillis();
		// Each pause freezes played time at the current moment and records whether it happened
		// during an ad.
		mStopTimeStamp = System.currentTimeMillis();
		mExitInAd = isInAd;
	}
	
	public void onVideoResume() {
		// Without a pending pause nothing is banked and the stop stamp stays set; otherwise the
		// pause is banked and played time runs again.
		if (mPauseStartTimeStamp > 0) {
			mPausedTime += System.currentTimeMillis() - mPauseStartTimeStamp;
			mStopTimeStamp = -1;
		}
		mPauseStartTimeStamp = 0;
	}
	
	private static long toSecond(long milliSecond) {
		return milliSecond / 1000;
	}
	
	private long getPlayedTime() {
		return getPlayedTimeMillis() / 1000;
	}
	
	private long getPlayedTimeMillis() {
		// The first read while running freezes the stop stamp at the current time, and later reads
		// return the same value until a resume clears it.
		if (mStopTimeStamp <= 0) {
			mStopTimeStamp = System.currentTimeMillis();
		}
		
		long playedTime = 0;
		playedTime = mStopTimeStamp - mStartTimeStamp;
		// Negative results and results of 864 000 000 ms (10 days) or more become 0.
		playedTime = playedTime > 0 ? (playedTime < 864000000 ? playedTime : 0) : 0;
		return playedTime;
	}
	
	private long getPausedTime() {
		long latestPausedTime = 0;
		// Example: 8 000 ms banked plus a pause started 2 500 ms ago gives 10 seconds.
		if (mPauseStartTimeStamp > 0) {
			latestPausedTime = System.currentTimeMillis() - mPauseStartTimeStamp; 
		}
		return toSecond(mPausedTime + latestPausedTime);
	}

	private boolean isOfflineVideo(Uri uri) {
		try {
			// A null URI or path throws inside the try and counts as not offline.
			return uri.getPath().contains("MIUI/Video/files/");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses the online URI's SDK info as JSON and is true only when "is_live" is false. A missing
	 * key counts as live, and info that cannot be parsed gives false.
	 */
	private boolean isTvPlayback() {
		if (mUri != null && mUri instanceof OnlineUri) {
			String playInfo = ((OnlineUri) mUri).getSdkInfo();
			try {
				JSONObject object = new JSONObject(playInfo);
				return !object.optBoolean("is_live", true);
			} catch (Exception e) {

			}
		}
		return false;
	}

	/**
	 * Queues the play-close record on a network task. mStartTimeStamp and mStopTimeStamp are read
	 * when the task runs, not when it is queued. For online URIs it also raises a VIDEOCOMPLETE
	 * event carrying played whole seconds.
	 */
	public void recordPlayResult(final Context context, final BaseUri uri, final long adDuration, final long playedMillis, final long paused) {
		if (!XiaomiStatistics.initialed) {
			return;
		}
		AsyncTaskUtils.exeNetWorkTask(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayRecord videoPlayRecord = VideoPlayRecord.build("play.close");
					String cp = "local";
					if (uri instanceof OnlineUri) {
						cp = ((OnlineUri) uri).getSource();
						OnlineUri mediaUri = (OnlineUri) uri;
						videoPlayRecord.setVid(mediaUri.getGroupMediaId()).setiid(mediaUri.getMediaId()).setOffline(mediaUri.getOfflineFlag());
						videoPlayRecord.setTarget(mediaUri.getVideoTag());
						onPlayAction(EventAction.VIDEOCOMPLETE, mediaUri.getMediaId(), String.valueOf((int)(playedMillis / 1000)));
					}
					videoPlayRecord.setCp(cp);
					videoPlayRecord.setAdDuration(String.valueOf(adDuration));
					// Played is whole seconds, e.g. 65 999 ms gives 65, sent alongside the exact
					// milliseconds.
					videoPlayRecord.setPlayed(String.valueOf((int)(playedMillis / 1000)));
					videoPlayRecord.setPlayedMillis(String.valueOf(playedMillis));
					videoPlayRecord.setPaused(String.valueOf(paused));

					// Start and stop are formatted in the device's default time zone and locale.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String playedStartTime = formatter.format(new Date(mStartTimeStamp));
					String playedStopTime = formatter.format(new Date(mStopTimeStamp));
					videoPlayRecord.setPlayStartTimeStamp(playedStartTime);
					videoPlayRecord.setPlayStopTimeStamp(playedStopTime);
					videoPlayRecord.setPlayFrom(mFromApp);
					TrackerUtils.trackBusiness(videoPlayRecord.getParams());
					LogUtils.trackerLog(TAG, "recordPlayResult:  " + videoPlayRecord.toString());
				} catch (Exception e) {}
			}
		});
	}

	private void recordPlayStatus2Server(final Context context, final BaseUri uri, final boolean success, final int what, final int extra) {
		if (!XiaomiStatistics.initialed) {
			return;
		}
		AsyncTaskUtils.exeNetWorkTask(new Runnable() {
			@Override
			public void run() {
				try {
					// The action name decides whether what and extra are attached below.
					String action = success ? "play.start_succ" : "play.start_fail";
					VideoPlayRecord videoPlayRecord = VideoPlayRecord.build(action);
					String cp = "local";
					if (uri instanceof OnlineUri) {
						cp = ((OnlineUri) uri).getSource();
						OnlineUri mediaUri = (OnlineUri) uri;
						videoPlayRecord.setVid(mediaUri.getGroupMediaId()).setiid(mediaUri.getMediaId()).setOffline(mediaUri.getOfflineFlag())
						.setMediaId(mediaUri.getMediaId()).setPlayFrom(mFromApp);
						videoPlayRecord.setTarget(mediaUri.getVideoTag());
						// VIDEOSTART is raised only for online URIs and only on success, with data
						// "1".
						if (success) {
							onPlayAction(EventAction.VIDEOSTART, mediaUri.getMediaId(), "1");
						}
					}
					videoPlayRecord.setCp(cp);
					if (action == "play.start_fail") {//failed
						videoPlayRecord.setParams("what", String.valueOf(what));
						videoPlayRecord.setParams("extra", String.valueOf(extra));
					}
					TrackerUtils.trackBusiness(videoPlayRecord.getParams());
					LogUtils.trackerLog(TAG, "recordPlay2:  " + videoPlayRecord.toString());
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Wraps the action in an event with the media id as "entity" and a string payload as "data",
	 * and hands it to the event subject held by SingletonManager.
	 */
	private void onPlayAction(EventAction action, String id, String data) {
		EventEntity entity = new EventEntity(action);
		entity.setParams("entity", id);
		entity.setParams("data", data);
		SingletonManager.get(EventSubject.class).onAction(entity);
	}

	/**
	 * Sends a start-fail record with no URI; what and extra are passed through as the given
	 * strings.
	 */
	private static void recordOtherErr2Server(final Context context, final String cp, 
			final String vid, final String what, final String extra) {
		if (!XiaomiStatistics.initialed) {
			return;
		}
		AsyncTaskUtils.exeNetWorkTask(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayRecord videoPlayRecord = VideoPlayRecord.build("play.start_fail");
					videoPlayRecord.setCp(cp);
					videoPlayRecord.setVid(vid);
					videoPlayRecord.setParams("what", what);
					videoPlayRecord.setParams("extra", extra);
					TrackerUtils.trackBusiness(videoPlayRecord.getParams());
					LogUtils.trackerLog(TAG, "recordPlay2:  " + videoPlayRecord.toString());
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Reports one error twice: as a play_err tracker event and as a start-fail business record.
	 * Failures while building the id or message are swallowed, and the start-fail record is sent
	 * even if the tracker step threw.
	 */
	public void recordPlayError(final Context context, BaseUri uri, int what, int extra) {
		try {
			// Stays empty when the dialog helper throws.
			String msg = "";
			try {
				msg = OnErrorAlertDialog.getErrorMsg(context, uri.getUri(), what, extra);
			} catch (Exception e) {
			}
			if (uri instanceof OnlineUri) {
				OnlineUri mediaUri = (OnlineUri) uri;
				String cp = mediaUri.getSource();
				String vid = mediaUri.getMediaId();
				try {
					// Example: title "Clip" and id "42" give "(Clip)-42"; if reading the title
					// throws, the plain id is kept.
					vid = "(" + mediaUri.getTitle() + ")-" + vid;
				} catch (Exception e) {
				}
				recordPlayError(cp, vid, what, extra, msg);
			} else {
				// Kept when the extension lookup throws.
				String vid = "@null";
				String cp = "local";
				try {
					vid = Player.Utils.getExtensionNameFromUrl(uri.getUri().toString());
				} catch (Exception e) {
				}
				recordPlayError(cp, vid, what, extra, msg);
			}
		} catch (Exception e) {}
		recordPlayStatus2Server(context, uri, false, what, extra);
	}

	/**
	 * desc gets the codes appended, e.g. "Network error" with what 1 and extra -5 becomes "Network
	 * error(1,-5)".
	 */
	public static void recordPlayError(final String cp, final String vId, final int what, final int extra, final String desc) {
		if (!XiaomiStatistics.initialed) {
			return;
		}
		AsyncTaskUtils.exeNetWorkTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> staisticsInfo = new HashMap<>();
					staisticsInfo.put(STATISTIC_SOURCE, cp);
					staisticsInfo.put("vid", vId);
					staisticsInfo.put("what", String.valueOf(what));
					staisticsInfo.put("extra", String.valueOf(extra));
					staisticsInfo.put("desc", desc + "(" + what + "," + extra + ")");
					TrackerUtils.trackMiDev("v2_player", "play_err", staisticsInfo);
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * desc is sent as the event's description and reused as the start-fail record's "what"; that
	 * nested call queues a second network task.
	 */
	public static void recordApiServerError(final Context context, final String cp, final String vId,
	                                        final String desc, final String extra) {
		if (!XiaomiStatistics.initialed) {
			return;
		}
		AsyncTaskUtils.exeNetWorkTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> staisticsInfo = new HashMap<>();
					staisticsInfo.put("source", cp);
					staisticsInfo.put("vid", vId);
					staisticsInfo.put("desc", desc);
					TrackerUtils.trackMiDev("v2_player", "play_server_err", staisticsInfo);
					recordOtherErr2Server(context, cp, vId, desc, extra);
				} catch (Exception e) {}
			}
		});
	}

	public static void recordPluginError(final Context context, final BaseUri uri, final int what) {
		if (!XiaomiStatistics.initialed) {
			return;
		}
		AsyncTaskUtils.exeNetWorkTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> staisticsInfo = new HashMap<>();
					// For a null or local URI only "what" is reported. An online URI also adds its
					// source and sends a start-fail record keyed by the group media id.
					if (uri != null && uri instanceof OnlineUri) {
						String cp = ((OnlineUri)uri).getSource();
						String vId = ((OnlineUri)uri).getGroupMediaId();
						staisticsInfo.put("source", cp);
						recordOtherErr2Server(context, cp, vId, String.valueOf(what), "");
					}
					staisticsInfo.put("what", String.valueOf(what));
					TrackerUtils.trackMiDev("v2_player", "play_plugin_err", staisticsInfo);
				} catch (Exception e) {}
			}
		});
	}

	public static void recordOnlinePlaySession(Context context, BaseUri uri) {
		// Only online sessions touch the last online play time.
		if (uri instanceof OnlineUri) {
			Settings.touchLastOnlinePlayTime(context);
		}
	}

	/**
	 * Sends an access event with the activity class name, app version code and OS build fields.
	 */
	public static void recordUiAccessCalculateEvent(Activity ui) {
		HashMap<String, Object> params = new HashMap<>();
		String clazz = ui.getClass().getName();
		String miui = MiuiUtils.getMIUIVersion();
		String version = String.valueOf(AppUtils.getAppVersionCode(ui));
		String incremental = Build.VERSION.INCREMENTAL;
		String device = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		params.put("ui", clazz);
		params.put("miui", miui);
		params.put("version", version);
		params.put("version.incremental", incremental);
		params.put("version.release", release);
		params.put("device", device);
		TrackerUtils.trackMiDev("ui_access_dau", "dau", params);
	}

	private static String getAppName(Context context, String packageName){
		//Fall back to the calling process when no package is given
		if (TextUtils.isEmpty(packageName)) {
			try {
				ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
				if(appList != null) {  
					PackageManager pm = context.getPackageManager();
					int callingPid = Binder.getCallingPid();
					for(ActivityManager.RunningAppProcessInfo app : appList) {
						if(app.pid == callingPid) {
							pm.getApplicationLabel(pm.getApplicationInfo(app.processName, PackageManager.GET_META_DATA));
							packageName = app.processName;
						}
					}
				}
			} catch (Exception e) {}
		}
		//Resolve the application label
		if (context != null) {
			// If the label lookup throws, the name itself is returned, or "unknown" when it is
			// empty.
			PackageManager packageManager = context.getPackageManager();  
	        try {  
	            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(packageManager).toString();  
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }  
		}		
		return TextUtils.isEmpty(packageName) ? "unknown" : packageName;
	}

	public static void recordAdInfo(final String action, final Map<String, Object> info) {
		try {
			// The event name is "ad_" followed by the given action.
			TrackerUtils.trackMiDev("v2_ad", "ad_" + action, info);
			LogUtils.trackerLog(TAG + "_info", "map: " + info);
		} catch (Exception e) {}
	}

	public static void recordOfflineAdInfo(Context context, String cp) {
		try {
			HashMap<String, Object> info = new HashMap<>();
			info.put(STATISTIC_SOURCE, cp);
			String state = "no_net";
			// Mobile is checked before Wi-Fi, so mobile wins when both report connected; anything
			// else is "no_net".
			if (AndroidUtils.isMobileConnected(context)) {
				state = "mobile";
			} else if (AndroidUtils.isWifiConnected(context)) {
				state = "wifi";
			}
			info.put("net_state", state);
			TrackerUtils.trackMiDev("v2_player", "ad_net", info);
			LogUtils.trackerLog(TAG, "map: " + info);
		} catch (Exception e) {}
	}

	public static void recordOnlineControllerAction(String actionKey, String actionName, String data) {
		try {
			HashMap<String, Object> info = new HashMap<>();
			info.put(actionKey, actionName);
			// Example: key "action", name "seek", data "30" give {action=seek, seek=30}; null or
			// empty data drops the second entry.
			if (data != null && !data.isEmpty()) {
				info.put(actionName, data);
			}
			TrackerUtils.trackMiDev("v2_player", "online_controller", info);
			LogUtils.trackerLog(TAG, "map: " + info);
		} catch (Exception e) {}
	}

	// 统计相关
	private void sendStatisticWithTargetAddition() {
		// Nothing is reported until content has been prepared, so a session that ended before
		// content preparation sends no target additions.
		if (!isNeedReport()) {
			return;
		}

		if (EntityUtils.isNotEmpty(mTargetAdditions)) {
			List<String> additions = new ArrayList<>();
			for (int i = 0; i < mTargetAdditions.size(); i++) {
				String link = addParams(mTargetAdditions.get(i));
				// Rewritten links that come back empty are dropped.
				if (!TextUtils.isEmpty(link)) {
					additions.add(link);
				}
			}
			StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_VIDEO, null, additions);
		}
	}

	private String addParams(String deepLink) {
		String result;
		LinkEntity linkEntity = new LinkEntity(deepLink);
		// Only links whose host is contained in the literal "O2OTarget" are rewritten. Any other
		// link, or one without a "url" value or with no "rc_items", comes back unchanged.
		if ("O2OTarget".contains(linkEntity.getHost())) {
			String targetUrl = linkEntity.getLinkUri().getQueryParameter("url");
			if (TextUtils.isEmpty(targetUrl)) {
				return deepLink;
			}

			try {
				JSONObject o2oObject = new JSONObject(targetUrl);
				JSONArray itemsArray = o2oObject.optJSONArray("rc_items");
				if (itemsArray == null || itemsArray.length() == 0) {
					return deepLink;
				}
				if (itemsArray.get(0) instanceof JSONObject) {
					// The first item is removed and re-appended, so it ends up last in the array.
					JSONObject firstItem = (JSONObject)itemsArray.remove(0);
					JSONObject ext = firstItem.optJSONObject("ext");
					// ext.duration is taken as seconds; a missing ext gives a cap of 0.
					int duration = ext != null ? ext.optInt("duration") * 1000 : 0;
					// Example: ext duration 30 gives a cap of 30 000 × 1.5 = 45 000 ms. With 50
					// 000 ms of real play the item gets 45000.0, because Math.min of a long and a
					// double yields a double.
					firstItem.put("duration", Math.min(getRealPlayerTime(), duration * 1.5));
					itemsArray.put(firstItem);
				}
				// Keeps everything up to and including the first "url=", replaces that parameter's
				// value with the encoded re-serialised JSON and keeps any parameters after it.
				int urlStart = deepLink.indexOf("url=") + 4;
				// For "…?url=X&y=1" the tail "&y=1" is kept after the new value; with no '&' after
				// it, nothing follows.
				int urlEnd = deepLink.indexOf('&', urlStart);
				result = deepLink.substring(0, urlStart) + Uri.encode(o2oObject.toString())
						+ (urlEnd >= 0 ? deepLink.substring(urlEnd) : "");
				return result;
			} catch (JSONException e) {
				// A value that does not parse as JSON leaves the link unchanged.
				e.printStackTrace();
			}
		}
		return deepLink;
	}

	private static String toVideoTypeString(int videoType) {
		// Maps the numeric video type to its label; any other value is reported as "local".
		switch (videoType) {
			case 0: return "tv";
			case 1: return "movie";
			case 2: return "variety";
			case 3: return "mini";
			case 4: return "live";
			default: return "local";
		}
	}

}
