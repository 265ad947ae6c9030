/*
 * Carries one logged event: its action, string key/value parameters and an optional list of
 * strings. EventSubject queues this object and hands it to each observer.
 */
package com.pritenor.video.common.logger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventEntity {
    public static final String DATA = "data";
    public static final String ENTITY = "entity";
    public static final String TARGET = "target";
    public static final String TASK_ID = "task_id";

    private EventAction action;
    private HashMap<String, String> params = new HashMap<>();
    private List<String> listParams = new ArrayList<>();

    public void setAction(EventAction action) {
        this.action = action;
    }

    public EventEntity(EventAction action) {
        this.action = action;
    }

    public EventAction getAction() {
        return action;
    }

    /**
     * Drops the pair when the key or the value is null or empty, so a stored value is never empty;
     * an existing key is overwritten.
     */
    public void setParams(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public String getParams(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return params.get(key);
    }

    /**
     * A null or empty list is ignored and the previous list stays; otherwise the given list itself
     * is kept, not copied.
     */
    public void setListParams(List<String> listParams) {
        if (listParams == null || listParams.size() == 0)
            return;
        this.listParams = listParams;
    }

    public List<String> getListParams() {
        return listParams;
    }

    /**
     * listParams are left out of this text.
     */
    @Override
    public String toString() {
        return "EventEntity{" +
                "action=" + action +
                ", params=" + params +
                '}';
    }

}
