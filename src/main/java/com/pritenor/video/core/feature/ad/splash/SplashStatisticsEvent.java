/*
 * Holds string names for splash statistics events: ad error, ad loaded, splash show failure and
 * system ad request.
 */
package com.pritenor.video.core.feature.ad.splash;

public class SplashStatisticsEvent {

    public static final String ON_AD_ERROR = "on_ad_error";

    public static final String ON_AD_LOADED = "on_ad_loaded";

    public static final String SHOW_SPLASH_FAIL = "show_splash_fail";

    public static final String REQUEST_SYSTEM_AD = "request_system_ad";
}
