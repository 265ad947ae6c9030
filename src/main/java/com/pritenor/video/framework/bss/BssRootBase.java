/*
 * Process-wide OAuth helper that gets an authorization code, an access token and an open id for a
 * client id, caching the last two in static maps. getInstance builds the singleton by reflection
 * from a class name, so the result is that class cast to BssRootBase, or null. Code and token
 * lookups start an OAuth future from an Activity and resolve it on AsyncTask's thread pool,
 * delivering results on the main thread. The open id lookup needs a token first and, on success,
 * persists both token and open id under the current account name. Reads check the memory maps
 * before stored values, and invalidateData empties both maps.
 */
package com.pritenor.video.framework.bss;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.bss.minterface.IQueryAccessTokenCallback;
import com.pritenor.video.framework.bss.minterface.IQueryOAuthCodeCallback;
import com.pritenor.video.framework.bss.minterface.IQueryOpenIdCallback;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.xiaomi.account.auth.AuthorizeApi;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class BssRootBase {
    private static final String TAG = "BssRootBase";

    /**
     * Memory caches keyed by client id. They are static so the static GetAccessTokenAsyncTask can
     * write to them. They are filled by the async tasks, read before stored preferences, and
     * cleared by invalidateData.
     */
    protected static Map<Long, String> mMapBssAccessToken;
    protected static Map<Long, String> mMapBssOpenId;
    /**
     * Weak, so the helper never keeps a finished Activity alive; invalidateData reads it to
     * refetch.
     */
    protected WeakReference<Activity> mMainActivity;
    /**
     * Cleared by invalidateData and resetCheckBoss so the next check runs again.
     */
    protected boolean hasCheckedBoss = false;
    public boolean isVipUser = false;
    public boolean hasCheckPayable = false;

    protected static BssRootBase mInstance;

    /**
     * Double-checked locking creates the instance once. Class.forName needs the named class
     * present with a public no-arg constructor. On any caught exception mInstance stays null, null
     * is returned, and the next call tries again.
     */
    public static BssRootBase getInstance() {
        if (mInstance == null) {
            synchronized (BssRootBase.class) {
                if (mInstance == null) {
                    try {
                        mInstance = (BssRootBase) Class.forName("com.pritenor.video.core.feature.bss.BssManager").newInstance();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null when UserManager reports no account; callers pass the result straight into
     * storage keys.
     */
    public String getAccountName(Context context) {
        Account account = UserManager.getInstance().getAccount(context);
        if (account != null) {
            return account.name;
        }
        return null;
    }

    /**
     * Drops both caches and the checked flag; later reads fall back to stored values until new
     * lookups refill the maps.
     */
    protected void invalidateData(Account account) {
        mMapBssAccessToken.clear();
        mMapBssOpenId.clear();
        hasCheckedBoss = false;
        // Refetch only with a live Activity and an account; with a null account the caches just
        // stay empty.
        if (mMainActivity != null && mMainActivity.get() != null && account != null) {
            doQueryTokenAndOpenId(mMainActivity.get());
        }
    }

    public void resetCheckBoss() {
        hasCheckedBoss = false;
    }

    /**
     * If the Activity is null or finishing this returns without ever calling the listener. Codes
     * are not cached, so each call opens a new OAuth flow.
     */
    public void doQueryOAuthCode(final Activity activity, long clientId, String redirectUrl, IQueryOAuthCodeCallback listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        XiaomiOAuthorize authori = new XiaomiOAuthorize()
                .setAppId(clientId)
                .setRedirectUrl(redirectUrl)
                .setScope(new int[]{1, 3})
                .setKeepCookies(false)
                .setNoMiui(false)
                .setSkipConfirm(true);
        XiaomiOAuthFuture<XiaomiOAuthResults> future;
        // fastOAuth is used only on a MIUI system where MiuiUtils matches version "8.2"; all other
        // devices take startGetOAuthCode.
        if (AppConfig.IS_MIUI_SYSTEM && MiuiUtils.isMiuiVersionCodeEqualsInt("8.2")) {
            future = authori.fastOAuth(activity, "code");
        } else {
            future = authori.startGetOAuthCode(activity);
        }
        // THREAD_POOL_EXECUTOR lets several lookups run in parallel instead of queuing on
        // AsyncTask's serial default.
        new GetOAuthCodeAsyncTask(future, clientId, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A cached token is returned synchronously, before the Activity check, so it works even with a
     * null Activity. Otherwise a new token flow starts, and a null or finishing Activity ends the
     * call silently with no callback.
     */
    public void doQueryAccessToken(final Activity activity, long clientId, String redirectUrl, IQueryAccessTokenCallback listener) {
        if (mMapBssAccessToken.containsKey(clientId)) {
            listener.onQueryAccessTokenCallback(mMapBssAccessToken.get(clientId));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize().setAppId(clientId)
                .setRedirectUrl(redirectUrl)
                .setScope(new int[]{3})
                .setKeepCookies(false)
                .setNoMiui(false)
                .setSkipConfirm(true)
                .startGetAccessToken(activity);
        new GetAccessTokenAsyncTask(future, clientId, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Needs an access token rather than an Activity. A cache hit calls back at once, skipping a
     * null listener. A miss always starts a network lookup, even with a null listener, so the open
     * id still gets cached and stored.
     */
    public void doQueryOpenId(long clientId, String accessToken, IQueryOpenIdCallback listener) {
        if (mMapBssOpenId.containsKey(clientId)) {
            if (listener != null) {
                listener.onQueryOpenIdCallback(mMapBssOpenId.get(clientId));
            }
        } else {
            new GetOpenIdAsyncTask(clientId, accessToken, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks the memory cache first, then the value stored for the current account under
     * "accesstoken" and this client id. The stored value is not copied back into the map.
     */
    public String getAccessToken(Context context, long clientId) {
        String res;
        if (mMapBssAccessToken.containsKey(clientId)) {
            res = mMapBssAccessToken.get(clientId);
        } else {
            res = SharePreferenceManager.load(context, getAccountName(context), "accesstoken", String.valueOf(clientId));
        }
        return res;
    }

    /**
     * Same lookup order as getAccessToken, with the "openid" key type.
     */
    public String getOpenId(Context context, long clientId) {
        String res;
        if (mMapBssOpenId.containsKey(clientId)) {
            res = mMapBssOpenId.get(clientId);
        } else {
            res = SharePreferenceManager.load(context, getAccountName(context), "openid", String.valueOf(clientId));
        }
        return res;
    }

    /**
     * Resolves the client id for a client type through SharePreferenceManager.readReflect, then
     * uses the numeric lookup.
     */
    public String getAccessToken(Context context, String clientType) {
        long clientId = SharePreferenceManager.readReflect(context, clientType);
        return getAccessToken(context, clientId);
    }

    /**
     * Same client type resolution, then the numeric open id lookup.
     */
    public String getOpenId(Context context, String clientType) {
        long clientId = SharePreferenceManager.readReflect(context, clientType);
        return getOpenId(context, clientId);
    }

    /**
     * Static, holding the listener weakly, so a pending OAuth future does not keep its caller
     * reachable; if the listener is collected, the code is dropped.
     */
    protected static class GetOAuthCodeAsyncTask extends AsyncTask<Void, Void, XiaomiOAuthResults> {
        final XiaomiOAuthFuture<XiaomiOAuthResults> future;
        final long clientId;
        final WeakReference<IQueryOAuthCodeCallback> listener;

        public GetOAuthCodeAsyncTask(XiaomiOAuthFuture<XiaomiOAuthResults> future, long clientId, IQueryOAuthCodeCallback listener) {
            this.future = future;
            this.clientId = clientId;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... params) {
            Log.d(TAG, "doInBackground");
            XiaomiOAuthResults result = null;
            try {
                // getResult blocks until the user flow finishes; any exception becomes a null
                // result.
                result = future.getResult();
            } catch (Exception e) {
                Log.d(TAG, "doInBackground: e = " + e.getMessage());
            }
            return result;
        }


        @Override
        protected void onPostExecute(XiaomiOAuthResults xiaomiOAuthResults) {
            Log.d(TAG, "onPostExecute");
            if (xiaomiOAuthResults != null) {
                String code = xiaomiOAuthResults.getCode();
                if (listener != null && listener.get() != null) {
                    listener.get().onQueryOAuthCodeCallback(code);
                }
            } else {
                Log.d(TAG, "exception occured");
                if (listener != null && listener.get() != null) {
                    // Failure is reported as an empty string, so the listener sees "" rather than
                    // null.
                    listener.get().onQueryOAuthCodeCallback("");
                }
            }
        }
    }

    /**
     * Like the code task, but it caches the token and holds the listener through a SoftReference.
     * The reference is cleared after delivery, so the callback fires at most once.
     */
    protected static class GetAccessTokenAsyncTask extends AsyncTask<Void, Void, XiaomiOAuthResults> {
        final XiaomiOAuthFuture<XiaomiOAuthResults> future;
        final long clientId;
        SoftReference<IQueryAccessTokenCallback> listener;

        public GetAccessTokenAsyncTask(XiaomiOAuthFuture<XiaomiOAuthResults> future, long clientId, IQueryAccessTokenCallback listener) {
            this.future = future;
            this.clientId = clientId;
            this.listener = new SoftReference<>(listener);
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... params) {
            Log.d(TAG, "doInBackground");
            XiaomiOAuthResults result = null;
            try {
                result = future.getResult();
            } catch (Exception e) {
                Log.d(TAG, "doInBackground: e = " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults xiaomiOAuthResults) {
            Log.d(TAG, "onPostExecute");
            if (xiaomiOAuthResults != null) {
                String accessToken = xiaomiOAuthResults.getAccessToken();
                // Only a non-empty token is cached, but the listener still receives whatever value
                // came back, empty or null.
                if (!TextUtils.isEmpty(accessToken)) {
                    mMapBssAccessToken.put(clientId, accessToken);
                }
                if (listener != null && listener.get() != null) {
                    listener.get().onQueryAccessTokenCallback(accessToken);
                }
            } else {
                Log.d(TAG, "exception occured");
                if (listener != null && listener.get() != null) {
                    listener.get().onQueryAccessTokenCallback("");
                }
            }
            // Dropping the reference lets the listener be collected once this task finishes.
            listener = null;
        }
    }

    /**
     * Inner rather than static because onPostExecute calls the enclosing getAccountName.
     */
    protected class GetOpenIdAsyncTask extends AsyncTask<Void, Void, String> {
        private final long mClientId;
        private final String mAccessToken;
        private SoftReference<IQueryOpenIdCallback> mOnQueryOpenIdListener;

        /**
         * Application context, so saving results needs no Activity.
         */
        private final Context mContext = FrameworkApplication.getAppContext();

        public GetOpenIdAsyncTask(long clientId, String accessToken, IQueryOpenIdCallback listener) {
            mClientId = clientId;
            mAccessToken = accessToken;
            mOnQueryOpenIdListener = new SoftReference<>(listener);
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                // A reply whose code is not 0 leaves res null, as does any network or JSON error
                // caught below.
                String jsonStr = AuthorizeApi.doHttpGet("/user/openidV2", mClientId, mAccessToken);
                JSONObject response = new JSONObject(jsonStr);
                int code = response.getInt("code");
                if (code == 0) {
                    JSONObject data = response.getJSONObject("data");
                    res = data.getString("openId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String openId) {
            super.onPostExecute(openId);
            // On success both values are cached and persisted under the account name.
            // saveToSharePreference skips the write when the account name or token is empty, so
            // with no signed-in account only the memory cache is filled.
            if (!TextUtils.isEmpty(openId)) {
                mMapBssOpenId.put(mClientId, openId);
                BssUtils.saveToSharePreference(mContext, getAccountName(mContext), "accesstoken",
                        String.valueOf(mClientId), mAccessToken);
                BssUtils.saveToSharePreference(mContext, getAccountName(mContext), "openid",
                        String.valueOf(mClientId), openId);
            }
            if (mOnQueryOpenIdListener != null && mOnQueryOpenIdListener.get() != null) {
                // The listener also gets null when the response code was non-zero or the request
                // failed.
                mOnQueryOpenIdListener.get().onQueryOpenIdCallback(openId);
            }
            mOnQueryOpenIdListener = null;
        }
    }

    protected void doQueryTokenAndOpenId(Activity activity) {

    }

}
