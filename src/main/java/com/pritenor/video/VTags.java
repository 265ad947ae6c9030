/*
 * Holds string constants for app update data, such as the app id, version code and name, APK URL
 * and MD5, and market binding URL.
 */
package com.pritenor.video;

import com.pritenor.video.core.CTags;

public interface VTags extends CTags {

    String APP_ID = "app_id";
    String MI_MARKET = "mi_market";
    String UPDATE_TYPE = "update_type";
    String APK_URL = "apk_url";
    String APK_MD5 = "apk_md5";
    String VERSION_CODE = "version_code";
    String VERSION_NAME = "version_name";
    String RECENT_CHANGE = "recent_change";
    String PACKAGE_NAME = "package_name";
    String REF = "ref";
    String NAME = "name";
    String MI_MARKET_BINDURL = "mi_market_bindurl";
    String _APK = ".apk";
    /**
     * Differs from _APK only by the trailing question mark.
     */
    String _APK_ = ".apk?";
    String RELEASE_DATE="release_date";
}
