/*
 * Times the stages of opening and starting a video, from launching the screen through preparing
 * the media source, and logs a per-stage and total breakdown. Callers mark each numbered step with
 * startStep and endStep on one shared static PlaySpeedInfo record, which startStep creates and end
 * clears. Ending the last step, or calling end directly, stamps the total, builds a key/value
 * summary and writes it to the debug log. A record is logged only if it began at one of the
 * accepted start steps and its total lies between 0 and 20 seconds.
 */
package com.pritenor.videoplayer;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.pritenor.video.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 该辅助类用于记录各个阶段的耗时，并输出到日志。
 */
public class PlaySpeedUtil {
    private static final String TAG = PlaySpeedUtil.class.getSimpleName();

    /**
     * Gates every log call; when false, the summaries are still built but never written.
     */
    private static boolean isPrintLog = true;

    /**
     * Step constants double as list indexes into PlaySpeedInfo.mSteps, so they must stay
     * contiguous from 0 to LAST_STEP.
     */
    public static final int STEP_1 = 0;
    private static final String STEP_1_START_ACTIVITY = "start_activity ";

    public static final int STEP_2 = 1;
    private static final String STEP_2_GET_DETAIL = "get_meta";

    public static final int STEP_3 = 2;
    private static final String STEP_3_RENDER_DETAIL = "set_meta";

    public static final int STEP_4 = 3;
    private static final String STEP_4_GET_PLAY_url = "play";

    public static final int STEP_5 = 4;
    private static final String STEP_5_PREPARE_PLUGIN = "prepare_plugin";

    public static final int STEP_6 = 5;
    private static final String STEP_6_CREATE_VIDEO_VIEW = "create_videoView";

    public static final int STEP_7 = 6;
    private static final String STEP_7_PREPARE_XM_ADS = "prepare_xiaomi_ads";

    public static final int STEP_8 = 7;
    private static final String STEP_8_PLAY_XM_ADS = "play_xiaomi_ads";

    public static final int STEP_9 = 8;
    private static final String STEP_9_PREPARE_SOURCE = "prepare_source";

    /**
     * Sentinel meaning no step has been started yet; reportData uses this to reject a record that
     * never hit a start step.
     */
    private static final int END_DEFAULT = -1;
    private static final int START_DEFAULT = 0;
    private static final int LAST_STEP = STEP_9;

    /**
     * Largest gap, in milliseconds, allowed between the total time and the sum of the step times
     * for a record to be marked valid.
     */
    private static final long MAX_OFFSET = 500;

    private static final SparseArray<String> sStepName = new SparseArray<String>();
    private static final Set<Integer> sStartSteps = new HashSet<>();

    static {
        sStepName.put(STEP_1, STEP_1_START_ACTIVITY);
        sStepName.put(STEP_2, STEP_2_GET_DETAIL);
        sStepName.put(STEP_3, STEP_3_RENDER_DETAIL);
        sStepName.put(STEP_4, STEP_4_GET_PLAY_url);
        sStepName.put(STEP_5, STEP_5_PREPARE_PLUGIN);
        sStepName.put(STEP_6, STEP_6_CREATE_VIDEO_VIEW);
        sStepName.put(STEP_7, STEP_7_PREPARE_XM_ADS);
        sStepName.put(STEP_8, STEP_8_PLAY_XM_ADS);
        sStepName.put(STEP_9, STEP_9_PREPARE_SOURCE);

        // Only records that begin at one of these steps are reported.
        sStartSteps.add(STEP_1);
        sStartSteps.add(STEP_4);
        sStartSteps.add(STEP_2);
    }

    public static final String MEDIA_ID = "media_id";
    public static final String IS_VALID = "is_valid";
    public static final String END_STEP = "end_step";
    public static final String IS_COMPLETE = "isComplete";
    public static final String TOTAL_TIME = "total_time";
    public static final String TOTAL_STEP = "total_step";
    public static final String START_STEP = "start_step";
    public static final String STEPS = "steps";
    public static final String PLUGIN_NAME = "plugin";
    public static final String PLUGIN_VERSION = "plugin_ver";
    public static final String START_TIME = "startTime";

    /**
     * Timing state for one playback attempt: one TimeInfo per step plus an overall span that
     * starts at the first accepted start step.
     */
    static class PlaySpeedInfo {
        private final String TAG = "*******";
        private List<TimeInfo> mSteps = new ArrayList<>();
        private TimeInfo mTotalTime = new TimeInfo();
        private String mPluginVersion;
        private String mPluginName;
        private String mPluginID;
        private String mMediaId;
        private int mCurrentStep = END_DEFAULT;
        private int mStartStep = END_DEFAULT;

        /**
         * Fills one slot per step so mSteps.get(step) never goes out of range for steps 0 to
         * LAST_STEP.
         */
        private PlaySpeedInfo() {
            for (int i = 0; i <= LAST_STEP; i++) {
                mSteps.add(new TimeInfo());
            }
        }

        /**
         * The total clock starts only once, at the first step found in sStartSteps; for example,
         * starting step 2 (STEP_3) first leaves it unstarted, and a later STEP_4 starts it.
         */
        private void startStep(int step) {
            mCurrentStep = step;
            if (mStartStep == END_DEFAULT && sStartSteps.contains(step)) {
                mStartStep = step;
                mTotalTime = new TimeInfo();
                mTotalTime.mStartTime = System.currentTimeMillis();
            }
            mSteps.get(step).mStartTime = System.currentTimeMillis();
        }

        private long endStep(int step) {
            mSteps.get(step).mEndTime = System.currentTimeMillis();
            return mSteps.get(step).getTime();
        }

        private void setPlugin(String name, String version, String pluginID) {
            this.mPluginName = name;
            this.mPluginVersion = version;
            this.mPluginID = pluginID;
        }

        /**
         * A non-final end closes whatever step is still open at the same instant as the total, so
         * an interrupted attempt still has a duration for its current step.
         */
        private void endAll(boolean isFinal) {
            long currentTime = System.currentTimeMillis();
            mTotalTime.mEndTime = currentTime;
            if(!isFinal) {
                mSteps.get(mCurrentStep).mEndTime = currentTime;
            }
        }

        long getTotalTime() {
            return mTotalTime.getTime();
        }
    }


    /**
     * Single shared record; each start of STEP_1 throws the previous one away without logging it.
     */
    private static PlaySpeedInfo sInfo;

    /**
     * A method of start step, 0-START_ACTIVITY, 1-GET_DETAIL, 2-RENDER_DETAIL, 3-GET_PLAY_URL,
     * 4-PREPARE_PLUGIN, 5-CREATE_VIDEO_VIEW, 6-PREPARE_XM_ADS, 7-PLAY_XM_ADS, 8-PREPARE_SOURCE.
     * Which is different from end step.
     *
     * @param step the step whose application is trying to mark.
     */
    public static void startStep(int step) {
        // Define a new PlaySpeedInfo object when none exists or the step equals to START_ACTIVITY.
        if (sInfo == null || step == STEP_1) {
            sInfo = new PlaySpeedInfo();
        }
        sInfo.startStep(step);
        // Steps are logged 1-based, so STEP_1 prints as step 1.
        log("Start step " + (step + 1) + " " + sStepName.get(step) + ": " + System.currentTimeMillis());
    }

    /**
     * Judge current plugin whether have Ad step.
     *
     * @return true if the current plugin plays its own ads.
     */
    public static boolean isPluginAds() {
        if (sInfo == null) {
            return false;
        }
        // Matches the plugin ID from SetPluginInfo, not the plugin name.
        return sAdInPlugin.contains(sInfo.mPluginID);
    }

    /**
     * A method of end step, 0-START_ACTIVITY, 1-GET_DETAIL, 2-RENDER_DETAIL, 3-GET_PLAY_URL,
     * 4-PREPARE_PLUGIN, 5-CREATE_VIDEO_VIEW, 6-PREPARE_XM_ADS, 7-PLAY_XM_ADS, 8-PREPARE_SOURCE.
     * Which is different from start step.
     *
     * @param step the step whose application is trying to mark.
     */
    public static void endStep(int step) {
        if (sInfo == null) {
            return;
        }
        // Only the step most recently started can be ended; any other endStep call just logs the
        // mismatch and is dropped.
        if (step != sInfo.mCurrentStep) {
            log("step == " + sInfo.mCurrentStep + "___" + step);
            return;
        }
        long time = sInfo.endStep(step);
        log("End step " + (step + 1) + " " + sStepName.get(step) + ": " + time);
        // Finishing the last step counts as a complete run, so the summary is logged and the
        // record cleared.
        if (step == LAST_STEP) {
            end(true);
        }
    }

    /**
     * Records a step as taking about 0 ms, keeping it open and then closed, so it still counts
     * toward the sum of step times.
     */
    public static void skipStep(int step) {
        if (sInfo == null) {
            return;
        }
        startStep(step);
        endStep(step);
    }

    /**
     * Both setters write into sInfo directly, so they must follow a startStep call that created
     * it.
     */
    public static void play(String mediaId) {
        sInfo.mMediaId = mediaId;
    }

    public static void SetPluginInfo(String name, String version, String pluginID) {
        sInfo.setPlugin(name, version, pluginID);
    }

    private static final Set<String> sAdInPlugin = new HashSet<>();

    static {
        sAdInPlugin.add("iqiyi");
    }

    private static void reportData(boolean isFinal) {
        if (filterInfo()) {
            log("filter the data .");
            return;
        }
        // A total above 20000 ms or below zero is discarded as an implausible measurement.
        if (sInfo.getTotalTime() < 0 || sInfo.getTotalTime() > 20 * 1000) {
            log("filter the data .");
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put(START_TIME, String.valueOf(sInfo.mTotalTime.mStartTime));
        data.put(PLUGIN_NAME, sInfo.mPluginName);
        data.put(PLUGIN_VERSION, sInfo.mPluginVersion);

        Map<String, String> singleSteps = new HashMap<>();
        long stepTotalTime = 0;
        // Steps never started keep the TimeInfo defaults and contribute -1 each, while a started
        // but unended step gives a large negative value.
        for (int i = 0; i < sInfo.mSteps.size(); i++) {
            singleSteps.put(sStepName.get(i), String.valueOf(sInfo.mSteps.get(i).getTime()));
            stepTotalTime += sInfo.mSteps.get(i).getTime();
        }
        // The per-step map is stored as one JSON string under STEPS, keyed by step name.
        data.put(STEPS, new Gson().toJson(singleSteps));
        data.put(END_STEP, String.valueOf(sInfo.mCurrentStep));
        data.put(IS_COMPLETE, String.valueOf(isFinal));
        data.put(TOTAL_TIME, String.valueOf(sInfo.getTotalTime()));
        data.put(TOTAL_STEP, String.valueOf(singleSteps.size()));
        data.put(START_STEP, String.valueOf(sInfo.mStartStep));
        // For example, a total of 3000 ms with steps summing to 2700 ms gives an offset of 300,
        // which is valid; 600 or a negative offset would not be.
        long offset = sInfo.getTotalTime() - stepTotalTime;
        boolean isValid = offset >= 0 && offset < MAX_OFFSET;
        data.put(IS_VALID, String.valueOf(isValid));
        data.put(MEDIA_ID, sInfo.mMediaId);
        log(data.toString());
        log("totaltime : " + stepTotalTime);
        log("offset : " + offset);
    }

    private static boolean filterInfo() {
        if (sInfo == null) {
            return true;
        }
        // Rejects records whose mStartStep is still END_DEFAULT, meaning no accepted start step
        // was ever begun.
        return !sStartSteps.contains(sInfo.mStartStep);
    }

    private static class TimeInfo {
        private long mStartTime = 0;
        /**
         * Starting at -1 makes an unfinished span read as negative rather than zero.
         */
        private long mEndTime = -1;

        private long getTime() {
            return mEndTime - mStartTime;
        }
    }

    /**
     * sInfo is cleared even when reportData throws, so the next startStep always begins a fresh
     * record.
     */
    public static void end(boolean isFinal) {
        if (sInfo != null) {
            sInfo.endAll(isFinal);
            try {
                reportData(isFinal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sInfo = null;
        }
    }

    private static void log(String msg) {
        if (isPrintLog) {
            LogUtils.d(TAG, msg);
        }
    }
}
