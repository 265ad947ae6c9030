/*
 * Callback for a VIP asset request: the parsed entity on success, an int error code otherwise.
 */
package com.pritenor.video.framework.boss.bossinterface;

import com.pritenor.video.framework.boss.entity.VipAssetsEntity;

public interface AssetsRequestCallback {

    void onSuccess(VipAssetsEntity entity);

    void onError(int code);
}
