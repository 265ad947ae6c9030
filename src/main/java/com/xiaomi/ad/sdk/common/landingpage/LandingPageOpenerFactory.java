/*
 * Hands out the URL-based landing-page opener, creating a new instance on each call.
 */
package com.xiaomi.ad.sdk.common.landingpage;

/**
 * 落地页打开器工厂
 *
 */
public class LandingPageOpenerFactory {
    private LandingPageOpenerFactory() {
    }

    /**
     * 创建默认的落地页打开器
     *
     * @return 返回实例化的{@link ILandingPageOpener}
     */
    public static ILandingPageOpener createDefaultLandingPageOpener() {
        return new LandingPageUrlLandingPageOpener();
    }
}
