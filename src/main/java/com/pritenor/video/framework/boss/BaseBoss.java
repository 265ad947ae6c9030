/*
 * Wraps the Xiaomi OAuth SDK to obtain an authorization code, an access token and an open id per
 * client id. Each result reaches OAuthInterface.onOAuthCallBack with type 0, 1 or 2 respectively.
 * Tokens and open ids live in static maps shared by every instance and are mirrored to SPUtil
 * under the client id as a string, so the getters check memory first and then stored values. The
 * SDK futures block, so they are awaited on AsyncTask's thread pool, and results are handed back
 * in onPostExecute on the main thread. resetData clears both caches and all stored values, then
 * asks the subclass to rebuild them from the remembered activity.
 */
package com.pritenor.video.framework.boss;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.framework.boss.bossinterface.OAuthInterface;
import com.pritenor.video.framework.boss.utils.SPUtil;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.xiaomi.account.auth.AuthorizeApi;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseBoss {
    private static final String TAG_BASE = "BaseBoss";
    /**
     * Static, so a token or open id cached by one instance is visible to all; keyed by client id.
     */
    protected static Map<Long, String> mMapBssAccessToken;
    protected static Map<Long, String> mMapBssOpenId;
    /**
     * 主Activity
     */
    protected WeakReference<Activity> mMainActivity;

    protected abstract void regainTokenAndOpenId(Activity activity);

    /**
     * A null or finishing activity returns with no callback. On MIUI 8.2 the fast flow is asked
     * for a code; elsewhere the standard code flow runs. The task reports the code with type 0, or
     * an empty string when the SDK fails.
     */
    public void queryOAuthCode(Activity activity, long clientId, String redirectUrl, OAuthInterface listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        XiaomiOAuthorize oauthorize = new XiaomiOAuthorize();
        oauthorize.setAppId(clientId)
                .setRedirectUrl(redirectUrl)
                .setScope(new int[]{1, 3})
                .setKeepCookies(false)
                .setNoMiui(false)
                .setSkipConfirm(true);

        XiaomiOAuthFuture<XiaomiOAuthResults> future;
        // MIUI 系统且版本号为 8.2 时使用 fastOAuth
        if (AppConfig.IS_MIUI_SYSTEM && MiuiUtils.isMiuiVersionCodeEqualsInt("8.2")) {
            future = oauthorize.fastOAuth(activity, "code");
        } else {
            future = oauthorize.startGetOAuthCode(activity);
        }

        new GetOAuthCodeAsyncTask(future, clientId, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取 OAuth access token，优先使用内存缓存
     */
    public void doQueryOAuthToken(Activity activity, long clientId, String redirectUrl, OAuthInterface listener) {
        // 在内存中获取token
        if (mMapBssAccessToken.containsKey(clientId)) {
            // A memory hit answers synchronously before the activity check, so it works even with
            // a null activity, but the listener must be non-null here.
            listener.onOAuthCallBack(1, mMapBssAccessToken.get(clientId));
            return;
        }

        // Only the memory map is checked above; values saved to SPUtil are not consulted on this
        // path.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(clientId)
                .setRedirectUrl(redirectUrl)
                .setScope(new int[]{3})
                .setKeepCookies(false)
                .setNoMiui(false)
                .setSkipConfirm(true)
                .startGetAccessToken(activity);

        new GetAccessTokenAsyncTask(future, clientId, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * 获取 OpenId，优先使用内存缓存
     */
    public void doQueryOpenId(long clientId, String ticket, OAuthInterface listener) {

        // 判断内存是否已经有openid
        if (mMapBssOpenId.containsKey(clientId)) {
            // The open id request takes the access token as its ticket; a null listener is allowed
            // on both paths.
            if (listener != null) {
                listener.onOAuthCallBack(2, mMapBssOpenId.get(clientId));
            }
        } else {
            new GetOpenIdAsyncTask(clientId, ticket, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }
    /**
     * Example: cid 123 checks the map, then stored values under the key "123".
     */
    public String getOpenId(long cid) {
        // 在内存中获取openid
        if (mMapBssOpenId.containsKey(cid)) {
            return mMapBssOpenId.get(cid);
        }

        return SPUtil.getOpenId(String.valueOf(cid));
    }

    /**
     * cidKey is a cp value under which regainTokenAndOpenId stored the client id.
     */
    public String getOpenId(String cidKey) {
        long cid = SPUtil.getLong(cidKey);

        return getOpenId(cid);
    }

    public String getAccessToken(String cidKey) {
        long cid = SPUtil.getLong(cidKey);

        return getAccessToken(cid);
    }

    public String getAccessToken(long cid) {

        // 在内存中获取token
        if (mMapBssAccessToken.containsKey(cid)) {
            return mMapBssAccessToken.get(cid);
        }

        return SPUtil.getAccessToken(String.valueOf(cid));
    }

    /**
     * Stored values are cleared before the subclass regains tokens, so the cp-to-client-id
     * mappings and asset times are also gone at that point.
     */
    protected void resetData() {
        if (mMapBssAccessToken != null) {
            mMapBssAccessToken.clear();
        }

        if (mMapBssOpenId != null) {
            mMapBssOpenId.clear();
        }

        SPUtil.removeAllValue();

        if (mMainActivity != null && mMainActivity.get() != null) {
            regainTokenAndOpenId(mMainActivity.get());
        }
    }




    /**
     * The listener is held weakly, so a listener referenced only by this task can be collected
     * before onPostExecute, and then no callback happens.
     */
    protected class GetOAuthCodeAsyncTask extends AsyncTask<Void, Void, XiaomiOAuthResults> {
        XiaomiOAuthFuture<XiaomiOAuthResults> future;
        long clientId;
        WeakReference<OAuthInterface> listener;

        public GetOAuthCodeAsyncTask(XiaomiOAuthFuture<XiaomiOAuthResults> future, long clientId, OAuthInterface listener) {
            this.future = future;
            this.clientId = clientId;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... voids) {
            Log.d(TAG_BASE, "getCode doInBackground");
            XiaomiOAuthResults ret = null;
            try {
                // getResult blocks until the SDK flow finishes; any exception yields a null
                // result, which becomes an empty code.
                ret = future.getResult();
            } catch (Exception e) {
                Log.d(TAG_BASE, "getCode doInBackground: e = " + e.getMessage());
                ret = null;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults result) {
            Log.d(TAG_BASE, "getCode onPostExecute");
            super.onPostExecute(result);
            String code = result != null ? result.getCode() : "";
            if (listener != null && listener.get() != null) {
                listener.get().onOAuthCallBack(0, code);
            }
        }
    }

    /**
     * The listener is held softly. An SDK exception leaves the result null, so no callback fires
     * at all.
     */
    protected class GetAccessTokenAsyncTask extends AsyncTask<Void, Void, XiaomiOAuthResults> {
        XiaomiOAuthFuture<XiaomiOAuthResults> future;
        long clientId;
        SoftReference<OAuthInterface> listener;

        public GetAccessTokenAsyncTask(XiaomiOAuthFuture<XiaomiOAuthResults> future, long clientId, OAuthInterface listener) {
            this.future = future;
            this.clientId = clientId;
            this.listener = new SoftReference<>(listener);
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... voids) {
            Log.d(TAG_BASE, "getToken doInBackground");
            XiaomiOAuthResults ret = null;
            try {
                ret = future.getResult();
            } catch (Exception e) {
                Log.d(TAG_BASE, "getToken doInBackground: e = " + e.getMessage());
                listener = null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults result) {
            Log.d(TAG_BASE, "getToken onPostExecute");
            if (result != null) {
                String token = result.getAccessToken();
                // 将token保存到SP，key用clientId
                if (!TextUtils.isEmpty(token)) {

                    // Only non-empty tokens are cached, but the listener below still receives type
                    // 1 with whatever token came back.
                    mMapBssAccessToken.put(clientId, token);
                    SPUtil.putAccessToken(String.valueOf(clientId), token);
                }

                if (listener != null && listener.get() != null) {
                    listener.get().onOAuthCallBack(1, token);
                }
            }
        }
    }

    /**
     * Fetches the open id from /user/openidV2 with the client id and token. It yields data.openId
     * only when the response code is 0; other codes, parse errors and network exceptions yield
     * null.
     */
    protected class GetOpenIdAsyncTask extends AsyncTask<Void, Void, String> {
        private long clientId;
        private String accessToken;
        private SoftReference<OAuthInterface> listener;

        public GetOpenIdAsyncTask(long clientid, String accessToken, OAuthInterface listener) {
            this.clientId = clientid;
            this.accessToken = accessToken;
            this.listener = new SoftReference<>(listener);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String result = AuthorizeApi.doHttpGet("/user/openidV2", clientId, accessToken);
                JSONObject o;
                o = new JSONObject(result);
                if (o.getInt("code") == 0) {
                    JSONObject data = o.getJSONObject("data");
                    return data.getString("openId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            // Only a non-empty open id is cached, while the listener receives type 2 even with a
            // null result.
            if (!TextUtils.isEmpty(ret)) {
                mMapBssOpenId.put(clientId, ret);
                SPUtil.putOpenId(String.valueOf(clientId), ret);
            }
            if (listener != null && listener.get() != null) {
                listener.get().onOAuthCallBack(2, ret);
            }
        }
    }
}
