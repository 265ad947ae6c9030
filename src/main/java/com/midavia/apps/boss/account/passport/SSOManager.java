/*
 * Runs single-sign-on through the account SDK. It finds the device account, obtains the passport
 * service token and credentials, and sends an authenticated request to the given URL; the body of
 * the reply becomes the login token. One instance is shared through getInstance, and the blocking
 * SDK and network work runs on a fixed pool of eight threads. SSOLoginCallback results therefore
 * arrive on a worker thread, except when no account exists outside debug mode, which fails on the
 * caller's thread. Failures are integer codes: 102 no account, 103 empty reply, 104 authentication
 * failing twice, 100 other errors, and 201 to 208 for service-token errors.
 */
package com.midavia.apps.boss.account.passport;

import android.accounts.Account;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.midavia.apps.boss.appconfig.AppConfigModule;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SSOManager {

    private static final String TAG = SSOManager.class.getSimpleName();
    /**
     * Set once under the objs lock; volatile so the unlocked read in getInstance sees a fully
     * built instance.
     */
    static volatile SSOManager sInstance;

    /**
     * Prefix placed before the SDK user id in the uid passed to onSuccess.
     */
    private static final String CHANNEL_NAME = "Xiaomi_";

    /**
     * Service id passed to addAccount when a device account has to be created.
     */
    private static final String PASSPORT_SERVICE_ID = "passportapi";

    private final Context mAppContext;

    private final MiAccountManager mAccountManager;

    /**
     * Eight worker threads for the blocking login and add-account calls.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(8);

    private SSOManager(Context appContext) {
        this.mAppContext = appContext;
        mAccountManager = MiAccountManager.get(mAppContext);
    }

    /**
     * Double-checked locking: only the first caller's context is kept, and later contexts are
     * ignored.
     */
    public static SSOManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (objs) {
                if (sInstance == null) {
                    sInstance = new SSOManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the first account of the SDK's account type, or null when there is none.
     */
    private Account getSystemAccount() {
        Account[] accounts = mAccountManager.getAccounts();
        for (Account account : accounts) {
            if (TextUtils.equals(account.type, "com.xiaomi")) {
                return account;
            }
        }
        return null;
    }

    /**
     * On each call this picks the local or system account store from AppConfigModule.SSO_DEBUG,
     * then logs in on the pool when an account exists. Only in debug mode does a missing account
     * start the add-account flow with the activity; otherwise it fails with 102 at once on the
     * calling thread.
     */
    public void ssoLogin(final Activity activity, final String sid, final String url, final Map<String, String> params, final SSOLoginCallback callback) {
        if (AppConfigModule.SSO_DEBUG) {
            mAccountManager.setUseLocal();
        } else {
            mAccountManager.setUseSystem();
        }
        if (getSystemAccount() != null) {
            executors.execute(new Runnable() {
                @Override
                public void run() {
                    login(sid, url, params, callback);
                }
            });
        } else {
            if (AppConfigModule.SSO_DEBUG) {
                executors.execute(new Runnable() {
                    @Override
                    public void run() {
                        String userAccount = blockingAddXiaomiAccount(activity);
                        if (!TextUtils.isEmpty(userAccount)) {
                            login(sid, url, params, callback);
                        } else {
                            Log.d(TAG, "system account not found");
                            if (callback != null) {
                                callback.onFailure(102);
                            }
                        }
                    }
                });
            } else {
                Log.d(TAG, "not find account");
                if (callback != null) {
                    callback.onFailure(102);
                }
            }
        }
    }

    /**
     * Blocking, so it runs on a pool thread. If no passport info is cached for sid, it first
     * fetches a service token, waiting on get(), and then builds the info again.
     */
    private void login(String sid, String url, Map<String, String> params, SSOLoginCallback callback) {
        XMPassportInfo passportInfo = XMPassportInfo.build(mAppContext.getApplicationContext(), sid);
        if (passportInfo == null) {
            ServiceTokenResult serviceTokenResult = MiAccountManager.get(mAppContext.getApplicationContext()).getServiceToken(mAppContext.getApplicationContext(), sid).get();
            // Maps the SDK error to a callback code; for example ERROR_TIME_OUT becomes 206, and
            // any error not listed keeps 100.
            if (serviceTokenResult.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE && callback != null) {
                int errorCode = 100;
                switch (serviceTokenResult.errorCode) {
                    case ERROR_IOERROR:
                        errorCode = 202;
                        break;
                    case ERROR_AUTHENTICATOR_ERROR:
                        errorCode = 205;
                        break;
                    case ERROR_CANCELLED:
                        errorCode = 204;
                        break;
                    case ERROR_OLD_MIUI_ACCOUNT_MANAGER_PERMISSION_ISSUE:
                        errorCode = 203;
                        break;
                    case ERROR_USER_INTERACTION_NEEDED:
                        errorCode = 208;
                        break;
                    case ERROR_TIME_OUT:
                        errorCode = 206;
                        break;
                    case ERROR_NO_ACCOUNT:
                        errorCode = 102;
                        break;
                    case ERROR_REMOTE_EXCEPTION:
                        errorCode = 207;
                        break;
                    case ERROR_APP_PERMISSION_FORBIDDEN:
                        errorCode = 201;
                        break;
                    default:
                        break;
                }
                callback.onFailure(errorCode);
            }
            // Checked separately so a failed token fetch stops here even when callback is null.
            if (serviceTokenResult.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
                return;
            }
            passportInfo = XMPassportInfo.build(mAppContext.getApplicationContext(), sid);
        }
        // 认证失败时刷新一次 token 后重试
        for (int i = 0; i < 2; i++) {
            // When attempt 0 fails authentication, refreshAuthToken is called on the same
            // passportInfo and the loop runs again; attempt 1 failing the same way reports 104.
            // Every other outcome breaks out after one callback.
            try {
                // Signs the request with passportInfo's security value and sends the encrypted
                // user id and service token with it; the body of the reply is the token passed to
                // onSuccess.
                SimpleRequest.StringContent response = SecureRequest.getAsString(url, params,
                        new EasyMap().easyPut("cUserId", passportInfo.getEncryptedUserId()).easyPut("serviceToken", passportInfo.getServiceToken())
                        , true, passportInfo.getSecurity());
                if (response != null) {
                    if (TextUtils.isEmpty(response.getBody())) {
                        if (callback != null) {
                            callback.onFailure(103);
                        }
                    } else {
                        if (callback != null) {
                            // The uid given to callers is CHANNEL_NAME followed by the SDK user
                            // id.
                            callback.onSuccess(CHANNEL_NAME + passportInfo.getUserId(), response.getBody());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(103);
                    }
                }
                break;
            } catch (AuthenticationFailureException e) {
                e.printStackTrace();
                if (i == 0) {
                    passportInfo.refreshAuthToken(mAppContext);
                } else {
                    if (i == 1) {
                        if (callback != null) {
                            callback.onFailure(104);
                        }
                    }
                }

            } catch (Exception e) {
                // Any other exception, including a null passportInfo after the token fetch, ends
                // the attempts with 100.
                e.printStackTrace();
                Log.d(TAG, "exception");
                if (callback != null) {
                    callback.onFailure(100);
                }
                break;
            }
        }
    }

    /**
     * Blocks until the add-account flow finishes, so it must run off the main thread. It returns
     * an existing account name first, otherwise the authAccount from the result, or null on
     * cancel, error or a missing name.
     */
    private String blockingAddXiaomiAccount(Activity activity) {
        Log.d(TAG, "blockingAddXiaomiAccount");
        Account[] accounts = mAccountManager.getAccounts();
        for (Account account : accounts) {
            if (TextUtils.equals(account.type, "com.xiaomi")) {
                return account.name;
            }
        }
        Bundle options = new Bundle();
        AccountManagerFuture<Bundle> ft = mAccountManager.addAccount("com.xiaomi", PASSPORT_SERVICE_ID, null, options, activity, null, null);
        try {
            Bundle result = ft.getResult();
            String account = result.getString("authAccount");
            if (account != null) {
                return account;
            }
            int errorCode = result.getInt("errorCode");
            String errorMsg = result.getString("errorMessage");
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * onFailure receives the codes this class defines; onSuccess receives the prefixed uid and the
     * response body.
     */
    public interface SSOLoginCallback {
        void onSuccess(String userId, String token);

        void onFailure(int code);
    }

    /**
     * Lock object for getInstance; as a static field it is initialised when the class loads,
     * before any getInstance call.
     */
    private static final Object objs = new Object();
}
