/*
 * Picks one activity to handle an intent and pins the intent to that activity's package.
 * matchBestResolver is the entry point. It has queryMatchResolveInfos list and rank every matching
 * activity, and isExactMatched tests whether a candidate's filter names the URI's host. When no
 * candidate is chosen the intent is left unchanged, so callers check its package afterwards to see
 * whether matching worked.
 */
package com.xiaomi.ad.sdk.common.landingpage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Intent}匹配器
 *
 */
class IntentMatcher {
    private static final String TAG = "IntentMatcher";


    private IntentMatcher() {
    }

    /**
     * 找出最适合给定intent打开的应用，并将其包名设置到intent上
     * <p>
     * 规则如下：<br>
     * 1. 如果只有一个，则直接使用该Activity<br>
     * 2. 如果多于一个且有应用商店，则使用应用商店<br>
     * 3. 否则使用第一个与Uri的host精确匹配的应用<br>
     * 4. 没有精确匹配的，有系统Browser则使用系统Browser，否则使用排序后的第一个
     * </p>
     *
     * @param intent
     * @param context
     */
    public static void matchBestResolver(Intent intent, Context context) {
        // Intents with no scheme, such as a plain launch intent, are not matched and keep whatever
        // package they had.
        if (intent == null || intent.getScheme() == null) {
            return;
        }

        ResolveInfo resolveInfo = queryMatchResolveInfos(intent, context);
        if (resolveInfo == null) {
            return;
        }

        // Only the package is set, not the component, so the system still picks the activity
        // inside that package.
        intent.setPackage(resolveInfo.activityInfo.packageName);
    }

    private static ResolveInfo queryMatchResolveInfos(Intent intent, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolves;

        // GET_RESOLVED_FILTER makes each ResolveInfo carry its filter, which isExactMatched reads.
        resolves = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resolves == null) {
            return null;
        }
        // A single candidate is used as is. An empty list returns null and leaves the intent
        // unpinned.
        if (resolves.size() == 1) {
            return resolves.get(0);
        } else if (resolves.size() <= 1) {
            return null;
        }

        // Sorting by display label decides which entry counts as first for the final fallback and
        // for the exact-match search.
        Collections.sort(resolves, new ResolveInfo.DisplayNameComparator(pm));

        ResolveInfo browserResolveInfo = null;
        ResolveInfo marketResolveInfo = null;
        // One pass records the system browser entry and the app market entry. If a package appears
        // more than once, its last entry in sorted order is kept.
        for (ResolveInfo resolveInfo : resolves) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.android.browser")) {
                // 发现系统Browser
                browserResolveInfo = resolveInfo;

            } else if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.xiaomi.market")) {
                marketResolveInfo = resolveInfo;

            }
        }

        // The market wins over every other candidate, even one whose filter exactly matches the
        // host.
        if (marketResolveInfo != null) {
            // 优先使用应用商店
            return marketResolveInfo;
        }

        ResolveInfo validResolveInfo = null;
        for (ResolveInfo resolve : resolves) {
            if (isExactMatched(intent, resolve)) {
                // 已找到精确匹配的android应用
                validResolveInfo = resolve;
                break;
            }
        }

        if (validResolveInfo != null) {
            return validResolveInfo;
        } else if (browserResolveInfo != null) {
            return browserResolveInfo;
        } else {
            // 系统Browser没有并且也没有其他精确匹配应用，使用第一个
            return resolves.get(0);
        }
    }

    private static boolean isExactMatched(Intent intent, ResolveInfo resolveInfo) {
        Uri uri = intent.getData();

        if (uri == null) {
            return false;
        }

        // The filter's declared authorities must accept the URI before its hosts are compared one
        // by one.
        if (!resolveInfo.filter.hasDataAuthority(uri)) {
            return false;
        }

        Iterator<IntentFilter.AuthorityEntry> iter = resolveInfo.filter.authoritiesIterator();
        String host = uri.getHost();
        while (iter != null && iter.hasNext()) {
            IntentFilter.AuthorityEntry entry = iter.next();
            // Hosts are compared with TextUtils.equals, which is an exact string comparison.
            if (TextUtils.equals(entry.getHost(), host)) {
                return true;
            }
        }

        return false;
    }
}
