/*
 * Reports ad lifecycle events such as views, clicks, closes, video progress, downloads, installs
 * and launches to several tracking channels through TrackerUtils. The public log methods map each
 * case to an event name and lead into one logToAnalytics overload. That overload, inside a network
 * task, builds an AnalyticsLogEntity from the target link and its addition links to find monitor
 * URLs, payload, tag id and position. Events with a payload, except the four download, install and
 * launch ones, go through trackAdLog plus per-position stat reports; the rest go through
 * trackAdEvent. Events that get this far are also reported under installed_app, keyed by package.
 */
package com.pritenor.video.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiStringUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告埋点工具类
 */
public class AdStatisticsUtil {

    private static final String TAG = "AdStatisticsUtil";

    /**
     * Created once by getInstance. Later calls return this instance and ignore their context
     * argument.
     */
    private static AdStatisticsUtil mInstance;
    private Context mContext;

    private AdStatisticsUtil(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static AdStatisticsUtil getInstance(Context context) {
        // Double-checked creation. The outer check skips the lock once the instance exists; the
        // inner check stops two threads that both passed the outer one from each building an
        // instance.
        if (mInstance == null) {
            synchronized (AdStatisticsUtil.class) {
                if (mInstance == null) {
                    mInstance = new AdStatisticsUtil(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 广告可见
     *
     * @param target
     */
    public void logAdView(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("VIEW", target, targetAddition);
    }

    /**
     * 广告被点击
     *
     * @param target
     */
    public void logAdClick(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("CLICK", target, targetAddition);
    }

    /**
     * 广告点击（带时间点）
     *
     * @param target
     */
    public void logAdClick(int secondsPos, LinkEntity target, List<LinkEntity> targetAddition) {
        // secondsPos becomes the log time. On the payload path it adds an elapsed value, and when
        // above zero it also adds showed_time.
        logToAnalytics("CLICK", secondsPos, target, targetAddition);
    }

    /**
     * 广告被关闭
     *
     * @param target
     */
    public void logAdClose(int secondsPos, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("CLOSE", secondsPos, target, targetAddition);
    }

    /**
     * 广告完成
     *
     * @param target
     */
    public void logAdFinish(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("FINISH", target, targetAddition);
    }

    /*中插广告统计*/

    /**
     * 中插广告可见
     */
    public void logAdView_Middle(boolean isLandscape, LinkEntity target, List<LinkEntity> targetAddition) {
        // Orientation only picks the name prefix; for example, a landscape view is sent as
        // LANDSCAPE_VIEW.
        logToAnalytics(isLandscape ? "LANDSCAPE_VIEW" : "PORTRAIT_VIEW", target, targetAddition);
    }

    /**
     * 中插广告被点击
     *
     * @param target
     */
    public void logAdClick_Middle(boolean isLandscape, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics(isLandscape ? "LANDSCAPE_CLICK" : "PORTRAIT_CLICK", target, targetAddition);
    }

    /**
     * 中插广告被关闭
     *
     * @param target
     */
    public void logAdClose_Middle(boolean isLandscape, LinkEntity target, List<LinkEntity> targetAddition) {
        // Passes -1 as the time, so this close carries no elapsed or showed_time value.
        logToAnalytics(isLandscape ? "LANDSCAPE_CLOSE" : "PORTRAIT_CLOSE", -1, target, targetAddition);
    }

    /**
     * 中插广告完成
     *
     * @param target
     */
    public void logAdFinish_Middle(boolean isLandscape, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics(isLandscape ? "LANDSCAPE_FINISH" : "PORTRAIT_FINISH", target, targetAddition);
    }

    public void logAd_Middle(String event, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics(event, target, targetAddition);
    }

    /**
     * 统计launch结果
     *
     * @param event
     * @param target
     * @param targetAddition
     */
    public void logLinkLaunchResult(String event, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics(event, target, targetAddition);
    }

    /**
     * 应用内事件上报到AD统计平台
     *
     * @param event
     * @param target
     * @param targetAddition
     */
    public void logAPPEventToPlatForm(String event, LinkEntity target, List<LinkEntity> targetAddition) {
        // Built on the caller's thread with no time, so mTime stays 0. Only the tag id and
        // position from it are used here.
        AnalyticsLogEntity logEntity = new AnalyticsLogEntity(event, target, targetAddition);
        // If there is no LogEMC entry, tag_id stays empty and the key is just app_.
        String app_tag_id = "app_" + logEntity.getTag_id();
        logToStatPlatform(app_tag_id, event, logEntity.getPosition());
    }

    /**
     * 上报全屏广告点击
     *
     * @param secondsPos
     * @param target
     * @param targetAddition
     */
    public void logPlayerAdInNewSession(int secondsPos, LinkEntity target, List<LinkEntity> targetAddition) {
        // Logged like a CLICK but with fullad as the button, which adds btn to both the payload
        // report and the per-position report.
        logToAnalytics("CLICK", "fullad", secondsPos, target, targetAddition);
    }

    public void logAdVideoStart(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("VIDEO_START", target, targetAddition);
    }

    public void logAdVideoTimer(int secondsPos, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("VIDEO_TIMER", secondsPos, target, targetAddition);
    }

    public void logAdVideoSkip(int secondsPos, LinkEntity target, List<LinkEntity> targetAddition) {
        // A skipped ad video is reported under the same CLOSE name as an ordinary close, with
        // secondsPos as its time.
        logToAnalytics("CLOSE", secondsPos, target, targetAddition);
    }

    public void logAdVideoFinished(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("VIDEO_FINISH", target, targetAddition);
    }

    public void logAppDownloadStart(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_START_DOWNLOAD", target, targetAddition);
    }

    /**
     * 此处会上报取消下载事件，需要特殊上报一次埋点event=CANCEL_DOWNLOADING_MODEL给AD平台
     *
     * @param target
     * @param targetAddition
     */
    public void logAppDownloadCancel(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_DOWNLOAD_CANCEL", target, targetAddition);
        // Besides the usual analytics event, the cancel goes straight to the stat platform as
        // CANCEL_DOWNLOADING_MODEL under app_ plus the tag id.
        logAPPEventToPlatForm("CANCEL_DOWNLOADING_MODEL", target, targetAddition);
    }

    public void logAppDownloadPause(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_DOWNLOAD_PAUSE", target, targetAddition);
    }

    public void logAppDownloadResume(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_DOWNLOAD_RESUME", target, targetAddition);
    }

    public void logAppDownloadSuccess(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_DOWNLOAD_SUCCESS", target, targetAddition);
    }

    public void logAppInstallStart(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_INSTALL_START", target, targetAddition);
    }

    public void logAppInstallSuccess(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_INSTALL_SUCCESS", target, targetAddition);
    }

    public void logAppFirstLaunchDeepLinkSuccess(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_FIRST_LAUNCH_DEEPLINK_SUCCESS", target, targetAddition);
    }

    public void logAppFirstLaunchDefaultSuccess(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_FIRST_LAUNCH_DEFAULT_SUCCESS", target, targetAddition);
    }

    public void logAppFirstLaunchDefaultFail(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_FIRST_LAUNCH_DEFAULT_FAIL", target, targetAddition);
    }

    public void logAppNotFirstLaunchDeepLinkSuccess(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_OTHER_LAUNCH_DEEPLINK_SUCCESS", target, targetAddition);
    }

    public void logAppNotFirstLaunchDefaultSuccess(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_OTHER_LAUNCH_DEFAULT_SUCCESS", target, targetAddition);
    }

    public void logAppNotFirstLaunchDefaultFail(LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics("APP_OTHER_LAUNCH_DEFAULT_FAIL", target, targetAddition);
    }

    public void logAppLaunchFail(String packageName, LinkEntity target) {

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        if (target != null) {
            // Position is added only when the target has a non-empty one, while package is put
            // even when it is null.
            String position = target.getParams("position");
            if (!TextUtils.isEmpty(position)) {
                paramsMap.put("position", position);
            }
        }
        paramsMap.put("package", packageName);
        TrackerUtils.trackMiDev("v2_ad", "launch_fail", paramsMap);
    }

    /**
     * 上报广告事件
     *
     * @param event
     * @param targetAddition
     */
    private void logToAnalytics(String event, LinkEntity target, List<LinkEntity> targetAddition) {
        // A time of -1 means no elapsed value is attached later.
        logToAnalytics(event, null, -1, target, targetAddition);
    }

    private void logToAnalytics(String event, int secondsPos, LinkEntity target, List<LinkEntity> targetAddition) {
        logToAnalytics(event, null, secondsPos, target, targetAddition);
    }

    /**
     * @param event          广告埋点名称
     * @param tapBtn         点击按钮
     * @param logTime        上报时间点
     * @param target
     * @param targetAddition
     */
    private void logToAnalytics(final String event, final String tapBtn, final int logTime,
                                final LinkEntity target, final List<LinkEntity> targetAddition) {
        // These four events skip the payload path even when a payload exists, so they only reach
        // trackAdEvent and installed_app.
        logToAnalytics(event, tapBtn, logTime, target, targetAddition,
                event.equals("APP_START_DOWNLOAD")
                        || event.equals("APP_DOWNLOAD_SUCCESS")
                        || event.equals("APP_INSTALL_SUCCESS")
                        || event.equals("APP_LAUNCH_SUCCESS"));
    }

    /**
     * 在后台线程上报广告事件
     *
     * @param event
     * @param tapBtn    按钮点击事件
     * @param logTime
     * @param target
     * @param targetAddition
     * @param skipGaEvent    是否忽略payload上报
     */
    private void logToAnalytics(final String event, final String tapBtn, final int logTime,
                                final LinkEntity target, final List<LinkEntity> targetAddition, final boolean skipGaEvent) {
        // Everything below runs inside the task given to AsyncTaskUtils.exeNetWorkTask, so this
        // method returns before anything is reported, and an exception inside is only printed.
        AsyncTaskUtils.exeNetWorkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String newEvent = event;
                    // Only the first ext_addition entry counts. Its host replaces CLICK for URL
                    // matching, the action name and every report, but the VIEW check further down
                    // still reads the original event.
                    if (event.equals("CLICK") && targetAddition != null) {
                        // 点击事件若带有ext_addition扩展，则以其host作为事件名
                        for (LinkEntity entry : targetAddition) {
                            if ("ext_addition".equals(entry.getScheme())) {
                                newEvent = entry.getHost();
                                break;
                            }
                        }
                    }

                    // newEvent drives URL matching, so a renamed click matches LogHttp entries by
                    // its new name.
                    final AnalyticsLogEntity logEntity = new AnalyticsLogEntity(logTime, newEvent, target, targetAddition);
                    // The action and its _action_ field use the lower-case name; for example,
                    // VIDEO_START becomes video_start.
                    final String eventAction = newEvent.toLowerCase();
                    AdAction action = Actions.newAdAction(eventAction);

                    final Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("_action_", eventAction);
                    eventMap.put("_category_", "ad");

                    // Matched URLs are given to the action as a list and also joined with | into
                    // _ad_monitor_ for the map.
                    if (logEntity.getUrls().size() > 0) {
                        action.addAdMonitor(logEntity.getUrls());
                        String monitor = getAdMonitor(logEntity.getUrls());
                        if (!TextUtils.isEmpty(monitor)) {
                            eventMap.put("_ad_monitor_", monitor);
                        }
                    }

                    // Only events with a LogEMC payload that are not in the skip set take the full
                    // path. Any other event goes to trackAdEvent with just action, category and
                    // any monitor.
                    if (!TextUtils.isEmpty(logEntity.getPayload()) && !skipGaEvent) {
                        action.addParam("v", "sdk_1.0")
                                .addParam("e", newEvent)
                                .addParam("t", System.currentTimeMillis());
                        action.addParam("ex", logEntity.getPayload());
                        eventMap.put("v", "sdk_1.0");
                        eventMap.put("e", newEvent);
                        eventMap.put("t", System.currentTimeMillis());
                        eventMap.put("ex", logEntity.getPayload());

                        if (!TextUtils.isEmpty(tapBtn)) {
                            action.addParam("btn", tapBtn);
                            eventMap.put("btn", tapBtn);
                        }
                        // A time of 0 passes here, yet showed_time in the stat report needs a time
                        // above 0.
                        if (logTime >= 0) {
                            // For VIDEO_TIMER, the action gets elapsed only at a time listed in
                            // the LogEMC video_timer value, while eventMap always gets it. For
                            // example, with 5 and 15 listed, time 10 goes only into eventMap.
                            if (newEvent.toUpperCase().equals("VIDEO_TIMER")) {
                                if (logEntity.getLogTimeList().contains(logTime)) {
                                    action.addParam("elapsed", logTime);
                                }
                                eventMap.put("elapsed", logTime);
                            } else {
                                action.addParam("elapsed", logTime);
                                eventMap.put("elapsed", logTime);
                            }
                        }
                        TrackerUtils.trackAdLog(newEvent.toLowerCase(), action, eventMap);

                        // Checks the original event, so a VIEW still records the view step in the
                        // business log even if the event was renamed.
                        if (event.equals("VIEW")) {
                            logAdView2Business(logEntity.getTag_id());
                        }

                        // Sent under both pos_ plus the tag id and pos_total.
                        logToStatPlatform(logEntity.getTag_id(), newEvent, tapBtn, logTime, logEntity.getPosition());
                    } else {
                        TrackerUtils.trackAdEvent(newEvent.toLowerCase(), action, eventMap);
                    }

                    // 自动启动的Linker取启动包名，否则取package_name
                    String packageName = "";
                    // An auto-launching Linker reports its launch package, any other target its
                    // package_name. The target must not be null; a null target ends the task in
                    // the catch below with no installed_app report.
                    if ("Linker".equalsIgnoreCase(target.getHost()) && "1".equals(target.getParams("auto_launch"))) {
                        packageName = target.getParams("launch_package_name");
                    } else {
                        packageName = target.getParams("package_name");
                    }
                    logEventToPlatForm(newEvent, packageName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the non-empty URLs with |; for example, a, "" and b give a|b. A null list, or one with
     * no non-empty entries, gives "".
     */
    public String getAdMonitor(List<String> urls) {
        if (urls != null) {
            StringBuilder sb = new StringBuilder();

            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    // The separator goes only between kept URLs, so skipped blanks leave no
                    // leading or doubled |.
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(url);
                }
            }

            if (sb.length() > 0) {
                return sb.toString();
            }
        }

        return "";
    }

    /**
     * @param tag_id
     * @param event
     * @param position 投放位置
     */
    private void logToStatPlatform(String tag_id, String event, String position) {

        // Sends the event and an optional position under the tag id exactly as given, without the
        // pos_ prefix that the five-argument overload adds.
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("event", event);
            if (!TextUtils.isEmpty(position)) {
                params.put("position", position);
            }
            TrackerUtils.trackMiDevNew("v2_ad", tag_id, params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 分别对具体运营位（pos_tag_id）及所有运营位（pos_total）上报事件
     *
     * @param tag_id
     * @param event
     * @param tapBtn   点击按钮
     * @param logTime  展示时长，大于0时上报
     * @param position
     */
    private void logToStatPlatform(String tag_id, final String event, final String tapBtn, final int logTime, String position) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("event", event);
            if (!TextUtils.isEmpty(position)) {
                params.put("position", position);
            }
            if (!TextUtils.isEmpty(tapBtn)) {
                params.put("btn", tapBtn);
            }
            // Only a positive time is sent, as a string; for example, 12 becomes "12".
            if (logTime > 0) {
                params.put("showed_time", String.valueOf(logTime));
            }
            // The same params map goes to both keys, so the per-position and total counts get
            // identical fields.
            TrackerUtils.trackMiDevNew("v2_ad", "pos_" + tag_id, params);
            TrackerUtils.trackMiDevNew("v2_ad", "pos_total", params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ad事件直接上报到统计平台
     *
     * @param event 上报事件
     * @param pkgName 包名
     */
    private void logEventToPlatForm(String event, String pkgName) {
        try {
            // not_package has no dot, so it also becomes the key unchanged.
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = "not_package";
            }
            final String finalEvent = event;
            HashMap<String, Object> params = new HashMap<String, Object>();
            // 以去掉第一个"."及之前部分的包名作为键
            params.put(pkgName.substring(pkgName.indexOf(".") + 1), finalEvent);
            TrackerUtils.trackMiDevNew("v2_ad", "installed_app", params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Step codes for the ad_show_steps business log; the first one is 0 by default. Each is sent
     * as a string in type.
     */
    private static int TYPE_LOG_AD_SHOW_STEPS_UNKNOWN; //未知状态
    private static int TYPE_LOG_AD_SHOW_STEPS_REQUEST = 1;
    private static int TYPE_LOG_AD_SHOW_STEPS_RESPONSE = 2;
    private static int TYPE_LOG_AD_SHOW_STEPS_SET_DATA = 3;
    private static int TYPE_LOG_AD_SHOW_STEPS_VIEW = 4;
    private static int TYPE_LOG_AD_SHOW_STEPS_ERROR = 5;

    /**
     * The request and response steps are logged even with an empty tag id, while the other three
     * steps return early when it is empty.
     */
    public static void logAdRequest2Business(String tagId) {
        logAd2Business(TYPE_LOG_AD_SHOW_STEPS_REQUEST, tagId);
    }

    public static void logAdResponse2Business(String tagId) {
        logAd2Business(TYPE_LOG_AD_SHOW_STEPS_RESPONSE, tagId);
    }

    public static void logAdSetData2Business(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return;
        }
        logAd2Business(TYPE_LOG_AD_SHOW_STEPS_SET_DATA, tagId);
    }

    public static void logAdView2Business(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return;
        }
        logAd2Business(TYPE_LOG_AD_SHOW_STEPS_VIEW, tagId);
    }

    public static void logAdError2Business(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return;
        }
        logAd2Business(TYPE_LOG_AD_SHOW_STEPS_ERROR, tagId);
    }

    private static void logAd2Business(int saveType, String content) {
        Map<String, Object> newParams = new HashMap<>();
        newParams.put("event_key", "ad_show_steps");
        newParams.put("content", content);
        // The code travels as a string; for example, the view step sends type "4".
        newParams.put("type", saveType + "");
        newParams.put("statver", "F3");
        TrackerUtils.trackBusiness(newParams);
    }

    /**
     * Reads the addition links once, at construction, to collect what one event needs: URLs,
     * payload, tag id, video timer list and position. Anything not found keeps its empty default.
     */
    public class AnalyticsLogEntity implements Serializable {

        private static final long serialVersionUID = 1L;
        private int mTime;
        private String mEvent;
        private LinkEntity mTarget;
        private List<LinkEntity> mTargetAddition;

        private String payload = "";
        private String tag_id = "";
        private String position = "";
        /**
         * Stays an empty immutable list unless a LogEMC entry sets it.
         */
        private List<Integer> logTimeList = Collections.emptyList();  //上报时间点
        private List<String> urls = new ArrayList<String>();

        public AnalyticsLogEntity(int time, String event, LinkEntity target, List<LinkEntity> targetAddition) {
            this.mTime = time;
            this.mEvent = event;
            this.mTarget = target;
            this.mTargetAddition = targetAddition;
            init();
        }

        /**
         * Leaves mTime at 0, so a VIDEO_TIMER lookup here matches only entries whose time is 0.
         */
        public AnalyticsLogEntity(String event, LinkEntity target, List<LinkEntity> targetAddition) {
            this.mEvent = event;
            this.mTarget = target;
            this.mTargetAddition = targetAddition;
            init();
        }

        private void init() {
            // With an empty event or no additions nothing is collected, but position is still read
            // below.
            if (!TextUtils.isEmpty(mEvent) && mTargetAddition != null && mTargetAddition.size() > 0) {
                for (LinkEntity targetAddition : mTargetAddition) {
                    if ("LogHttp".equals(targetAddition.getHost())) {
                        // First tries an exact, case-insensitive match on the entry's event.
                        if (mEvent.equalsIgnoreCase(targetAddition.getParams("event"))) {
                            if (mEvent.equalsIgnoreCase("VIDEO_TIMER")) {
                                // For VIDEO_TIMER, a URL is taken only from the entry whose time
                                // parses to this event's time, with -1 given as the fallback.
                                if (mTime == FormatUtils.parseInt(targetAddition.getParams("time"), -1)) {
                                    urls.add(targetAddition.getParams("url"));
                                }
                            } else {
                                urls.add(targetAddition.getParams("url"));
                            }
                        } else if (mEvent.contains(targetAddition.getParams("event"))) {
                            urls.add(targetAddition.getParams("url"));
                        }
                    } else if ("LogEMC".equals(targetAddition.getHost())) {
                        // Each LogEMC entry overwrites the values of the one before it, so the
                        // last entry wins.
                        logTimeList = MiStringUtils.stringToIntegerList(targetAddition.getParams("video_timer"));
                        payload = targetAddition.getParams("payload");
                        tag_id = targetAddition.getParams("tag_id");
                    }
                }
            }
            if (mTarget != null) {
                // Position comes from the target link itself, not from the additions.
                position = mTarget.getParams("position");    //ad上报mTarget的position
            }
        }

        public int getmTime() {
            return mTime;
        }

        public String getmEvent() {
            return mEvent;
        }

        public String getPayload() {
            return payload;
        }

        public String getPosition() {
            return position;
        }

        public String getTag_id() {
            return tag_id;
        }

        public List<Integer> getLogTimeList() {
            return logTimeList;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
