/*
 * Callback with three outcomes: a free-video case, success with an asset's id, name and type, or
 * an error.
 */
package com.pritenor.video.core.feature.bss.minterface;

public interface ICheckAssetsCallback {
    void onFreeVideoCallback();
    void onSuccess(String assetId,
                   String assetName,
                   String assetType);
    void onError(int errorCode, String msg);
}
