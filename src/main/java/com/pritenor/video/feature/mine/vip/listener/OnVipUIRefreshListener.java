/*
 * Callback contract a VIP screen implements to receive the results of product, user, expiry-time,
 * feed, order and auto-sign requests, one method per kind of result.
 */
package com.pritenor.video.feature.mine.vip.listener;

import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningEntity;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;

public interface OnVipUIRefreshListener {
    void onVipAccountGetUserInfo(UserInfo userInfo);

    void onVipProductsRefresh(VipProductsEntity entity);

    void onGetVipTime(String vipTime);

    void onGetVipHomeFeed(ChannelEntity entity);

    /**
     * Receives true with the data and a null exception on success, or false with null data and the
     * exception on failure.
     */
    void onAutoSign(boolean result, VipAutoSigningEntity data, HttpException e);

    void onAutoSignFinish(boolean result);

    void onCreateOrder(boolean result, VipOrderEntity orderEntity, HttpException e);

    void onOrderFinish(boolean result);

    void onObserveCallback();
}
