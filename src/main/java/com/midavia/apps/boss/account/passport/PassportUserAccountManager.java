/*
 * Keeps the signed-in account for single-sign-on and fetches that user's assets. Login first tries
 * a uid and token cached in shared preferences. The cache is used only when it is younger than
 * EXPIRE_DATE and matches the account name UserManager has saved; otherwise SSOManager runs a
 * network login and the result is cached with the current time. Replies from background threads
 * are posted to the main looper before callbacks run. Logout replaces the volatile mState flag,
 * and each asset request compares the flag it captured with the current one, so replies to
 * requests started before a logout are dropped.
 */
package com.midavia.apps.boss.account.passport;

import android.app.Activity;
import android.content.Context;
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
import com.midavia.apps.boss.account.oauth.AccountService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.framework.bss.SharePreferenceManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 小米 Passport 账号管理
 */
public class PassportUserAccountManager extends BaseUserAccountManager {

    private static final String TAG = PassportUserAccountManager.class.getSimpleName();
    /**
     * 成功对应的返回码
     */
    private static final long ERROR_OK = 200;

    /**
     * Source of the asset request; only getAssets is called on it here.
     */
    private AccountService mAccountService;

    /**
     * Main-looper handler: callbacks for asynchronous SSO and asset replies are posted through it
     * so they run on the UI thread.
     */
    private Handler mHandler;

    /**
     * Passport 服务登录后的账号信息
     */
    private UserAccount mUserAccount;

    /**
     * Application context from the builder, used for the shared-preferences cache and to obtain
     * SSOManager.
     */
    private final Context mAppContext;

    //账号信息过期时间
    public static final long EXPIRE_DATE = 72000000;

    /**
     * 每次 logout 的时候生成新的值，异步请求回调判断当前状态值是否一致，一致则处理，不一致丢弃
     */
    private volatile String mState;

    /**
     * Holds the caller of the login in progress and is cleared right after a result is delivered,
     * so one login reports at most once; a later login call overwrites it.
     */
    private UserAccountCallback mUserAccountCallback;

    /**
     * Only one pending assets callback is kept: a new request replaces it, and the first reply
     * that passes the state check delivers to whichever callback is current, then clears it.
     */
    private UserAssetsCallback mUserAssetsCallback;

    /**
     * The handler is bound to the main looper whatever thread builds the manager, and a first
     * state flag is created before any request can capture it.
     */
    public PassportUserAccountManager(UserAccountManagerBuilder builder) {
        this.mAppContext = builder.getAppContext();
        this.mAccountService = builder.getApiClient();
        mHandler = new Handler(Looper.getMainLooper());
        mState = generateFlag();
    }


    /**
     * The flag is a random long seeded with uptime in milliseconds, turned into a decimal string;
     * asset replies compare it with equals.
     */
    private String generateFlag() {
        Random random = new Random(SystemClock.uptimeMillis());
        return String.valueOf(random.nextLong());
    }

    /**
     * 调用前判断是否是登录状态
     *
     * @return 当前登录的账号
     */
    @Override
    public UserAccount user() {
        // Null until a login succeeds, and null again after logout.
        return this.mUserAccount;
    }

    /**
     * SSO 登录，不同类型的请用不同的 login 方法
     */
    @Override
    public void login(UserAccountCallback userAccountCallback) {
        // Runs SSO with no activity, which SSOManager uses only to start the add-account flow.
        ssoLogin(userAccountCallback);
    }

    /**
     * Credential login is not supported: any call ignores its arguments and reports failure
     * synchronously with a plain UserAccountException.
     */
    @Override
    public void login(String name, String pwd, String smsCode, String state, UserAccountCallback userAccountCallback) {
        if (userAccountCallback != null) {
            userAccountCallback.onFailure(new UserAccountException());
        }
    }


    /**
     * Decides between the cache and a network SSO login and reports through the stored callback.
     * Example: after logout the stored time is 0, so the elapsed time equals the current epoch
     * millis, far above the limit, and the timeout branch clears everything.
     */
    private void ssoLogin(Activity activity, UserAccountCallback userAccountCallback) {
        mUserAccountCallback = userAccountCallback;
        // Compares wall-clock time with the save time written by updateUidAndToken; EXPIRE_DATE is
        // 72,000,000 ms, which is 20 hours.
        boolean timeout = (System.currentTimeMillis() - SharePreferenceManager.readLong(mAppContext, "userid_and_token", "time")) > EXPIRE_DATE;
        if (timeout) {
            LogUtils.closedFunctionLog(TAG, "账号信息已超时过期，需要网络请求");
            mUserAccount = null;
            updateUidAndToken("", "", (long) 0);
        } else {
            String onLineAccount = UserManager.getInstance().getSavedAccountName(mAppContext);
            String cachedAccount = SharePreferenceManager.readString(mAppContext, "userid_and_token", "uid");
            String cachedToken = SharePreferenceManager.readString(mAppContext, "userid_and_token", "token");
            // The empty check must come first: every string contains the empty string, so the
            // contains test below would otherwise accept a signed-out state.
            if (TxtUtils.isEmpty(onLineAccount)) {
                LogUtils.closedFunctionLog(TAG, "登出了账号，需要进行网络请求");
                mUserAccount = null;
                updateUidAndToken("", "", (long) 0);

            } else if (cachedAccount.contains(onLineAccount)) {
                // A substring test rather than equality, so a cached uid carrying the CHANNEL_NAME
                // prefix that SSOManager adds can still match the saved account name.
                LogUtils.closedFunctionLog(TAG, "同一账号且账号信息未过期，从缓存中取");
                // Rebuilds mUserAccount from the cache without rewriting the stored time, so the
                // 20-hour window still counts from the last network login.
                accountInfoUpdate(cachedAccount, cachedToken);
                if (mUserAccountCallback != null) {
                    mUserAccountCallback.onSuccess();
                    releaseAccountCallBack();
                }
            } else {
                LogUtils.closedFunctionLog(TAG, "切换了账号，需要进行网络请求");
                mUserAccount = null;
                updateUidAndToken("", "", (long) 0);
            }
        }
        // Only the cache branch leaves mUserAccount set; every other path cleared it and the
        // stored values, so a network SSO login follows.
        if (mUserAccount == null) {
            // SSOManager may answer on its worker thread, or on this thread when no account exists
            // outside debug mode, so both callbacks post to the main handler before touching
            // state.
            SSOManager.getInstance(mAppContext).ssoLogin(activity, "tvbsso", "https://sso.example/user/sso_login", null, new SSOManager.SSOLoginCallback() {
                @Override
                public void onSuccess(final String uid, final String token) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty token fails the login with 103 and leaves the cache
                            // cleared.
                            if (TextUtils.isEmpty(token)) {
                                if (mUserAccountCallback != null) {
                                    mUserAccountCallback.onFailure(new UserAccountException(103, "get Token Failed"));
                                    releaseAccountCallBack();
                                }
                            } else {
                                LogUtils.closedFunctionLog(TAG, "login success");
                                LogUtils.closedFunctionLog(TAG, "账号信息过期或切换账号，重新进行网络请求");
                                //记录账号信息的保存时间为现在时间
                                updateUidAndToken(uid, token, System.currentTimeMillis());
                                accountInfoUpdate(uid, token);
                                if (mUserAccountCallback != null) {
                                    mUserAccountCallback.onSuccess();
                                    releaseAccountCallBack();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUserAccountCallback != null) {
                                mUserAccountCallback.onFailure(new UserAccountException(errorCode, ""));
                                releaseAccountCallBack();
                            }

                        }
                    });
                }
            });
        } else {
            if (mUserAccountCallback != null) {
                mUserAccountCallback.onFailure(new UserAccountAlreadyLoginException());
                releaseAccountCallBack();
            }
        }
    }

    private void releaseAccountCallBack() {
        mUserAccountCallback = null;
    }

    private void ssoLogin(UserAccountCallback userAccountCallback) {
        ssoLogin(null, userAccountCallback);
    }

    /**
     * 登录 android 方法
     */
    @Override
    public void login(@NonNull Activity activity, UserAccountCallback userAccountCallback) {
        ssoLogin(activity, userAccountCallback);
    }

    /**
     * 登出当前账号
     */
    @Override
    public void logout(UserAccountCallback userAccountCallback) {
        logout(true, userAccountCallback);
    }

    /**
     * 立即清理账号信息，不需要请求网络
     */
    @Override
    public void logout(boolean needNotify, UserAccountCallback userAccountCallback) {
        // Order matters: the in-memory account is cleared, then storage (time 0 makes the next
        // login time out), then mState is replaced, which makes every asset reply already in
        // flight fail its state check and be dropped without a callback.
        mUserAccount = null;
        updateUidAndToken("", "", (long) 0);
        mState = generateFlag();
        // With needNotify false the state is cleared silently; the caller's callback still gets
        // onSuccess synchronously.
        if (needNotify) {
            notifyAccountInfoUpdate();
        }
        if (userAccountCallback != null) {
            userAccountCallback.onSuccess();
        }
    }

    /**
     * 必须登录
     */
    @Override
    public void getAsset(UserAssetsCallback callback) {
        // Uses the logged-in account; without one it fails at once with 9004 and sends no request.
        if (mUserAccount != null) {
            getUserAssets(mUserAccount.getUserId(), mUserAccount.getAccessToken(), callback);
        } else {
            if (callback != null) {
                callback.onFailure(9004);
            }
        }
    }

    /**
     * sdk 自行判断是否登陆
     */
    @Override
    public void getAsset(String uid, String token, final UserAssetsCallback callback) {
        // Skips the login check and sends whatever uid and token the caller passes.
        getUserAssets(uid, token, callback);
    }

    /**
     * 获取用户资产
     */
    private void getUserAssets(String uid, String token, final UserAssetsCallback callback) {
        // Codes used below: 9001 for a network failure or non-2xx status, 9002 for an empty or
        // unparsable body, 1002 passed through from the server, 9003 for any other server code,
        // since getUserAssetsResponse returns assets only for 200.
        mUserAssetsCallback = callback;
        // Captures the current flag; logout swaps mState, so comparing against it tells whether
        // this request still belongs to the active session.
        final String saveFlag = mState;
        mAccountService.getAssets(uid, token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Checked here to skip the post, and again inside the runnable, because logout can
                // happen between posting and running on the main thread.
                if (!saveFlag.equals(mState)) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                            mUserAssetsCallback.onFailure(9001);
                            releaseUserAssetsCallback();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A stale reply is closed without reading its body.
                if (!saveFlag.equals(mState)) {
                    response.close();
                    return;
                }

                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // getBody always closes the response; a read error yields null, which the
                    // empty check turns into 9002.
                    String responseStr = getBody(response);
                    if (TextUtils.isEmpty(responseStr)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                                    mUserAssetsCallback.onFailure(9002);
                                    releaseUserAssetsCallback();
                                }
                            }
                        });
                        return;
                    }
                    try {
                        UserAssetsResponse userAssetsResponse = gson.fromJson(responseStr, UserAssetsResponse.class);
                        // Computed before the code check. It is null unless errCode is 200, and
                        // also null when a 200 reply carries no assets, which then reports 9003.
                        final JsonArray array = getUserAssetsResponse(userAssetsResponse);
                        long code = userAssetsResponse.errCode;
                        // 1002 is forwarded as is rather than folded into 9003.
                        if (code == 1002) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                                        mUserAssetsCallback.onFailure(1002);
                                        releaseUserAssetsCallback();
                                    }
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (array != null) {
                                        if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                                            mUserAssetsCallback.onSuccess(array);
                                            releaseUserAssetsCallback();
                                        }
                                    } else {
                                        if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                                            mUserAssetsCallback.onFailure(9003);
                                            releaseUserAssetsCallback();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Gson parse errors land here as 9002, and so does a null parse result,
                        // whose errCode read throws.
                        e.printStackTrace();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                                    mUserAssetsCallback.onFailure(9002);
                                    releaseUserAssetsCallback();
                                }
                            }
                        });
                    }

                } else {
                    // Non-2xx: the body is never read, so the response is closed here before 9001
                    // is reported.
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUserAssetsCallback != null && saveFlag.equals(mState)) {
                                mUserAssetsCallback.onFailure(9001);
                                releaseUserAssetsCallback();
                            }
                        }
                    });
                }
            }
        });
    }

    private void releaseUserAssetsCallback() {
        mUserAssetsCallback = null;
    }

    /**
     * Reads the whole body as a string and closes both the body and the response; returns null
     * when reading fails.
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
     * Returns the assets array only when errCode equals ERROR_OK (200); any other code gives null.
     */
    private JsonArray getUserAssetsResponse(UserAssetsResponse response) {
        JsonArray jsonArray = null;
        if (response.errCode == ERROR_OK) {
            jsonArray = response.assets;
        }
        return jsonArray;
    }


    /**
     * 账号信息更新
     */
    private void accountInfoUpdate(String uid, String token) {
        // Replaces mUserAccount with a new object instead of editing the old one, then calls the
        // base notifyAccountInfoUpdate.
        UserAccount userAccount = new UserAccount();
        userAccount.setUserId(uid);
        userAccount.setAccessToken(token);
        mUserAccount = userAccount;
        notifyAccountInfoUpdate();
    }

    /**
     * Writes all three values under the userid_and_token file; callers clear them with empty
     * strings and time 0, which the login check treats as expired.
     */
    private void updateUidAndToken(String uid, String token, Long time) {
        SharePreferenceManager.saveString(mAppContext, "userid_and_token", "uid", uid);
        SharePreferenceManager.saveString(mAppContext, "userid_and_token", "token", token);
        SharePreferenceManager.saveLong(mAppContext, "userid_and_token", "time", time);
    }
}
