/*
 * Signs a user in through a WeChat-style OAuth flow by chaining two asynchronous CoreApi calls.
 * runWxAccessToken trades a one-time code for tokens, and runWxUserInfo then uses the returned
 * access token and openid to fetch the profile. The caller's OnResultListener receives only the
 * profile entity, and only when both responses have non-null bodies. Failures end the chain
 * without a callback. A separate private method renews tokens from a refresh token, and APP_ID
 * comes from the implemented WxConfig interface.
 */
package com.pritenor.video.wxapi;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.shareutils.wxapi.WxConfig;
import com.pritenor.video.shareutils.wxapi.WxEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取access_token，刷新或续期access_token。
 */
public class WxData extends CBaseData implements WxConfig {
    public WxData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
    }

    /**
     * Returns false without a request when code is empty. True only means the call was queued, not
     * that login succeeded.
     */
    public boolean runWxAccessToken(String code, final OnResultListener listener) {
        LogUtils.d("TAG_WX_LOGIN", "runWxAccessToken", "111");
        if (TxtUtils.isEmpty(code)) return false;
        CoreApi.get().getWxAccessToken(APP_ID,
                "", code, "authorization_code").enqueue(new Callback<WxEntity>() {
            @Override
            public void onResponse(Call<WxEntity> call, Response<WxEntity> response) {
                if (response.body() != null) {
                    WxEntity data = response.body();
                    // The response carries access and refresh tokens, so only the event is logged
                    LogUtils.d("TAG_WX_LOGIN", "runWxAccessToken", "success");
                    // Passes the token entity on so its access token and openid drive the profile
                    // request.
                    runWxUserInfo(data, listener);
                }
            }

            @Override
            public void onFailure(Call<WxEntity> call, Throwable t) {
            }
        });
        return true;
    }

    private boolean runWxRefreshToken(WxEntity entity) {
        LogUtils.d("TAG_WX_LOGIN", "runWxRefreshToken", "111");
        if (EntityUtils.isNull(entity)) return false;
        // Sends the entity's refresh token with the refresh_token grant type. The renewed entity
        // is only logged, never returned or stored.
        CoreApi.get().getWxRefreshToken(APP_ID,
                "refresh_token", entity.getRefreshToken()).enqueue(new Callback<WxEntity>() {
            @Override
            public void onResponse(Call<WxEntity> call, Response<WxEntity> response) {
                if (response.body() != null) {
                    // The response carries access and refresh tokens, so only the event is logged
                    LogUtils.d("TAG_WX_LOGIN", "runWxAccessToken", "success");
                }
            }

            @Override
            public void onFailure(Call<WxEntity> call, Throwable t) {
            }
        });
        return true;
    }

    private boolean runWxUserInfo(WxEntity entity, final OnResultListener listener) {
        LogUtils.d("TAG_WX_LOGIN", "runWxUserInfo", "111");
        if (EntityUtils.isNull(entity)) return false;
        CoreApi.get().getWxUserInfo(entity.getAccessToken(),
                entity.getOpenid()).enqueue(new Callback<WxEntity>() {
            @Override
            public void onResponse(Call<WxEntity> call, Response<WxEntity> response) {
                if (response.body() != null) {
                    WxEntity data = response.body();
                    LogUtils.d("TAG_WX_LOGIN", "runWxAccessToken", data);
                    // Listener is dereferenced without a check, so it must be non-null whenever a
                    // body arrives.
                    listener.onCallback(data);
                }
            }

            @Override
            public void onFailure(Call<WxEntity> call, Throwable t) {
            }
        });
        return true;
    }

    /**
     * Receives the user-info entity at most once per runWxAccessToken call, since each enqueued
     * call yields one response.
     */
    public interface OnResultListener {
        void onCallback(WxEntity data);
    }
}
