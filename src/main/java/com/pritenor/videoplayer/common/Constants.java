/*
 * Declares shared string keys, three offline error state codes (5 to 7) and a screensaver intent
 * extra name as interface constants.
 */
package com.pritenor.videoplayer.common;

public interface Constants {
    String SOHU_APPKEY = "YOUR_SOHU_APPKEY";
    String STATISTIC_All = "statistic";
    String XVX_PEER_ID = "peer_id";
    String XVX_CERT_FILE = "cert_file";
    String LOCAL_PATH = "local_path";
    int OFFLINE_STATE_CONNECT_ERROR = 5;
    int OFFLINE_STATE_FILE_ERROR = 6;
    int OFFLINE_STATE_SOURCE_ERROR = 7;
    String INTENT_KEY_BOOLEAN_SCREENSAVER = "screensaver";
}
