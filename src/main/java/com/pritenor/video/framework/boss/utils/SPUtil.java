/*
 * Reads and writes string and long values in one private SharedPreferences file named by NEW_BOSS
 * (mode 0 is private). Open id and access token are stored per account by appending the account
 * name to a fixed key prefix, while other callers use getString, putLong and getLong directly with
 * any key. removeAllValue wipes the whole file at once, for every account.
 */
package com.pritenor.video.framework.boss.utils;

import android.content.SharedPreferences;

import com.pritenor.video.framework.FrameworkApplication;

public class SPUtil {
    private static final String NEW_BOSS = "new_boss";

    public static final String KEY_VIP_ASSETS_VALID_TIME = "VIP_ASSETS_VALID_TIME";
    public static final String KEY_VIP_ASSETS_GET_TIME = "VIP_ASSETS_GET_TIME";

    // 小米账号获取OpenId
    public static final String KEY_ACCOUNT_OPENID = "ACCOUNT_OPENID_";
    /**
     * These prefixes equal the literals the account methods below join with the account name, e.g.
     * "ACCOUNT_ACCESS_TOKEN_" + "u1".
     */
    public static final String KEY_ACCOUNT_ACCESS_TOKEN = "ACCOUNT_ACCESS_TOKEN_";

    public static void putOpenId(String accountName, String openId) {
        // A null account name yields the key "ACCOUNT_OPENID_null" through string concatenation,
        // so no exception is thrown.
        String key = "ACCOUNT_OPENID_" + accountName;
        putString(key, openId);
    }

    public static String getOpenId(String accountName) {
        String key = "ACCOUNT_OPENID_" + accountName;
        return getString(key);
    }

    public static void putAccessToken(String accountName, String accessToken) {
        String key = "ACCOUNT_ACCESS_TOKEN_" + accountName;
        putString(key, accessToken);
    }

    public static String getAccessToken(String accountName) {
        String key = "ACCOUNT_ACCESS_TOKEN_" + accountName;
        return getString(key);
    }

    private static void putString(String key, String value) {
        SharedPreferences sp = FrameworkApplication.getAppContext().getSharedPreferences(NEW_BOSS, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static String getString(String key) {
        SharedPreferences sp = FrameworkApplication.getAppContext().getSharedPreferences(NEW_BOSS, 0);
        // A missing key returns the empty string, not null.
        return sp.getString(key, "");
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = FrameworkApplication.getAppContext().getSharedPreferences(NEW_BOSS, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key) {
        SharedPreferences sp = FrameworkApplication.getAppContext().getSharedPreferences(NEW_BOSS, 0);
        // A missing key returns 0.
        return sp.getLong(key, 0);
    }

    public static void removeAllValue() {
        SharedPreferences sp = FrameworkApplication.getAppContext().getSharedPreferences(NEW_BOSS, 0);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in the file, including all accounts' tokens and open ids and the
        // time keys.
        editor.clear();
        editor.apply();
    }
}
