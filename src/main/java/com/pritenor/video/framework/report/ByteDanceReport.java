/*
 * Sends view, play, share and like reports through ByteDanceApi as queued Retrofit calls that run
 * asynchronously. Play, page-time and share reports all start from videoParams, which adds
 * category and click time to the group id from groupParams; each then adds its own keys and sends
 * the map to logVideo under an event name. Every call except logDislike passes IGNORE, so those
 * outcomes go nowhere; logDislike hands the caller's callback to Retrofit.
 */
package com.pritenor.video.framework.report;

import com.pritenor.video.common.net.bytedance.ByteDanceApi;
import com.pritenor.video.common.net.bytedance.ByteDanceResponseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports plays, page time, shares, likes and dislikes of ByteDance (xigua / huoshan) videos to
 * the ByteDance API. Only the dislike has a caller that hears the answer.
 */
public class ByteDanceReport {

    /**
     * One shared empty callback for the fire-and-forget reports: successes and failures are both
     * dropped, and nothing is retried.
     */
    private static final Callback<ByteDanceResponseEntity> IGNORE = new Callback<ByteDanceResponseEntity>() {
        @Override
        public void onResponse(Call<ByteDanceResponseEntity> call, Response<ByteDanceResponseEntity> response) {
        }

        @Override
        public void onFailure(Call<ByteDanceResponseEntity> call, Throwable t) {
        }
    };

    /**
     * The log endpoint takes a list, so the single event is wrapped as a one-element list.
     */
    public static void logSmallVideo(HuoShanEvent event) {
        ByteDanceApi.get().log(Collections.singletonList(event)).enqueue(IGNORE);
    }

    /**
     * Example: autoPlay true, groupId 42, category null, position "list", clickTime 1000 sends
     * "video_play" with group_id "42", category_name "", click_time "1000", position "list",
     * auto_play "1".
     */
    public static void logVideoStart(boolean autoPlay, long groupId, String category, String position, long clickTime) {
        Map<String, String> params = videoParams(groupId, category, clickTime);
        params.put("position", position);
        params.put("auto_play", autoPlay ? "1" : "0");
        logVideo("video_play", params);
    }

    /**
     * percent and duration are sent as decimal strings exactly as given; no unit conversion or
     * range check happens here.
     */
    public static void logVideoEnd(boolean complete, long groupId, String category, String position, long clickTime,
                                   int percent, long duration) {
        Map<String, String> params = videoParams(groupId, category, clickTime);
        params.put("position", position);
        params.put("is_complete", complete ? "1" : "0");
        params.put("percent", String.valueOf(percent));
        params.put("duration", String.valueOf(duration));
        logVideo("video_over", params);
    }

    public static void logPageTime(long groupId, String category, long clickTime, long pageTime) {
        Map<String, String> params = videoParams(groupId, category, clickTime);
        params.put("stay_time", String.valueOf(pageTime));
        logVideo("stay_page", params);
    }

    public static void logShare(long groupId, String category, long clickTime, String platform) {
        Map<String, String> params = videoParams(groupId, category, clickTime);
        params.put("platform", platform);
        logVideo("share", params);
    }

    /**
     * Digg and undigg carry only group_id, with no category or click time.
     */
    public static void logDigg(long groupId) {
        ByteDanceApi.get().streamDigg("digg", groupParams(groupId)).enqueue(IGNORE);
    }

    public static void logUndigg(long groupId) {
        ByteDanceApi.get().streamDigg("undigg", groupParams(groupId)).enqueue(IGNORE);
    }

    /**
     * The only report whose result reaches the caller, through the callback given here.
     */
    public static void logDislike(FeedBackActions actions, Callback<ByteDanceResponseEntity> callback) {
        ByteDanceApi.get().actionDislike("dislike", actions).enqueue(callback);
    }

    private static void logVideo(String event, Map<String, String> params) {
        ByteDanceApi.get().logVideo(event, params).enqueue(IGNORE);
    }

    /**
     * A new HashMap on each call, so each report can add its own keys without touching another
     * report's map.
     */
    private static Map<String, String> groupParams(long groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        return params;
    }

    private static Map<String, String> videoParams(long groupId, String category, long clickTime) {
        Map<String, String> params = groupParams(groupId);
        // A null category is sent as an empty string rather than left out of the map.
        params.put("category_name", category == null ? "" : category);
        params.put("click_time", String.valueOf(clickTime));
        return params;
    }
}
