package com.pritenor.video.common.net.bytedance;

/**
 * The answer of the open API report calls; ret 0 is success.
 */
public class ByteDanceResponseEntity {
    private int ret;

    public int getRet() {
        return ret;
    }
}
