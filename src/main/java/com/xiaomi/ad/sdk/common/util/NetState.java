/*
 * Network categories produced by NetworkUtils, where NONE also covers unknown radio types.
 */
package com.xiaomi.ad.sdk.common.util;

public enum NetState {
    NONE,
    MN2G,
    MN3G,
    MN4G,
    WIFI,
}
