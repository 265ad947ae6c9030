/*
 * Outcome of creating an order: the parsed order entity, or the HttpException when the request
 * failed.
 */
package com.pritenor.video.framework.boss.bossinterface;

import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;

public interface OnCreateOrderListener {
    public void onCreateOrderSuccess(VipOrderEntity entity);

    public void onCreateOrderFail(HttpException exception);
}
