/*
 * Collects one playback event as a flat key-value map. build stores its argument under "action".
 * Each chained setter stores one field under a fixed snake_case key and returns the same record,
 * so a whole event fits in one expression. getParams hands out the internal map itself, and
 * toString prints it.
 */
package com.pritenor.videoplayer.external.statistic;

import java.util.HashMap;
import java.util.Map;

/**
 * One playback event ("play.close", "play.start_fail", ...) with its fields, as the business
 * tracker takes it.
 */
public class VideoPlayRecord {
    /**
     * Being a HashMap, the keys are unordered, null values are allowed, and setting a key twice
     * keeps the last value.
     */
    private final Map<String, Object> mParams = new HashMap<>();

    private VideoPlayRecord(String action) {
        mParams.put("action", action);
    }

    public static VideoPlayRecord build(String action) {
        return new VideoPlayRecord(action);
    }

    /**
     * Any key may be written, including "action", which would replace the action given to build.
     */
    public VideoPlayRecord setParams(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public VideoPlayRecord setVid(String vid) {
        return setParams("vid", vid);
    }

    public VideoPlayRecord setiid(String iid) {
        return setParams("iid", iid);
    }

    public VideoPlayRecord setOffline(boolean offline) {
        // Stored as a Boolean; every other named setter here stores a String.
        return setParams("offline", offline);
    }

    public VideoPlayRecord setMediaId(String mediaId) {
        return setParams("media_id", mediaId);
    }

    public VideoPlayRecord setPlayFrom(String from) {
        return setParams("play_from", from);
    }

    public VideoPlayRecord setTarget(String target) {
        return setParams("target", target);
    }

    public VideoPlayRecord setCp(String cp) {
        return setParams("cp", cp);
    }

    public VideoPlayRecord setAdDuration(String adDuration) {
        return setParams("ad_duration", adDuration);
    }

    public VideoPlayRecord setPlayed(String played) {
        return setParams("played", played);
    }

    public VideoPlayRecord setPlayedMillis(String playedMillis) {
        // Takes a string, so callers convert the number before setting it.
        return setParams("played_millis", playedMillis);
    }

    public VideoPlayRecord setPaused(String paused) {
        return setParams("paused", paused);
    }

    public VideoPlayRecord setPlayStartTimeStamp(String time) {
        return setParams("play_start_time", time);
    }

    public VideoPlayRecord setPlayStopTimeStamp(String time) {
        return setParams("play_stop_time", time);
    }

    public Map<String, Object> getParams() {
        // Callers get the same map object, so changes made through it change this record.
        return mParams;
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
