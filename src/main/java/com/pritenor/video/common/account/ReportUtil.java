/*
 * Sends account and login lifecycle events to the tracker. Each method builds a fresh map holding
 * the app version code, plus a reason or flags where it has them, and passes it to
 * TrackerUtils.trackMiDev with "v2_user" and its own event key. Every method catches Throwable and
 * only prints the trace, so a tracking failure never reaches the login code that called it.
 */
package com.pritenor.video.common.account;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.statistics.TrackerUtils;

import java.util.HashMap;

public class ReportUtil {
    /**
     * One event key per public method, passed as the second argument to trackMiDev.
     */
    private static final String KEY_INIT = "init";
    private static final String KEY_ACCOUNT_CHANGED = "account_changed";
    private static final String KEY_START_LOGIN_SERVER = "start_login_server";
    private static final String KEY_LOGIN_SERVER_SUCCESS = "login_server_success";
    private static final String KEY_LOGIN_SERVER_FAIL = "login_server_fail";
    private static final String KEY_REQUEST_SYSTEM_LOGIN = "request_system_login";
    private static final String KEY_ASYNC_RELOGIN_SERVER = "async_relogin_server";
    private static final String KEY_MARK_SESSION_INVALID = "mark_session_invalid";

    /**
     * The flags and the version code are stored as strings, e.g. "true" or "false", so every map
     * value is a String.
     */
    public static void onUserManagerInit(boolean accountEmpty, boolean sessionEmpty) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("session_empty", String.valueOf(sessionEmpty));
            map.put("account_empty", String.valueOf(accountEmpty));
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            TrackerUtils.trackMiDev("v2_user", KEY_INIT, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onAccountChanged(String ext) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            // Concatenating with "" turns a null reason into the string "null" rather than
            // throwing or omitting the key.
            map.put("reason", "" + ext);
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            TrackerUtils.trackMiDev("v2_user", KEY_ACCOUNT_CHANGED, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends only the version code, as do onLoginServerSuccess and onRequestSystemLogin.
     */
    public static void onStartLoginServer() {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            TrackerUtils.trackMiDev("v2_user", KEY_START_LOGIN_SERVER, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onLoginServerSuccess() {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            TrackerUtils.trackMiDev("v2_user", KEY_LOGIN_SERVER_SUCCESS, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * ServerAccountApi.syncLoginRequest sends reasons such as "api call fail", "return value is
     * null", "auth token invalid" and a "something is null" summary.
     */
    public static void onLoginServerFail(String extr) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("reason", "" + extr);
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            TrackerUtils.trackMiDev("v2_user", KEY_LOGIN_SERVER_FAIL, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onRequestSystemLogin() {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            TrackerUtils.trackMiDev("v2_user", KEY_REQUEST_SYSTEM_LOGIN, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same map shape as onMarkSessionInvalid; only the event key differs.
     */
    public static void onAsyncReloginServer(String extr) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            map.put("reason", "" + extr);
            TrackerUtils.trackMiDev("v2_user", KEY_ASYNC_RELOGIN_SERVER, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onMarkSessionInvalid(String extr) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ver", String.valueOf(AppConfig.VersionCode));
            map.put("reason", "" + extr);
            TrackerUtils.trackMiDev("v2_user", KEY_MARK_SESSION_INVALID, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
