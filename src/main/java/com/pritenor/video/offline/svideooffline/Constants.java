/*
 * String keys for four clarity levels, each followed by its Chinese label.
 */
package com.pritenor.video.offline.svideooffline;

public class Constants {

    /*清晰度*/
    public static final String CLARITY_NORMAL = "clarity_normal"; //流畅
    public static final String CLARITY_HIGH = "clarity_high"; //高清
    public static final String CLARITY_SUPPER = "clarity_supper"; //超清
    public static final String CLARITY_LOW = "clarity_low"; //极速
}
