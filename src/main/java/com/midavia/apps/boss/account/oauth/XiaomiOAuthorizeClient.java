/*
 * Runs one OAuth authorization through the XiaomiOAuthorize library and passes the outcome to an
 * OAuthorizeInterface. call configures the request and starts it from the activity, which returns
 * a future. waitAndGetResults blocks on that future in a background AsyncTask and reports on the
 * main thread with either the authorization code or an exception whose message carries the error.
 */
package com.midavia.apps.boss.account.oauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.AsyncTask;

import com.midavia.apps.boss.util.Utils;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiOAuthorizeClient {

    private final OAuthorizeInterface mCallback;
    private final Activity mActivity;
    private final long mClientId;
    private final String mRedirectUrl;

    static final boolean sKeepCookies = true;
    static final int[] sScopes = {1, 3};

    public XiaomiOAuthorizeClient(Activity activity, long clientId, String redirectUrl,
            OAuthorizeInterface callback) {
        mActivity = activity;
        mClientId = clientId;
        mRedirectUrl = redirectUrl;
        mCallback = callback;
    }

    public void call() {
        // A new state value from SecureRandom for each request, in decimal form.
        String state = String.valueOf(new SecureRandom().nextLong());

        XiaomiOAuthorize authorize = new XiaomiOAuthorize()
                .setAppId(mClientId)
                .setRedirectUrl(mRedirectUrl)
                .setState(state)
                .setKeepCookies(sKeepCookies);
        if (Utils.isSystemSignature(mActivity)) {
            authorize.setNoMiui(false);
            authorize.setSkipConfirm(true);
        } else {
            authorize.setNoMiui(true);
            authorize.setSkipConfirm(false);
        }
        // startGetOAuthCode returns at once with a future; the result is awaited off the main
        // thread.
        XiaomiOAuthFuture<XiaomiOAuthResults> xiaomiOAuthFuture = authorize.startGetOAuthCode(mActivity);
        waitAndGetResults(xiaomiOAuthFuture);
    }

    private <V> void waitAndGetResults(final XiaomiOAuthFuture<V> xiaomiOAuthFuture) {
        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so a long wait for
        // the user does not hold up other AsyncTasks queued in the app.
        new AsyncTask<Void, Void, V>() {
            // Holds the exception caught in doInBackground for onPostExecute; AsyncTask makes
            // fields set in the background step visible in the post step.
            Exception e;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected V doInBackground(Void... params) {
                try {
                    // getResult blocks until authorization finishes or fails; each of the three
                    // caught exceptions is stored and null is returned.
                    V result = xiaomiOAuthFuture.getResult();
                    return result;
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
            protected void onPostExecute(V v) {
                // Runs on the main thread. An error result becomes an exception whose message is
                // JSON with errorCode and errorMessage. A null result becomes an exception built
                // from the stored error's toString, or a fixed message when nothing was caught.
                if (v != null) {
                    if (v instanceof XiaomiOAuthResults) {
                        XiaomiOAuthResults xiaomiOAuthResults = (XiaomiOAuthResults)v;
                        if (xiaomiOAuthResults.hasError()) {
                            JSONObject entity = new JSONObject();
                            try {
                                entity.put("errorCode", xiaomiOAuthResults.getErrorCode());
                                entity.put("errorMessage", xiaomiOAuthResults.getErrorMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            mCallback.onError(new Exception(entity.toString()));
                        } else {
                            mCallback.onSuccess(xiaomiOAuthResults.getCode());
                        }
                    }
                } else {
                    if (e != null) {
                        mCallback.onError(new Exception(e.toString()));
                    } else {
                        mCallback.onError(new Exception("done and ... get no result :" ));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
