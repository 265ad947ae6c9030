/*
 * Opens an ad landing page from a URL, a package name or a ready intent, and reports whether an
 * activity started. The URL and package overloads build an intent: the URL is parsed, then pinned
 * to the installed package, or the package's launch intent is used instead. They pass that intent
 * to open(Context, Intent), which first tries a copy routed through IntentMatcher and then falls
 * back to the unmodified intent. checkOpenAvailable builds the intent the same way but only asks
 * IntentMatcher whether a package can be chosen, and starts nothing.
 */
package com.xiaomi.ad.sdk.common.landingpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.MLog;

import java.net.URISyntaxException;

/**
 * 通过给定的Url打开的Url打开器
 *
 */
class LandingPageUrlLandingPageOpener implements ILandingPageOpener {

    private static final String TAG = "LandingPageUrlOpener";


    @Override
    public boolean open(Context context, String url) {
        return open(context, url, null);
    }

    @Override
    public boolean open(Context context, String url, String packageName) {
        Intent targetIntent = null;

        // A URL that fails to parse is logged and treated as absent, so a valid package can still
        // be launched on its own.
        if (!TextUtils.isEmpty(url)) {
            try {
                targetIntent = parseLandingPageUri(url);
            } catch (URISyntaxException e) {
                MLog.e(TAG, "open catch URISyntaxException", e);
            }
        }

        // The package is used only when it is installed. Otherwise a URL intent stays unpinned,
        // and a request with only a package returns false.
        if (!TextUtils.isEmpty(packageName) && AndroidUtils.isPackageInstalled(context, packageName)) {
            if (targetIntent == null) {
                // With no usable URL, the package's launcher activity is used. This is null if the
                // package has no launcher, and then the method returns false.
                targetIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                targetIntent.setPackage(packageName);
            }
        }

        if (targetIntent != null) {
            // NEW_TASK is needed when the context is not an activity. parseLandingPageUri cleared
            // all flags, so this is the only flag set on URL intents.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return open(context, targetIntent);
        } else {
            return false;
        }
    }

    @Override
    public boolean open(Context context, Intent intent) {
        if (context == null || intent == null) {
            MLog.e(TAG, "context or intent can not be null");
            return false;
        }

        boolean launched = false;
        // Only intents without a package go through matching. Matching works on a copy, so the
        // caller's intent stays unchanged for the fallback below.
        if (TextUtils.isEmpty(intent.getPackage())) {
            Intent copyIntent = new Intent(intent);
            IntentMatcher.matchBestResolver(copyIntent, context);
            launched = startActivityCatched(copyIntent, context);
        }

        if (!launched) {
            // 处理Intent自带package或匹配后启动失败的情况
            launched = startActivityCatched(intent, context);
        }

        return launched;
    }

    private static Intent parseLandingPageUri(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, 0);
        // Component and selector from an intent: URI are dropped so the URI cannot target a
        // specific activity directly. Resolution then goes by action, data and category.
        intent.setComponent(null);
        intent.setSelector(null);
        // Only browsable activities may handle the URI, and flags from the URI are not kept.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(0);
        return intent;
    }

    private boolean startActivityCatched(Intent intent, Context context) {
        boolean opened = false;

        try {
            // Any exception, such as no activity handling the intent, is logged and reported as
            // false instead of being thrown.
            context.startActivity(intent);
            opened = true;
        } catch (Exception exception) {
            MLog.e(TAG, "systemOpen", exception);
            opened = false;
        }

        return opened;
    }

    @Override
    public boolean checkOpenAvailable(Context context, String url, String packageName) {
        if (context == null) {
            return false;
        }

        // Returns false before any parsing when there is neither a URL nor a package.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(packageName)) {
            MLog.e(TAG, "url is empty and package is empty");
            return false;
        }

        Intent targetIntent = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                targetIntent = parseLandingPageUri(url);
            } catch (URISyntaxException e) {
                MLog.e(TAG, "open catch URISyntaxException", e);
            }
        }

        if (!TextUtils.isEmpty(packageName) && AndroidUtils.isPackageInstalled(context, packageName)) {
            if (targetIntent == null) {
                targetIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                targetIntent.setPackage(packageName);
            }
        }

        boolean launched = false;

        if (targetIntent != null) {
            if (TextUtils.isEmpty(targetIntent.getPackage())) {
                Intent copyIntent = new Intent(targetIntent);
                IntentMatcher.matchBestResolver(copyIntent, context);
                if (TextUtils.isEmpty(copyIntent.getPackage())) {
                    MLog.e(TAG, "can not match the best package");
                }
                // Available means IntentMatcher could pin a package. A URL with two handlers but
                // no market, exact match or browser still counts, because the first sorted handler
                // is chosen. Zero handlers gives false.
                launched = !TextUtils.isEmpty(copyIntent.getPackage());
            } else {
                // An intent that already has a package is reported as available without checking
                // that any activity in that package handles it.
                launched = true;
            }
        } else {
            MLog.e(TAG, "Check open available failed");
        }

        return launched;
    }

}
