/*
 * Asynchronous backend calls for assets and three login styles, each reporting through an OkHttp
 * Callback instead of returning a value.
 */
package com.midavia.apps.boss.account.oauth;

import okhttp3.Callback;

public interface AccountService {
    void getAssets(String accessToken, String macKey, Callback callback);
    void loginByAccessToken(String accessToken, String macKey, Callback callback);
    void loginByCredential(String email, String password, Callback callback);
    void loginBySenderUser(String senderId, String email, String password, String signature, Callback callback);
}
