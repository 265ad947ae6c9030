/*
 * Helpers that run statistics reports as an IO background task. They also pack key/value pairs
 * into "key,value" strings and unpack those strings into a map for the reports.
 */
package com.pritenor.video.core.base.event;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;
import java.util.Map;

public class MiDevUtils {
    private static final String TAG = "MiDevUtils";

    public static void addStatistics(final String catagory, final String key, final Map<String, Object> params) {
        // Delegates with a count of 1.
        addStatistics(catagory, key, 1L, params);
    }

    public static void addStatistics(final String catagory, final String key, final long count, final Map<String, Object> params) {
        // The params map is read on the IO thread after this method has returned.
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                TrackerUtils.trackMiDev(catagory, key, params);
                LogUtils.trackerLog(TAG, "catagory= " + catagory + "  key= " + key
                        + "  count= " + count + "  map= " + params);

            }
        });
    }

    /**
     * Returns null when no arguments are given. Each argument is split at commas and only the
     * first two pieces are kept, so "a,b,c" maps a to "b". Blank arguments and arguments without a
     * comma are skipped, and a repeated key keeps its last value.
     */
    public static Map<String, Object> getParamsMap(String... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        for (String param : params) {
            if (TxtUtils.isEmpty(param)) {
                continue;
            }
            String[] realParam = param.split(",");
            if (realParam == null || realParam.length < 2) {
                continue;
            }
            paramsMap.put(realParam[0], realParam[1]);
        }
        return paramsMap;
    }

    public static String getParams(String key, String value) {
        if (TxtUtils.isEmptyAND(key, value)) {
            return null;
        }
        return key + "," + value;
    }

    public static String getParams(String key, long value) {
        return key + "," + value;
    }

    public static String getParams(String key, boolean value) {
        return key + "," + value;
    }
}
