/*
 * Keeps the signed-in user for the app and supports three ways of logging in: re-checking a token
 * saved in SharedPreferences, trading an OAuth authorization code from XiaomiOAuthorizeClient, and
 * logging in with credentials the caller supplies. Network replies arrive on OkHttp callback
 * threads and are parsed there with Gson. The outcome is then posted through mHandler to the main
 * thread, which updates mUserAccount and mLocalUserAccount and calls the UserAccountCallback and
 * notifyAccountInfoUpdate. mState is a session token captured when each request starts; logout
 * replaces it, and each callback compares the two when the reply arrives and stops if they differ.
 */
package com.midavia.apps.boss.account.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.midavia.apps.boss.account.BaseUserAccountManager;
import com.midavia.apps.boss.account.UserAccount;
import com.midavia.apps.boss.account.UserAccountCallback;
import com.midavia.apps.boss.account.UserAccountManagerBuilder;
import com.midavia.apps.boss.account.UserAssetsCallback;
import com.midavia.apps.boss.account.UserAssetsResponse;
import com.midavia.apps.boss.account.exception.UserAccountAlreadyLoginException;
import com.midavia.apps.boss.account.exception.UserAccountException;
import com.midavia.apps.boss.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OAuthUserAccountManager extends BaseUserAccountManager {

    private final static String TAG = "OAuthUserAccountManager";
    private final Context mAppContext;
    /**
     * Success value of the err_code and errCode fields in the service's JSON replies; those int
     * fields are widened to long for the comparison.
     */
    private final static long ERROR_OK = 200;
    /**
     * Channel name sent with an authorization code to loginByCredential, and so the prefix of user
     * ids built from those replies.
     */
    private final static String CHANNEL_XIAOMI = "xiaomi";

    private AccountService mAccountService;
    private long mAppId;
    private String mRedirectUrl;
    /**
     * Session token for in-flight requests; volatile because OkHttp callback threads read it while
     * logout may rewrite it on another thread.
     */
    private volatile String mState;
    /**
     * Account confirmed by the server in this process; null until a login or token check succeeds,
     * so user() and getAsset treat null as logged out.
     */
    private UserAccount mUserAccount;
    /**
     * Account restored from, or last written to, preferences; the login overloads reuse its token
     * to skip the OAuth step.
     */
    private UserAccount mLocalUserAccount;
    /**
     * Bound to the main looper so callbacks for network results, and the state changes made with
     * them, run on the UI thread.
     */
    private Handler mHandler;
    private final boolean mDebugMode;

    /**
     * mAppContext must be set before loadUserAccount runs, because every preference key is built
     * from its package name. The saved account is only remembered here; mUserAccount stays null
     * until a login call verifies it.
     */
    public OAuthUserAccountManager(UserAccountManagerBuilder builder) {
        mDebugMode = builder.getDebugMode();
        mAppContext = builder.getAppContext();
        mLocalUserAccount = loadUserAccount(mAppContext);
        mAccountService = builder.getApiClient();
        mAppId = builder.getAppId();
        mRedirectUrl = builder.getRedirectUrl();
        mState = generateFlag();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The file name and every key are prefixed with the package name; for example, package
     * com.example.app gives the file com.example.app.USER_ACCOUNT_MANAGER_PREF_FILE_KEY. The
     * default locale has no effect on a plain %s substitution.
     */
    private String getFileKey() {
        return String.format(Locale.getDefault(), "%s.USER_ACCOUNT_MANAGER_PREF_FILE_KEY",
                mAppContext.getPackageName());
    }

    private String getTokenKey() {
        return String.format(Locale.getDefault(), "%s.TOKEN_KEY", mAppContext.getPackageName());
    }

    /**
     * Returns the preference key under which the nickname is stored, not the nickname itself.
     */
    private String getNickName() {
        return String.format(Locale.getDefault(), "%s.NICK_NAME_KEY", mAppContext.getPackageName());
    }

    private String getAvatarUrlKey() {
        return String.format(Locale.getDefault(), "%s.AVATAR_URL_KEY",
                mAppContext.getPackageName());
    }

    private String getGenderKey() {
        return String.format(Locale.getDefault(), "%s.GENDER_KEY", mAppContext.getPackageName());
    }

    private String getUserIdKey() {
        return String.format(Locale.getDefault(), "%s.USER_ID_KEY", mAppContext.getPackageName());
    }

    /**
     * Turns a Random seeded from uptime into a decimal string; callers only compare it with equals
     * against a value captured earlier.
     */
    private String generateFlag() {
        return String.valueOf(new Random(SystemClock.uptimeMillis()).nextLong());
    }

    /**
     * Returns null when Utils.isEmpty reports either the token or the user id, so a record missing
     * either one counts as no saved login. Nickname, avatar and gender are optional and default to
     * null, null and 0.
     */
    private UserAccount loadUserAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getFileKey(), Context.MODE_PRIVATE);
        String token = prefs.getString(getTokenKey(), null);
        String id = prefs.getString(getUserIdKey(), null);
        if (Utils.isEmpty(token) || Utils.isEmpty(id)) {
            return null;
        }

        UserAccount result = new UserAccount();
        result.setUserId(id);
        result.setAccessToken(token);
        result.setAvatarUrl(prefs.getString(getAvatarUrlKey(), null));
        result.setGenderInt(prefs.getInt(getGenderKey(), 0));
        result.setNickName(prefs.getString(getNickName(), null));

        return result;
    }

    /**
     * A null account clears the record: putString with null removes the key, and gender goes back
     * to 0, which loadUserAccount then reads as no login. apply updates the in-memory preferences
     * at once and writes the file in the background, so a later load in this process sees the
     * change.
     */
    private void saveUserAccount(Context context, UserAccount account) {
        SharedPreferences prefs = context.getSharedPreferences(getFileKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (account == null) {
            editor.putString(getTokenKey(), null);
            editor.putString(getUserIdKey(), null);
            editor.putString(getNickName(), null);
            editor.putString(getAvatarUrlKey(), null);
            editor.putInt(getGenderKey(), 0);
        } else {
            editor.putString(getTokenKey(), account.getAccessToken());
            editor.putString(getUserIdKey(), account.getUserId());
            editor.putString(getNickName(), account.getNickName());
            editor.putString(getAvatarUrlKey(), account.getAvatarUrl());
            editor.putInt(getGenderKey(), account.getGender());
        }
        editor.apply();
    }

    @Override
    public UserAccount user() {
        return mUserAccount;
    }

    @Override
    public void login(UserAccountCallback callback) {
        if (mUserAccount == null && mLocalUserAccount != null) {
            loginByAccessToken(mLocalUserAccount.getUserId(), mLocalUserAccount.getAccessToken(),
                    callback);
        } else {
            if (callback == null)
                return;

            if (mUserAccount != null) {
                callback.onFailure(new UserAccountAlreadyLoginException());
            } else {
                callback.onFailure(new UserAccountException("There is no accessToken"));
            }
        }
    }

    @Override
    public void login(String uid, String serviceToken, String passToken, String channel,
            UserAccountCallback callback) {
        logout(null);

        loginBySenderUser(uid, serviceToken, passToken, channel, callback);
    }

    @Override
    public void login(@NonNull Activity activity, UserAccountCallback callback) {

        if (mUserAccount == null && mLocalUserAccount != null) {
            loginByAccessToken(activity, mLocalUserAccount.getUserId(),
                    mLocalUserAccount.getAccessToken(), callback);
        } else if (mUserAccount == null && mLocalUserAccount == null) {
            loginByOAuth2(activity, callback);
        } else if (callback != null) {
            callback.onFailure(new UserAccountAlreadyLoginException());
        }
    }

    @Override
    public void logout(UserAccountCallback callback) {
        logout(false, callback);
    }

    @Override
    public void logout(boolean force, UserAccountCallback callback) {
        mLocalUserAccount = null;
        mUserAccount = null;
        mState = generateFlag();
        saveUserAccount(mAppContext, null);
        if (force) {
            notifyAccountInfoUpdate();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void getAsset(UserAssetsCallback callback) {
        if (mUserAccount != null) {
            getUserAssets(mUserAccount.getUserId(), mUserAccount.getAccessToken(), callback);
        } else {
            if (callback != null)
                callback.onFailure(1);
        }
    }

    @Override
    public void getAsset(String uid, String serviceToken, UserAssetsCallback callback) {
        getUserAssets(uid, serviceToken, callback);
    }

    /**
     * 根据授权码获取用户
     * 
     * @param code 授权码
     */
    private void getAccountResponseByCode(String code, Callback callback) {
        // The reply is handled by loginByOAuth2, which expects the same AccountServiceResponse
        // JSON as the sender-user login.
        mAccountService.loginByCredential(CHANNEL_XIAOMI, code, callback);
    }

    /**
     * 解析用户信息
     */
    private UserAccount getUserAccountByAccountResponse(AccountServiceResponse response) {
        // Returns null for a missing reply or any err_code other than 200. Otherwise the user id
        // is the channel and the id joined by an underscore, so channel xiaomi and id 12345 give
        // xiaomi_12345, and the service token becomes the access token.
        if (response != null) {
            if (response.getErr_code() == ERROR_OK) {

                UserAccount account = new UserAccount()
                        .setUserId(response.getChannel() + "_" + response.getId())
                        .setNickName(response.getNickName())
                        .setAvatarUrl(response.getIcon())
                        .setAccessToken(response.getServiceToken())
                        .setGenderString(response.getGender());
                return account;
            }
        }
        return null;
    }

    /**
     * A successful check yields no new profile. When err_code is 200 and verify_result is true,
     * the saved mLocalUserAccount is returned as it is; any other reply, or no saved account,
     * gives null.
     */
    private UserAccount getVerifyTokenResponse(VerifyTokenResponse response) {
        if (response != null) {
            if (response.errCode == ERROR_OK && response.verifyResult) {
                if (mLocalUserAccount != null) {
                    return mLocalUserAccount;
                }
            }
        }
        return null;
    }

    /**
     * Returns the assets array only when errCode is 200, otherwise null, which the caller maps to
     * failure code 1.
     */
    private JsonArray getUserAssetsResponse(UserAssetsResponse response) {
        if (response.errCode == ERROR_OK) {
            return response.assets;
        }
        return null;
    }

    /**
     * Reads the whole body as a string, which consumes it, then closes the body and the response.
     * An IOException while reading is printed and null is returned, which callers treat like an
     * empty body.
     */
    private String getBody(Response response) {

        String body = null;
        try {
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        response.body().close();
        response.close();

        return body;
    }

    /**
     * Login with credentials supplied by the caller. savedFlag pins the session: the reply is
     * dropped on arrival if a logout has renewed mState. A successful result is checked again on
     * the main thread before it is applied, because a logout can happen between posting and
     * running.
     */
    private void loginBySenderUser(String uid, String serviceToken, String passToken,
            String channel, UserAccountCallback callback) {
        final String savedFlag = mState;
        mAccountService.loginBySenderUser(uid, serviceToken, passToken, channel,
                new Callback() {

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        if (!savedFlag.equals(mState))
                            return;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(new UserAccountException(e.getMessage()));
                                }
                                notifyAccountInfoUpdate();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (!savedFlag.equals(mState))
                            return;
                        // A non-2xx status goes to the else branch; a 2xx reply must still have a
                        // non-empty body and err_code 200 to count as a login.
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String json = getBody(response);
                            if (TextUtils.isEmpty(json)) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onFailure(new UserAccountException());
                                        notifyAccountInfoUpdate();
                                    }
                                });
                                return;
                            }
                            final AccountServiceResponse body = gson.fromJson(json,
                                    AccountServiceResponse.class);

                            final UserAccount userAccount = getUserAccountByAccountResponse(body);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (!savedFlag.equals(mState))
                                        return;
                                    if (userAccount != null) {
                                        // Both fields point to the same object, so the next login
                                        // call sees an already-verified account, and the record is
                                        // saved for the next start.
                                        mUserAccount = userAccount;
                                        mLocalUserAccount = mUserAccount;
                                        saveUserAccount(mAppContext, mUserAccount);
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                        notifyAccountInfoUpdate();
                                    } else {
                                        // 解析数据失败
                                        if (callback != null)
                                            callback.onFailure(
                                                    new UserAccountException("There is an exception when login with OAuth"));
                                        notifyAccountInfoUpdate();
                                    }

                                }
                            });

                        } else {
                            // 服务器返回错误
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onFailure(
                                                new UserAccountException("There is an exception when login with OAuth"));
                                    notifyAccountInfoUpdate();
                                }
                            });

                        }

                    }

                });

    }

    /**
     * Checks a saved token with the service. With a non-null activity, an unverified token leads
     * to a fresh OAuth login; with a null activity it ends in failure. Transport errors, non-2xx
     * status and empty bodies fail without the OAuth fallback.
     */
    private void loginByAccessToken(final Activity activity, String uid, String token,
            UserAccountCallback callback) {
        final String savedFlag = mState;
        mAccountService.loginByAccessToken(uid, token, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                if (!savedFlag.equals(mState))
                    return;

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onFailure(new UserAccountException(e.getMessage()));
                        notifyAccountInfoUpdate();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!savedFlag.equals(mState))
                    return;
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = getBody(response);
                    if (TextUtils.isEmpty(json)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onFailure(new UserAccountException());
                                notifyAccountInfoUpdate();
                            }
                        });
                        return;
                    }
                    // The err_code and verify_result fields of this reply decide between the
                    // verified branch and the re-login branch below.
                    final VerifyTokenResponse body = gson.fromJson(json, VerifyTokenResponse.class);
                    final UserAccount userAccount = getVerifyTokenResponse(body);
                    if (userAccount != null) {

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!savedFlag.equals(mState))
                                    return;
                                // Only the in-memory field is set; the saved record already holds
                                // this account, so nothing is written.
                                mUserAccount = userAccount;

                                if (callback != null)
                                    callback.onSuccess();

                                notifyAccountInfoUpdate();
                            }
                        });

                    } else {

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!savedFlag.equals(mState))
                                    return;
                                // logout renews mState before loginByOAuth2 captures it, so the
                                // new OAuth flow is not cancelled by its own session change; being
                                // non-forced, it also sends no notification in between.
                                if (activity != null) {
                                    // re login
                                    logout(null);
                                    loginByOAuth2(activity, callback);
                                } else {
                                    if (callback != null)
                                        callback.onFailure(new UserAccountException());
                                    notifyAccountInfoUpdate();
                                }
                            }
                        });

                    }

                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onFailure(new UserAccountException());
                            notifyAccountInfoUpdate();
                        }
                    });

                }
            }

        });
    }

    /**
     * Variant with no activity, used by login(callback); a rejected token is never retried through
     * OAuth here.
     */
    private void loginByAccessToken(String uid, String token,
            UserAccountCallback callback) {
        loginByAccessToken(null, uid, token, callback);
    }

    /**
     * Fetches assets for any uid and token. Transport errors, bad status, an empty body and a
     * non-200 errCode all report code 1, and only a non-null assets array reaches onSuccess.
     * Account state is not touched, so listeners are not notified.
     */
    private void getUserAssets(String uid, String serviceToken, UserAssetsCallback callback) {
        final String savedFlag = mState;
        mAccountService.getAssets(uid, serviceToken,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!savedFlag.equals(mState))
                            return;
                        // The null check is made before posting, so nothing is queued when there
                        // is no callback.
                        if (callback != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFailure(1);
                                }
                            });

                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!savedFlag.equals(mState))
                            return;
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String json = getBody(response);
                            if (TextUtils.isEmpty(json)) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onFailure(1);
                                    }
                                });
                                return;
                            }
                            final UserAssetsResponse body = gson.fromJson(json,
                                    UserAssetsResponse.class);
                            final JsonArray assert_array = getUserAssetsResponse(body);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (assert_array != null) {
                                        if (callback != null)
                                            callback.onSuccess(assert_array);
                                    } else {
                                        if (callback != null)
                                            callback.onFailure(1);
                                    }
                                }
                            });

                        } else {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onFailure(1);
                                }
                            });

                        }

                    }

                });

    }

    /**
     * Runs in two asynchronous stages: XiaomiOAuthorizeClient delivers an authorization code, then
     * the code is traded with the service. The session token is captured before authorization
     * starts, so a logout during authorization makes the trade's reply be dropped.
     */
    private void loginByOAuth2(Activity activity, UserAccountCallback callback) {
        final String savedFlag = mState;
        getPassportOAuthCredential(activity, new OAuthorizeInterface() {

            @Override
            public void onSuccess(final String code) {
                getAccountResponseByCode(code, new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (!savedFlag.equals(mState))
                            return;

                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String json = getBody(response);
                            if (TextUtils.isEmpty(json)) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onFailure(new UserAccountException());
                                        notifyAccountInfoUpdate();
                                    }
                                });
                                return;
                            }
                            final AccountServiceResponse body = gson.fromJson(json,
                                    AccountServiceResponse.class);

                            final UserAccount userAccount = getUserAccountByAccountResponse(body);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (!savedFlag.equals(mState))
                                        return;
                                    if (userAccount != null) {
                                        mUserAccount = userAccount;
                                        mLocalUserAccount = mUserAccount;
                                        saveUserAccount(mAppContext, mUserAccount);
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                        notifyAccountInfoUpdate();
                                    } else {
                                        // 解析数据失败
                                        if (callback != null)
                                            callback.onFailure(
                                                    new UserAccountException("There is an exception when login with OAuth"));
                                        notifyAccountInfoUpdate();
                                    }

                                }
                            });

                        } else {
                            // 服务器返回错误
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onFailure(
                                                new UserAccountException("There is an exception when login with OAuth"));
                                    notifyAccountInfoUpdate();
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call call, final IOException e) {

                        if (!savedFlag.equals(mState))
                            return;

                        if (callback != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFailure(new UserAccountException(e.getMessage()));
                                }
                            });
                        }

                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                if (callback != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onFailure(new UserAccountException(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates a new client for each request and starts it at once; the result reaches oai on the
     * main thread through the client's AsyncTask.
     */
    public void getPassportOAuthCredential(Activity activity, OAuthorizeInterface oai) {
        new XiaomiOAuthorizeClient(activity, mAppId, mRedirectUrl, oai).call();
    }

}
