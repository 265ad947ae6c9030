// Stand-in for the MiPush SDK client. There is no push service: the registration, alias and topics
// are only kept locally in the app's preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_TOPICS = "topics";

    private MiPushClient() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The MiPush SDK registers with its push service and later reports the result to the app's
     * PushMessageReceiver; this stub only stores the app id, ignores the key and sends no register
     * result.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString(KEY_APP_ID, appId).apply();
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        add(context, KEY_ALIASES, alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        add(context, KEY_TOPICS, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
        topics.remove(topic);
        prefs(context).edit().putStringSet(KEY_TOPICS, topics).apply();
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    private static void add(Context context, String key, String value) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        values.add(value);
        prefs(context).edit().putStringSet(key, values).apply();
    }
}
