/*
 * Callback reporting either success or failure, the failure with an integer code and a message.
 */
package com.pritenor.video.core.feature.bss.minterface;

public interface IBuyVipCallback {
    void onSuccess();
    void onFailed(int errorCode, String msg);
}
