/*
 * Result codes: 10000 for success, 10001 for failure, 10002 for a network-error failure.
 */
package com.pritenor.video.feature.smallvideo.utils;

public class Constants {

    public static final int RESULT_FAIL = 10001;
    public static final int RESULT_FAIL_NETWORK_ERROR = 10002;
    public static final int RESULT_SUCCESS = 10000;
}
