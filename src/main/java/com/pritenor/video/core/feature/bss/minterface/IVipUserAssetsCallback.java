/*
 * Callback that delivers a UserAsset on success, or an error code and exception message on
 * failure.
 */
package com.pritenor.video.core.feature.bss.minterface;

import com.midavia.apps.boss.api.UserAsset;

public interface IVipUserAssetsCallback {
    void onSuccess(UserAsset assetId);

    void onFailed(int errorCode, String exceptionMsg);
}
