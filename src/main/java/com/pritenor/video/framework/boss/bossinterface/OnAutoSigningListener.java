/*
 * Result of an auto-renew signing request: the parsed entity on success, or the HttpException that
 * ended it.
 */
package com.pritenor.video.framework.boss.bossinterface;

import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.framework.boss.entity.VipAutoSigningEntity;

public interface OnAutoSigningListener {
    public void onAutoSigningSuccess(VipAutoSigningEntity entity);

    public void onAutoSigningFail(HttpException exception);
}
