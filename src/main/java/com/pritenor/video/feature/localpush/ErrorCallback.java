/*
 * A callback interface that reports a failure as a Throwable.
 */
package com.pritenor.video.feature.localpush;

public interface ErrorCallback {
    /**
     * 错误回调
     */
    void onError(Throwable t);
}
