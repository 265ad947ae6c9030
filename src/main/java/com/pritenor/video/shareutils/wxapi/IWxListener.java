/*
 * Receives a WeChat response wrapped in a WxEntity.
 */
package com.pritenor.video.shareutils.wxapi;

/**
 * 微信回调接口
 */
public interface IWxListener {
    void onWxResponse(WxEntity entity);
}
