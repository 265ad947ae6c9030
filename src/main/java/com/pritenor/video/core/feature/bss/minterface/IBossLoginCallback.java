/*
 * Callback with a success method and an error method that takes an integer code.
 */
package com.pritenor.video.core.feature.bss.minterface;

public interface IBossLoginCallback {
    void onSuccess();

    void onError(int errorCode);
}
