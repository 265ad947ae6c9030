// Small replacement for the danikula video cache fork (not served): switches its logging.
package com.danikula.videocache;

public final class ProxyCacheUtils {
    private ProxyCacheUtils() {
    }

    public static void setLogEnable(boolean enable) {
        LogUtils.sEnabled = enable;
    }
}
