/*
 * Builds the internal addresses that AccountActivity opens for the user agreement and the privacy
 * page. getTargetUrl wraps a web page address, URL-encoded as UTF-8, in the h5internal address
 * under CCodes.SCHEME_FV and appends a page title taken from string resources.
 */
package com.pritenor.video.core.feature.account;

import android.util.Log;

import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkApplication;

import java.net.URLEncoder;

public class UserUriBuilder {
    private static final String TAG = "UserUriBuilder";

    /**
     * 用户协议
     */
    private static final String EULA = "eula";
    /**
     * 隐私协议
     */
    private static final String PRIVACY = "privacy";

    /**
     * 获取协议页面的内部跳转地址
     */
    private static String getTargetUrl(String type) {
        // Stays null, and is returned as null, if building the address throws.
        String result = null;
        StringBuilder uriBuilder = new StringBuilder();
        // A type other than EULA or PRIVACY leaves both the page address and the title empty,
        // which gives an address whose url and title values are empty.
        String title = "";
        if (EULA.equalsIgnoreCase(type)) {
            uriBuilder.append("http://h5.example/midavia/account.html");
            title = FrameworkApplication.getAppContext().getResources().getString(R.string.account_user_agreement);
        } else if (PRIVACY.equalsIgnoreCase(type)) {
            uriBuilder.append("http://h5.example/midavia/privacy.html");
            title = FrameworkApplication.getAppContext().getResources().getString(R.string.account_login_privacy_condition);
        }
        try {
            // The inner address is encoded so its own separators do not split the outer query; the
            // title is appended unencoded.
            result = CCodes.SCHEME_FV + "://h5internal?url=" + URLEncoder.encode(uriBuilder.toString(), "UTF-8") + "&title=" + title;
        } catch (Exception exception) {
            Log.d(TAG, "goH5: e = " + exception.getMessage());
        }
        return result;
    }


    /**
     * 用户协议
     */
    public static String getEulaUrl() {
        return getTargetUrl(EULA);
    }


    /**
     * 隐私协议
     */
    public static String getPrivacyUrl() {
        return getTargetUrl(PRIVACY);
    }
}
