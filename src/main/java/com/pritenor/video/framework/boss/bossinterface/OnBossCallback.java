/*
 * Receives the parsed product list entity from a products request.
 */
package com.pritenor.video.framework.boss.bossinterface;

import com.pritenor.video.framework.boss.entity.VipProductsEntity;

public interface OnBossCallback {
    public void onGetProducts(VipProductsEntity entity);
}
