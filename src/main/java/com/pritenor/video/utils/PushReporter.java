/*
 * Reports a browse event for links opened from a push. When the link's ref parameter equals Push
 * in any letter case, its target_additional parameter is parsed as a JSON array. That array
 * becomes the event's target list.
 */
package com.pritenor.video.utils;

import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PushReporter {

    /**
     * 上报通过 push 打开的链接的浏览事件
     * @param linkEntity link
     */
    public static void report(LinkEntity linkEntity) {
        // No event is sent for a null link, a non-push ref, an empty parameter or invalid JSON.
        // Each of these yields null or an empty list.
        List<String> targetAdditional = getTargetAdditional(linkEntity);
        if (EntityUtils.isEmpty(targetAdditional)) {
            return;
        }
        StatisticsEntity statisticsEntity = new StatisticsEntity();
        statisticsEntity.setType(4);//浏览
        statisticsEntity.setTargetAddition(targetAdditional);
        StatisticsUtils2.getInstance().reportEventStatistics(statisticsEntity);
    }

    private static List<String> getTargetAdditional(final LinkEntity linkEntity) {
        if (linkEntity == null) {
            return null;
        }
        String ref = linkEntity.getParams("ref");
        if ("Push".equalsIgnoreCase(ref)) {
            String targetAdditional = linkEntity.getParams("target_additional");
            if (TextUtils.isEmpty(targetAdditional)) {
                return Collections.emptyList();
            }
            try {
                // Example: ["a",12] yields ["a", "12"]. Malformed text throws JSONException, is
                // logged, and falls through to the empty list.
                JSONArray jsonArray = new JSONArray(targetAdditional);
                List<String> result = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements that are not JSON strings are converted to their string form.
                    result.add(String.valueOf(jsonArray.get(i)));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
}
