/*
 * Turns action strings into activity intents and starts the first one that launches, returning
 * false when nothing started.
 */
package com.galtanix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Runs a wallpaper item's actions: they are tried in order, and the first one that starts an
 * activity ends the run.
 */
public class SuperActionUtils {

    private static final String TAG = "SuperActionUtils";

    public static boolean execute(Context context, List<ItemAction> actions) {
        for (ItemAction action : actions) {
            if (action == null || TextUtils.isEmpty(action.intent)) {
                continue;
            }
            try {
                // An "intent:" prefix goes through parseUri; anything else, such as an https link,
                // becomes ACTION_VIEW of that URI.
                Intent intent = action.intent.startsWith("intent:")
                        ? Intent.parseUri(action.intent, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(action.intent));
                // NEW_TASK lets a non-activity context, such as a service, start the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // A bad URI or a missing activity is logged, and the next action is tried.
                Log.w(TAG, "action failed: " + action.intent, e);
            }
        }
        return false;
    }
}
