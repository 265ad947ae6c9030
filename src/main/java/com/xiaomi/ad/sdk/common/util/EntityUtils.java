/*
 * Filters string lists by dropping null and empty entries.
 */
package com.xiaomi.ad.sdk.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EntityUtils {

    private EntityUtils() {
    }

    public static List<String> ignoreEmptyItem(List<String> list) {
        // Null or empty input returns an immutable empty list, while any other input returns a new
        // mutable list; for example, ["a", "", null] becomes ["a"].
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> urls = new ArrayList<>();
        for (String item : list) {
            if (!TextUtils.isEmpty(item)) {
                urls.add(item);
            }
        }
        return urls;
    }
}
