/*
 * Gson-mapped base entity that adds click data to ResponseEntity: a main target and a second
 * target, each with a list of string extras, plus a comment-area target and a per-key map of
 * exposure log times. Both extra lists start as empty lists, so reading them works before any data
 * arrives. The log map stays null until Gson fills it or setLogTime creates it, and getLogTime
 * reports 0 for any key it does not hold.
 */
package com.pritenor.video.common.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreEntity extends ResponseEntity {
    /**
     * 点击对应的响应事件
     */
    @SerializedName("target")
    private String target;

    /**
     * 点击对应的附加属性
     */
    @SerializedName("target_addition")
    private List<String> targetAddition = Collections.emptyList();

    @SerializedName("target_1")
    private String target1;

    /**
     * Starts as Collections.emptyList(), which throws UnsupportedOperationException on add, so a
     * caller that wants to append must first set its own list.
     */
    @SerializedName("target_addition_1")
    private List<String> targetAddition1 = Collections.emptyList();

    /**
     * 评论栏点击事件
     */
    @SerializedName("target_comment")
    private String targetComment;

    /**
     * 曝光打点数据
     */
    @SerializedName("logTimes")
    private Map<String, Long> logTimes;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public List<String> getTargetAddition() {
        return targetAddition;
    }

    public void setTargetAddition(List<String> targetAddition) {
        this.targetAddition = targetAddition;
    }

    public String getTarget1() {
        return target1;
    }

    public void setTarget1(String target1) {
        this.target1 = target1;
    }

    public List<String> getTargetAddition1() {
        return targetAddition1;
    }

    public void setTargetAddition1(List<String> targetAddition1) {
        this.targetAddition1 = targetAddition1;
    }

    public String getTargetComment() {
        return targetComment;
    }

    public void setTargetComment(String targetComment) {
        this.targetComment = targetComment;
    }

    /**
     * Gives 0 both when the map is null and when the key is absent, so a stored 0 cannot be told
     * apart from a missing entry.
     */
    public long getLogTime(String logKey) {
        return logTimes != null && logTimes.containsKey(logKey) ? logTimes.get(logKey) : 0;
    }

    public Map<String, Long> getLogTimes() {
        return logTimes;
    }

    public void setLogTimes(Map<String, Long> logTimes) {
        this.logTimes = logTimes;
    }

    /**
     * The map is created on the first write only; a map that already exists, from Gson or
     * setLogTimes, is updated in place.
     */
    public void setLogTime(String key, long value) {
        if (logTimes == null) {
            logTimes = new HashMap<>();
        }
        logTimes.put(key, value);
    }

    /**
     * Empties the existing map rather than dropping it, so a map passed to setLogTimes is cleared
     * for its other holders too; does nothing while the map is null.
     */
    public void clearLogTime() {
        if (logTimes != null) {
            logTimes.clear();
        }
    }
}
