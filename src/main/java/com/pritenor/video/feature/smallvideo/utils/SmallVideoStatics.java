/*
 * Collects small-video analytics and sends them as PlayReport, FReport and CommentStatics events.
 * Playback events share a play id: reportPlayStart creates one, makes it the current play and
 * files it under the video id, and later pause, resume, complete, like and share reports look it
 * up by video id, falling back to the current play. A one-shot startup timer records start and end
 * times for five ordered steps and reports them together when the last step ends or end() is
 * called, then clears itself. Comment reports depend on the entity set by setSmallVideoEntity.
 */
package com.pritenor.video.feature.smallvideo.utils;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.feature.smallvideo.data.SmallVideoAuthorTrackEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.util.HashMap;
import java.util.Map;

public class SmallVideoStatics {

    private static final String TAG = "SmallVideoStatics";

    /**
     * Indices into sStepTime for the five startup stages, in order; startStep, endStep and end
     * need one of these values, because any other key finds no TimeInfo.
     */
    public static final int STEP_1 = 0;
    public static final int STEP_2 = 1;
    public static final int STEP_3 = 2;
    public static final int STEP_4 = 3;
    public static final int STEP_5 = 4;

    /**
     * Sentinels for a step that has not started or ended; startStep and endStep only write a time
     * while the field still holds its sentinel, so the first call for a step wins.
     */
    private static final int START_DEFAULT = 0;
    private static final int END_DEFAULT = -1;

    /**
     * Trigger type sent in author, share and not-interested reports: a long-press action sends
     * "2", anything else sends "1".
     */
    public static final String GET_LIKES_TYPE_FULL_SCREEN = "1";
    public static final String GET_LIKES_TYPE_CLICK = "2";

    /**
     * Maps a video id to the PlayInfo of its latest reportPlayStart; a new start replaces the
     * entry, and this class never removes one.
     */
    private static Map<String, PlayInfo> sPlayIdMap = new HashMap<>();
    /**
     * Play most recently started; before any reportPlayStart, events carry its empty id and a
     * first-play flag of true.
     */
    private static PlayInfo mCurrentPlayInfo = new PlayInfo("", true);
    /**
     * Time in milliseconds of the last reportRequestUrlStart; while it is still -1,
     * reportRequestUrlEnd sends a load time of 0.
     */
    private static long getUrlTime = -1;
    /**
     * Prompt type from the latest mobile-network show or toast report, reused by
     * reportMobileNetWorkContinue; it is -1 if neither has run.
     */
    private static int mobileNetWorkShowType = -1;
    /**
     * Per-step timings for the startup timer, filled once by the static block; end() clears it,
     * and an empty array makes startStep, endStep and end return at once, so the timer reports at
     * most once while the class stays loaded.
     */
    private static final SparseArray<TimeInfo> sStepTime = new SparseArray<>();
    /**
     * Whole-run timer, created only when STEP_1 starts; endStep and end do nothing while it is
     * null.
     */
    private static TimeInfo sTotalTime = null;
    /**
     * Last step passed to startStep; end() sends it as end_step and closes it when the run is
     * incomplete.
     */
    private static int sCurrentStep = -1;

    static {
        // Each name becomes a key in the steps JSON built by end().
        sStepTime.put(STEP_1, new TimeInfo("start_page"));
        sStepTime.put(STEP_2, new TimeInfo("get_video_list"));
        sStepTime.put(STEP_3, new TimeInfo("render_list"));
        sStepTime.put(STEP_4, new TimeInfo("get_play_url"));
        sStepTime.put(STEP_5, new TimeInfo("play_video"));
    }

    public static void reportRequestUrlStart(String videoId, int showType) {
        PlayReport.reportVideoRequestStart(videoId, null, String.valueOf(showType));
        // Kept for the matching reportRequestUrlEnd, which measures the load time from it.
        getUrlTime = System.currentTimeMillis();
    }

    public static void reportRequestUrlEnd(boolean result, int errorCode, int showType, String videoId) {
        // getUrlTime is not reset after use, so the time is measured from the most recent start;
        // for example, a start at 10000 and an end at 10350 send "350".
        long loadTime = 0;
        if (getUrlTime > 0) {
            loadTime = System.currentTimeMillis() - getUrlTime;
        }
        PlayReport.reportVideoRequestEnd(videoId, null, String.valueOf(showType), result, String.valueOf(loadTime),
                String.valueOf(errorCode));
    }

    public static void reportPlayStart(SmallVideoEntity videoEntity, boolean isFirst, boolean isSecondRoom) {
        // The play id is the device IMEI hash with the current millisecond time appended; the new
        // PlayInfo becomes current and replaces any earlier one for this video id.
        mCurrentPlayInfo = new PlayInfo(DeviceUtils.getImeiMd5(
                DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext())) + System
                .currentTimeMillis(), isFirst);
        sPlayIdMap.put(videoEntity.getVideoId(), mCurrentPlayInfo);
        // The module type separates second-room play from plain fullscreen play, and the last
        // argument becomes the flag field: "1" when SmallVideoConfig reports that the cache is
        // used, else "0".
        PlayReport.reportPlayStart(new SmallVideoPlayStart(
                "play_start", mCurrentPlayInfo.playID, videoEntity
                .getVideoId(), videoEntity.getTitle(), null, "5", isFirst, null, null, null,
                isSecondRoom ? PlayReport.ModuleType.XVIDEO_SECOND_FULLSCREEN.name() : PlayReport.ModuleType.XVIDEO_FULLSCREEN
                        .name(), videoEntity.getTarget(), SmallVideoConfig.isUseCache() ? "1" : "0"));
    }

    public static void reportPlayComplete(SmallVideoEntity videoEntity, boolean isSecondRoom,
                                          long bufferDuration, long bufferCount, int... termType) {
        // Uses the play id from this video's own start, or the current play if none was recorded
        // for it.
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        // The video duration is scaled by 1000 and truncated to a long, so 12.5 becomes 12500;
        // hasBuffer is true only for a positive bufferDuration, and the stored first-play flag is
        // what SmallVideoOnlinePlay sends as is_first_play.
        PlayReport.reportPlayEnd(new SmallVideoOnlinePlay(
                "online_play", playInfo.playID, videoEntity
                .getVideoId(), videoEntity.getTitle(), null, "5", null, null, null, false, 0, 0, 0, bufferDuration > 0, bufferDuration, (long) (videoEntity.getDuration() * 1000), bufferDuration, bufferCount, isSecondRoom ?
                PlayReport.ModuleType.XVIDEO_SECOND_FULLSCREEN.name() : PlayReport.ModuleType.XVIDEO_FULLSCREEN
                .name(), videoEntity.getTarget(), SmallVideoConfig.isUseCache() ? "1" : "0", playInfo.isFirst, termType));
    }

    public static void reportPlayPause(String reason, SmallVideoEntity videoEntity) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportStop(playInfo.playID, reason);
    }

    public static void reportPlayResume(SmallVideoEntity videoEntity) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportContinuePlay(playInfo.playID);
    }

    public static void reportSwitch(SmallVideoEntity videoEntity, int viewPage) {
        // Unlike most reports here, the play-next event carries no play id, only the video fields
        // and the page index as text.
        PlayReport.reportPlayNext(videoEntity.getVideoId(), videoEntity.getTitle(), null, String
                .valueOf(viewPage), videoEntity.getTarget());
    }

    public static void reportMobileNetWorkShow(SmallVideoEntity videoEntity, int type) {
        // Saved so that a later reportMobileNetWorkContinue sends the same type; the entity must
        // have a video description, because its size is read.
        mobileNetWorkShowType = type;
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportUseDataTrafficShow(playInfo.playID, String.valueOf(type), videoEntity.getVideoId(), null,
                String.valueOf(videoEntity.getVideoDescription().getSize()), videoEntity.getTarget());
    }

    public static void reportMobileNetWorkContinue(SmallVideoEntity videoEntity) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        // Sends the type saved by the latest show or toast report, or -1 if neither ran.
        PlayReport.reportUseDataTrafficClick(playInfo.playID, String.valueOf(mobileNetWorkShowType),
                videoEntity.getVideoId(), null, String.valueOf(videoEntity.getVideoDescription().getSize()),
                videoEntity.getTarget());

    }

    public static void reportMobileNetWorkToast(SmallVideoEntity videoEntity, int type) {
        mobileNetWorkShowType = type;
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportUseMobileDateShow(playInfo.playID, videoEntity.getVideoId(), String.valueOf(type),
                videoEntity.getTarget());
    }

    public static void reportEnterAuthor(SmallVideoEntity.UserInfo userInfo, boolean fromLongPress, int type) {
        // Takes the current play id directly instead of a lookup by video, so it belongs to
        // whichever play started last.
        PlayReport.reportEnterAuthor(mCurrentPlayInfo.playID,
                fromLongPress ? GET_LIKES_TYPE_CLICK : GET_LIKES_TYPE_FULL_SCREEN, userInfo.getUserId(), type);
    }

    public static void reportGetLike(SmallVideoEntity videoEntity, String type, boolean islike,
                                     boolean isNeedRefresh) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        // The author's user id is sent as null when the entity has no user info; the share,
        // comment and not-interested reports follow the same rule.
        PlayReport.reportGetLike(playInfo.playID, videoEntity.getVideoId(), type,
                videoEntity.getUserInfo() != null ? videoEntity.getUserInfo().getUserId() : null, islike,
                isNeedRefresh);
    }

    public static void reportShare(SmallVideoEntity videoEntity, boolean fromLongPress, int position) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportShare(playInfo.playID, videoEntity.getVideoId(),
                fromLongPress ? GET_LIKES_TYPE_CLICK : GET_LIKES_TYPE_FULL_SCREEN,
                videoEntity.getUserInfo() != null ? videoEntity.getUserInfo().getUserId() : null,
                String.valueOf(position));
    }

    public static void reportComment(SmallVideoEntity videoEntity) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportComment(playInfo.playID, videoEntity.getVideoId(),
                videoEntity.getUserInfo() != null ? videoEntity.getUserInfo().getUserId() : null);
    }

    public static void reportCardShow(SmallVideoAuthorTrackEntity authorTrackEntity) {
        // Card events take the video id, user id and position straight from the track entity and
        // carry no play id.
        PlayReport.reportCardShow(authorTrackEntity.getVideoId(), authorTrackEntity.getUserId(),
                String.valueOf(authorTrackEntity.getPosition()));
    }

    public static void reportCardClick(SmallVideoAuthorTrackEntity authorTrackEntity) {
        PlayReport.reportCardClick(authorTrackEntity.getVideoId(), authorTrackEntity.getUserId(),
                String.valueOf(authorTrackEntity.getPosition()));
    }

    public static void reportNoInterest(SmallVideoEntity videoEntity, boolean isLongPress) {
        PlayInfo playInfo = getPlayID(videoEntity.getVideoId());
        PlayReport.reportNoInterest(playInfo.playID, videoEntity.getVideoId(),
                isLongPress ? GET_LIKES_TYPE_CLICK : GET_LIKES_TYPE_FULL_SCREEN, videoEntity.getUserInfo() != null ?
                        videoEntity.getUserInfo().getUserId() : null);
    }

    /**
     * Play-speed event that adds the cache flag to the base fields; only end() builds it.
     */
    public static class SmallVideoPlaySpeed extends PlayReport.PlaySpeed {

        private String mFlag;

        SmallVideoPlaySpeed(String eventName, String playIdNew, Map<String, String> params, String flag) {
            super(eventName, playIdNew, params);
            mFlag = flag;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = super.getEntity();
            entity.append("flag", mFlag);
            return entity;
        }
    }

    /**
     * Online-play event tagged "smallvideo"; it adds the cache flag and sends the boolean passed
     * as loadSDkSuccess as is_first_play, "1" or "0".
     */
    public static class SmallVideoOnlinePlay extends PlayReport.OnlinePlay {

        private String mFlag;
        private boolean isFirstPlay;

        public SmallVideoOnlinePlay(String eventName, String playID, String videoId, String videoName,
                                    String sourceSite, String sourceType, String parameter1, String parameter2, String
                                            parameter3, boolean hasWait, long waitCount, long bufferCount, long
                                            loadTime,
                                    boolean hasBuffer, long bufferDuration, long duration, long position, long
                                            bufferTime, String moduleType, String target, String useCache, boolean loadSDkSuccess, int... value) {
            super(eventName, playID, videoId, videoName, sourceSite, sourceType, parameter1, parameter2, parameter3,
                    hasWait, waitCount, bufferCount, loadTime, hasBuffer, bufferDuration, duration, position,
                    bufferTime, moduleType, target, "smallvideo", value);
            mFlag = useCache;
            isFirstPlay = loadSDkSuccess;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = super.getEntity();
            entity.append("flag", mFlag).append("is_first_play", isFirstPlay ? "1" : "0");
            return entity;
        }

    }

    /**
     * Play-start event tagged "smallvideo" that adds the flag field to the base fields.
     */
    public static class SmallVideoPlayStart extends PlayReport.PlayStart {

        private String mFlag;

        public SmallVideoPlayStart(String eventName, String playID, String videoId, String videoName,
                                   String sourceSite, String sourceType, boolean hasEpisodeStart, String
                                           parameter1, String parameter2, String parameter3, String parameter4,
                                   String
                                           parameter5, String flag) {
            super(eventName, playID, videoId, videoName, sourceSite, sourceType, hasEpisodeStart, parameter1,
                    parameter2, parameter3, parameter4, parameter5, "smallvideo");
            mFlag = flag;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = super.getEntity();
            entity.append("flag", mFlag);
            return entity;
        }
    }

    /**
     * Event refresh_by_pull_down with an integer type and the main tab, which PageInfoUtils
     * supplies when getEntity builds it.
     */
    public static class SmallVideoPullDownRefresh extends BaseStatistics {

        public static final int TYPE1 = 1;
        public static final int TYPE2 = 2;
        public static final int TYPE3 = 3;
        public static final int TYPE4 = 4;

        private static final String PARAMS_KEY_TYPE = "type";
        @IStatistics(key = PARAMS_KEY_TYPE)
        private static final String EVENT_KEY_DOWN = "refresh_by_pull_down";
        private final int type;

        protected SmallVideoPullDownRefresh(int type) {
            this.type = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity();
            entity.setEventKey(EVENT_KEY_DOWN)
                    .append(PARAMS_KEY_TYPE, type + "")
                    .append("main_tab", PageInfoUtils.getTab());
            return entity;
        }
    }

    public static void reportPullDownRefresh(int type) {
        new SmallVideoPullDownRefresh(type).reportEvent();
    }

    /*************************点赞、评论统计*************************/

    private static int mCommentListDialogFlag;
    /**
     * Show time of the open comment list, used to work out its duration on dismiss.
     */
    private static long mCommentListDialogShowTime;
    /**
     * Entity that the comment reports describe; every comment, emoji and like report below is
     * dropped while it or its user info is null.
     */
    private static SmallVideoEntity mCurrEntity;

    public static void setSmallVideoEntity(SmallVideoEntity entity) {
        mCurrEntity = entity;
    }

    public static void reportCommentListPageStart() {
        // The comment list's page duration is opened and closed under the same key, each time with
        // the current time.
        FReport.reportPageDurationStart("xvideo_comment", System.currentTimeMillis());
    }

    public static void reportCommentListPageEnd() {
        FReport.reportPageDurationEnd("xvideo_comment", System.currentTimeMillis());
    }

    public static void reportAuthorPageStart() {
        // The author page keeps two durations, one under each key; reportAuthorPageEnd closes
        // both, in the same order.
        FReport.reportPageDurationStart("author_small_detail");
        FReport.reportPageDurationStart("xvideo_author", System.currentTimeMillis());
    }

    public static void reportAuthorPageEnd() {
        FReport.reportPageDurationEnd("author_small_detail");
        FReport.reportPageDurationEnd("xvideo_author", System.currentTimeMillis());
    }

    public static void reportCommentListDialogShow() {
        if (mCurrEntity != null && mCurrEntity.getUserInfo() != null) {
            // The counter works as a gate: a show only counts when no earlier show is still open,
            // so repeated shows before a dismiss send one event, and the counter stays between 0
            // and 1.
            if (mCommentListDialogFlag > 0) return;
            mCommentListDialogFlag++;

            mCommentListDialogShowTime = System.currentTimeMillis();

            // The last argument is 1 when the video has comments, else 0; the play id is the
            // current play, not a lookup by video.
            CommentStatics.CommentListShow event = new CommentStatics.CommentListShow(
                    mCurrentPlayInfo.playID,
                    mCurrEntity.getUserInfo().getUserId(),
                    mCurrEntity.getVideoId(),
                    mCurrEntity.getCommentCount() > 0 ? 1 : 0);
            event.reportEvent();
        }
    }

    public static void reportCommentListDialogDismiss(int dismissType) {
        if (mCurrEntity != null && mCurrEntity.getUserInfo() != null) {
            // A dismiss without an open show is ignored, which keeps the counter from going below
            // 0.
            if (mCommentListDialogFlag <= 0) return;
            mCommentListDialogFlag--;

            // Milliseconds since the matching show; for example, a show at 5000 and a dismiss at
            // 8200 give 3200.
            long duration = System.currentTimeMillis() - mCommentListDialogShowTime;
            CommentStatics.CommentListDismiss event = new CommentStatics.CommentListDismiss(
                    mCurrentPlayInfo.playID,
                    mCurrEntity.getUserInfo().getUserId(),
                    mCurrEntity.getVideoId(),
                    duration,
                    dismissType);
            event.reportEvent();
        }
    }

    /**
     * 发送评论
     */
    public static void reportCommentSend(int mode, int commentArea,
                                         int commentType, String ownerUserId, int sendMethod) {
        if (mCurrEntity != null && mCurrEntity.getUserInfo() != null) {
            // Sends the current play id and the entity's author and video, together with the
            // caller's mode, area, type, owner and send method.
            CommentStatics.CommentSend event = new CommentStatics.CommentSend(
                    mCurrentPlayInfo.playID,
                    mCurrEntity.getUserInfo().getUserId(),
                    mCurrEntity.getVideoId(),
                    mode, commentArea, commentType, ownerUserId, sendMethod);
            event.reportEvent();
        }
    }

    /**
     * 评论发布面板dismiss
     */
    public static void reportCommentSendViewDismiss(
            int mode, int commentArea, int commentType,
            String ownerUserId, int sendMethod) {
        if (mCurrEntity != null && mCurrEntity.getUserInfo() != null) {
            CommentStatics.CommentSendViewDismiss event = new CommentStatics.CommentSendViewDismiss(
                    mCurrentPlayInfo.playID,
                    mCurrEntity.getUserInfo().getUserId(),
                    mCurrEntity.getVideoId(),
                    mode,
                    commentArea,
                    commentType,
                    ownerUserId,
                    sendMethod);
            event.reportEvent();
        }
    }

    public static void reportEmojiShow(int mode, int commentType, String ownerUserId) {
        if (mCurrEntity != null && mCurrEntity.getUserInfo() != null) {
            CommentStatics.CommentEmojiShow event = new CommentStatics.CommentEmojiShow(
                    mCurrentPlayInfo.playID,
                    mCurrEntity.getUserInfo().getUserId(),
                    mCurrEntity.getVideoId(),
                    mode, commentType, ownerUserId);
            event.reportEvent();
        }
    }

    public static void reportCommentLike(int mode, String ownerUserId, int position) {
        if (mCurrEntity != null && mCurrEntity.getUserInfo() != null) {
            CommentStatics.CommentLike event = new CommentStatics.CommentLike(
                    mCurrentPlayInfo.playID,
                    mCurrEntity.getUserInfo().getUserId(),
                    mCurrEntity.getVideoId(),
                    mode, ownerUserId, position);
            event.reportEvent();
        }
    }

    /*************************点赞、评论统计*****************************/

    private static PlayInfo getPlayID(String videoId) {
        // Falls back to the current play when this video never had a start, so events still carry
        // an id, which is the empty one before any start.
        return sPlayIdMap.containsKey(videoId) ? sPlayIdMap.get(videoId) : mCurrentPlayInfo;
    }

    /**
     * Records only the first start of a step. Starting STEP_1 also creates the total timer, which
     * endStep and end require, so steps started before STEP_1 are never reported.
     */
    public static void startStep(int step) {
        if (sStepTime.size() == 0) {
            return;
        }
        if (sStepTime.get(step).mStartTime == START_DEFAULT) {
            if (step == STEP_1) {
                sTotalTime = new TimeInfo();
                sTotalTime.mStartTime = System.currentTimeMillis();
            }
            sStepTime.get(step).mStartTime = System.currentTimeMillis();
            sCurrentStep = step;
        }
    }

    /**
     * Records only the first end of a step. Ending STEP_5 also closes the total timer and reports
     * the whole run as complete and valid, which clears the steps.
     */
    public static void endStep(int step) {
        if (sStepTime.size() == 0) {
            return;
        }
        if (sTotalTime == null) {
            return;
        }
        if (sStepTime.get(step).mEndTime == END_DEFAULT) {
            sStepTime.get(step).mEndTime = System.currentTimeMillis();
            if (step == STEP_5) {
                sTotalTime.mEndTime = System.currentTimeMillis();
                end(true, true);
            }
        }
    }

    /**
     * Reports the run and then clears the steps. When isComplete is false, the last started step
     * and the total are first closed at the current time.
     */
    public static void end(boolean isComplete, boolean isValid) {
        if (sStepTime.size() == 0) {
            return;
        }
        if (sTotalTime == null) {
            return;
        }
        if (!isComplete) {
            sStepTime.get(sCurrentStep).mEndTime = System.currentTimeMillis();
            sTotalTime.mEndTime = System.currentTimeMillis();
        }
        HashMap<String, String> params = new HashMap();
        // Each duration is end minus start: a step that ran from 1000 to 1500 gives 500, a step
        // never started gives -1 from the sentinels, and a started step that never ended gives -1
        // minus its start.
        params.put("total_time", String.valueOf(sTotalTime.getTime()));
        // total_step is the size before clearing, which is 5 with the static setup; start_step is
        // always "0".
        params.put("total_step", String.valueOf(sStepTime.size()));
        params.put("start_step", String.valueOf(STEP_1));
        params.put("end_step", String.valueOf(sCurrentStep));
        params.put("start_time", String.valueOf(sTotalTime.mStartTime));
        params.put("is_complete", String.valueOf(isComplete));
        params.put("is_valid", String.valueOf(isValid));
        HashMap<String, String> childs = new HashMap();
        // Step durations go into a map keyed by step name and are sent as one JSON string under
        // steps.
        for (int i = STEP_1; i <= STEP_5; i++) {
            childs.put(sStepTime.get(i).mName, String.valueOf(sStepTime.get(i).getTime()));
        }
        params.put("steps", new Gson().toJson(childs));
        params.put("play_id", mCurrentPlayInfo.playID);

        SmallVideoPlaySpeed playSpeed = new SmallVideoPlaySpeed("xvideo_play_speed_info", mCurrentPlayInfo.playID,
                params, SmallVideoConfig.isUseCache() ? "1" : "0");
        PlayReport.reportPlaySpeed(playSpeed);

        // After clearing, the early returns above fire on every later call.
        sStepTime.clear();
    }

    /**
     * Start and end times of one step or of the whole run; only the total uses the no-argument
     * form, which has no name.
     */
    private static class TimeInfo {
        private long mStartTime = START_DEFAULT;
        private long mEndTime = END_DEFAULT;
        private String mName;

        public TimeInfo() {
        }

        public TimeInfo(String name) {
            mName = name;
        }

        private long getTime() {
            return mEndTime - mStartTime;
        }
    }

    /**
     * A play id plus the flag that the completion report sends as is_first_play.
     */
    static class PlayInfo {
        String playID;
        boolean isFirst;

        PlayInfo(String id, boolean isFirst) {
            this.playID = id;
            this.isFirst = isFirst;
        }
    }
}
