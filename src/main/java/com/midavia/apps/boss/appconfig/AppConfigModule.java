/*
 * Compile-time settings read by the modules: API_BASE_URL prefixes every request MainAppModule
 * builds, and the redirect URL and APP_ID configure the account manager. The SSO entries name
 * login endpoints and service ids, and SSO_DEBUG alone is writable.
 */
package com.midavia.apps.boss.appconfig;

// 应用相关参数列表
public class AppConfigModule {

    // 调试相关标识
    public static final boolean DEBUG = false;

    // SDK相关参数
    public static final long APP_ID = 0L;
    public static final String API_BASE_URL = "https://api-host.example";
    public static final String OAUTH_REDIRECT_URL = "http://redirect-host.example/user/login";

    // SSO服务参数
    public static boolean SSO_DEBUG;
    public static final String SSO_LOGIN_API_URL    = "http://sso-host.example/user/sso_login";
    public static final String SSO_PASSPORT_SERVICE_ID = "tvbsso";

    // 多收SSO参数
    public static final String SSO_DUOSHOU_API_URL    = "http://points-host.example/user/sso_login";
    public static final String SSO_DUOSHOU_SERVICE_ID = "duoshou";

}
