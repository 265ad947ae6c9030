/*
 * Runs a two-step login: it first gets an authorization code from the Xiaomi account OAuth SDK,
 * then sends that code with fixed parameters to the small-video login endpoint and reports the
 * outcome to the caller's LoginCallback. login starts the SDK flow, waitAndShowFutureResult blocks
 * on its future on a background thread and hands the code on in onPostExecute, and loginHuoshan
 * makes the network request. The callback is held only weakly, so results are dropped once it has
 * been collected, and each login call replaces it.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.AsyncTask;

import com.pritenor.video.feature.smallvideo.network.OAuthEntity;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OAuthData {

    // 小米开放平台应用 ID
    private final int mAppId = 0;
    /**
     * Given to the SDK authorization and sent again as redirect_uri in the code exchange, so both
     * steps use the same value.
     */
    private final String mRedirectUrl = "https://open.toutiao.com/passport/web/auth/callback";

    private WeakReference<LoginCallback> mCallback;

    /**
     * Cached pool that runs the AsyncTask, so the blocking getResult call does not wait behind
     * other tasks on AsyncTask's default serial executor.
     */
    private Executor mExecutor;

    public OAuthData() {
        mExecutor = Executors.newCachedThreadPool();
    }

    public void login(Activity activity, LoginCallback callback) {
        mCallback = new WeakReference<>(callback);

        // Asks for the code response type, so the result carries an authorization code rather than
        // a token.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(mAppId)
                .setRedirectUrl(mRedirectUrl)
                .fastOAuth(activity, "code");

        waitAndShowFutureResult(future);
    }

    private void loginHuoshan(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("aid", "YOUR_AID");
        params.put("platform", "xiaomi");
        params.put("platform_app_id", "YOUR_PLATFORM_APP_ID");
        params.put("is_create", "1");
        params.put("need_oauth_token", "1");
        params.put("redirect_uri", mRedirectUrl);
        SmallVideoApi.get().login(params).enqueue(new Callback<SmallVideoResponseEntity<OAuthEntity>>() {
            @Override
            public void onResponse(Call<SmallVideoResponseEntity<OAuthEntity>> call, Response<SmallVideoResponseEntity<OAuthEntity>> response) {
                LoginCallback callback = mCallback.get();
                if (callback == null)
                    return;
                // A missing body, as on an error status, and a missing data field both report
                // failure with no entity.
                if (response.body() == null) {
                    callback.loginCompleted(false, null);
                    return;
                }
                OAuthEntity oAuthEntity = response.body().getData();
                if (oAuthEntity == null) {
                    callback.loginCompleted(false, null);
                    return;
                }
                callback.loginCompleted(true, oAuthEntity);
            }

            @Override
            public void onFailure(Call<SmallVideoResponseEntity<OAuthEntity>> call, Throwable t) {
                LoginCallback callback = mCallback.get();
                if (callback == null)
                    return;
                callback.loginCompleted(false, null);
            }
        });
    }

    private <V> void waitAndShowFutureResult(final XiaomiOAuthFuture<V> future) {
        new AsyncTask<Void, Void, V>() {
            Exception e;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected V doInBackground(Void... params) {
                // getResult blocks until the SDK flow ends, which is why it runs in the
                // background; each of the three caught exceptions makes the task return null.
                try {
                    return future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (XMAuthericationException e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(V result) {
                // On an exception or a null result, the callback is told that login failed.
                if (result != null) {
                    // Only an XiaomiOAuthResults result goes on to the server login, using its
                    // authorization code.
                    if (result instanceof XiaomiOAuthResults) {
                        XiaomiOAuthResults xmOAuthResults = (XiaomiOAuthResults) result;

                        loginHuoshan(xmOAuthResults.getCode());
                    }

                } else {
                    LoginCallback callback = mCallback.get();
                    if (callback != null)
                        callback.loginCompleted(false, null);
                }
            }
        }.executeOnExecutor(mExecutor);
    }

    public interface LoginCallback {
        void loginCompleted(boolean success, OAuthEntity oAuthEntity);
    }
}
