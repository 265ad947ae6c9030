/*
 * Asset check callback: success yields try code, access token and open id; failure gives a code
 * and message; free video has its own hook.
 */
package com.pritenor.video.framework.boss.bossinterface;

public interface CheckAssetsInterface {

    public static final int CODE_MI_ACCOUNT_NOT_LOGIN = 1;
    public static final int CODE_NOT_HAVE_VIP_ASSET = 2;

    void onSuccess(String tryCode, String accessToken, String openId);

    void onError(int code, String msg);

    void onFreeVideoCallback();
}
