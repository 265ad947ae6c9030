/*
 * Helpers for WebView pages: reporting opened URLs to statistics, checking URLs against an allow
 * list, and registering or removing a JavaScript interface. isAllowAccess admits only https URLs
 * whose host exactly matches a host in the comma-separated allow list read from Settings.
 * updateJsInterface uses that verdict to decide whether a page gets the given object.
 */
package com.pritenor.video.common.utils;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebView;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * webView 工具类
 */

public class H5Utils {
    private static final String TAG = "H5Utils";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";

    /**
     * 上报统计打开的网页的url（web_open）
     * @return url解析失败返回true，否则返回false
     */
    public static boolean reportAccessUrl(String url) {
        // An empty url reports nothing and returns false; true is returned only when parsing
        // yields null.
        if (!TxtUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return true;
            }

            StatisticsEntity entity = new StatisticsEntity();
            String domain = uri.getHost();
            entity.clearParams();
            entity.setEventKey("web_open").append("domain", domain).append("url", url);
            StatisticsUtils2.getInstance().reportEventStatistics(entity);
        }
        return false;
    }

    /**
     * 检查链接是否属于宿主允许访问链接范围
     */
    public static boolean isAllowAccess(String uri) {
        try {
            if (TxtUtils.isEmpty(uri)) {
                return false;
            }

            Uri mUri = Uri.parse(uri);
            if (mUri == null) {
                return false;
            }

            // 只允许https协议
            String scheme = mUri.getScheme();
            // Only a scheme equal to "https" continues, so http links and strings without a scheme
            // are refused here.
            if (!TxtUtils.equals(scheme, SCHEME_HTTPS)) {
                return false;
            }

            // 网址白名单检测
            String host = mUri.getHost();
            String websitAllows = Settings.getWebsitAllows(FrameworkApplication.getAppContext());
            if (!TxtUtils.isEmpty(websitAllows.trim()) && websitAllows.contains(host)) {
                String[] alloewadWebsits = websitAllows.split(",");
                for (String websit : alloewadWebsits) {
                    if (TxtUtils.isEmpty(websit)) {
                        continue;
                    }

                    Uri targetUri = Uri.parse(websit);
                    if (targetUri == null) {
                        continue;
                    }

                    String targetHost = targetUri.getHost();
                    if (TxtUtils.equals(host, targetHost)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ex) {
            // Any exception thrown during the checks is logged and treated as a refusal.
            LogUtils.catchException(TAG, ex);
        }
        return false;
    }

    @SuppressLint("JavascriptInterface")
    public static void setAvailableJsInterface(WebView webView, Object object, String key) {
        // With any argument missing nothing happens, and an interface already registered under key
        // stays in place.
        if (webView == null || object == null || TxtUtils.isEmpty(key)) {
            return;
        }
        webView.addJavascriptInterface(object, key);
    }

    /**
     * Offers the object to a page that isAllowAccess admits, and takes it back from any other, so
     * a page loaded after an admitted one does not keep it.
     */
    public static void updateJsInterface(WebView webView, String url, Object object, String key) {
        if (isAllowAccess(url)) {
            setAvailableJsInterface(webView, object, key);
        } else {
            webView.removeJavascriptInterface(key);
        }
    }

}
