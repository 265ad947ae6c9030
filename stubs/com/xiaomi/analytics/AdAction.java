// Stand-in for the Xiaomi analytics SDK: an ad event with its parameters, kept in memory.
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdAction {
    final String action;
    final Map<String, Object> params = new HashMap<>();
    final List<String> adMonitors = new ArrayList<>();

    AdAction(String action) {
        this.action = action;
    }

    public AdAction addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public AdAction addAdMonitor(List<String> urls) {
        adMonitors.addAll(urls);
        return this;
    }
}
