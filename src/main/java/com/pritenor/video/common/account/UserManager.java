/*
 * Keeps one process-wide UserManager that follows the current system account and a server session,
 * and turns account changes into server re-logins. init reads the account and seeds the session
 * status kept in ServerAccountApi from whether a saved session exists. When
 * AppMagicConfig.isForMiUi is set and GET_ACCOUNTS is held, init also registers an accounts
 * listener. The listener, checkAccountChanged (which compares against the saved account name) and
 * logout each hand a change to onAccountChanged. onAccountChanged saves the new name, starts a
 * ReLoginServerTask on the thread pool and notifies the registered AccountUpdateListeners. The
 * synchronized ensureLoginServer is the one place a session is requested. markSessionExpired and
 * the task set the status back to 1 so that the next call logs in again.
 */
package com.pritenor.video.common.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.ui.api.LocalUserInfoHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class UserManager {
    private static final String TAG = "Account-UserManager";
    /**
     * Once mLoginFailureTimes reaches this count of empty-session results in a row,
     * ensureLoginServer stops sending requests; the count returns to zero only after a non-empty
     * session or a call to loginSuccess.
     */
    private static final int MAX_LOGIN_FAILURE_TIMES = 10;


    private Context mAppContext;
    private int mLoginFailureTimes = 0;
    /**
     * Static so that the static getAccount can return it; when isForMiUi is false it is the only
     * account source, written by init, checkAccountChanged, the listener, loginSuccess,
     * resetAccount and logout.
     */
    private static Account mCurrentAccount;
    /**
     * Plain ArrayList: the same listener can be added twice and is then notified twice, and null
     * entries are skipped when notifying.
     */
    private List<AccountUpdateListener> mAccountUpdateListeners = new ArrayList<>();

    /**
     * Holder idiom: the JVM runs this class's initializer once, on the first getInstance call, so
     * creation is lazy and happens a single time.
     */
    private static class Holder {
        private static UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * If the application context is null here, mAppContext stays null and every isInit-guarded
     * method falls back to its default result.
     */
    private UserManager() {
        init(FrameworkApplication.getAppContext());
    }

    private void init(Context context) {
        mAppContext = context;
        // With isForMiUi this queries XiaomiAccountApi; otherwise getAccount returns
        // mCurrentAccount itself, which is still null on first creation, so the account stays null
        // until something sets it.
        mCurrentAccount = getAccount(context);
        setAccountVisibility();
        addAccountChangedListener();

        //session状态: 1 无效, 2 最新, 3 获取中
        ServerAccountApi.setSessionStatus(TxtUtils.isEmpty(ServerAccountApi.getSavedSession(mAppContext))
                ? 1
                : 2);
        //数据上报
        ReportUtil.onUserManagerInit(mCurrentAccount == null, TxtUtils.isEmpty(ServerAccountApi.getSavedSession(mAppContext)));

        // The saved session is read three times here; when it is empty, the status above is 1 and
        // this extra invalid-session report is sent too.
        if (TxtUtils.isEmpty(ServerAccountApi.getSavedSession(mAppContext)))
            ReportUtil.onMarkSessionInvalid("init session empty");

    }

    public void checkAccountChanged() {
        LogUtils.closedFunctionLog(TAG, "checkAccountChanged");
        // Note that the saved account name is compared with equals, so getSavedAccountName must
        // not return null.
        if (!isInit()) return;
        // The account there now: the update listener is added only when GET_ACCOUNTS was held at init.
        mCurrentAccount = getAccount(mAppContext);

        // 1. 当前账号不空,保存的账号名称与当前账号名称不同,
        // 2. 当前账号空,保存的账号名称不为空,说明账号发生了更改
        if ((mCurrentAccount != null && !XiaomiAccountApi.getSavedAccountName(mAppContext).equals(mCurrentAccount.name))
                || (mCurrentAccount == null && !TxtUtils.isEmpty(XiaomiAccountApi.getSavedAccountName(mAppContext)))) {
            LogUtils.closedFunctionLog(TAG, "account changed");
            // onAccountChanged saves the new name; a second check against the same account then
            // finds the names equal and does nothing. Example: saved "a", current "b" gives a
            // change; saved "", current null gives none.
            onAccountChanged(mCurrentAccount);
            //数据上报
            ReportUtil.onAccountChanged("账号检查," + "当前空?" + (mCurrentAccount == null));
        } else
            LogUtils.closedFunctionLog(TAG, "account NOT changed");
    }

    /**
     * Returns true when a usable session exists or a fetch is under way, and false when capped,
     * offline, or when the login gives no session. The login request runs on the calling thread,
     * and synchronized lets only one caller at a time move the status to 3 and send it;
     * ReLoginServerTask calls this from a background thread.
     */
    public synchronized boolean ensureLoginServer() {
        if (!isInit()) return false;
        //检测重试次数,限制重新尝试登录的次数
        if (mLoginFailureTimes >= MAX_LOGIN_FAILURE_TIMES) {
            // The cap leaves status 2 with an empty session, so isLoginServer reports false and
            // every later call returns here before any request.
            ServerAccountApi.setSessionStatus(2);
            ServerAccountApi.saveSession(mAppContext, "");
            LogUtils.closedFunctionLog(TAG, "reach max login try times : " + mLoginFailureTimes);
            return false;
        }

            LogUtils.closedFunctionLog(TAG, "Ensure Login Start");
        //synchronized 同一时间只能又有一个线程检查,并登录
        if (ServerAccountApi.getSessionStatus() == 3) {
            LogUtils.closedFunctionLog(TAG, "Ensure Login SESSION State is 正在获取中...");
            return true;
        } else if (ServerAccountApi.getSessionStatus() == 2 && !TxtUtils.isEmpty(getSavedSession())) {
            LogUtils.closedFunctionLog(TAG, "Ensure Login SESSION State is Latest");
            return true;
        } else {
            if (!NetworkUtils.isNetworkConnected(mAppContext)) {
                LogUtils.closedFunctionLog(TAG, "Ensure Login SESSION State is INVALIDATE : net not connect");
                return false;
            } else {
                LogUtils.closedFunctionLog(TAG, "Ensure Login SESSION State is INVALIDATE : Start Login");
                // Status 3 is set before the blocking request and replaced below with 1 or 2 once
                // a result exists.
                ServerAccountApi.setSessionStatus(3);

                String session;
                // Two login paths. The first applies when either flag is off: an empty saved
                // token, or one equal to the fixed token constant, makes it save and send that
                // constant; any other saved token makes it send the saved session as the
                // credential with an empty account name. The second fetches a new token for the
                // system account.
                if (!AppConfig.IS_MIUI_SYSTEM || !AppMagicConfig.isForMiUi) {
                    String token = XiaomiAccountApi.getSavedAuthToken(mAppContext);
                    if (TxtUtils.isEmpty(token) || TxtUtils.equals(token, "C8e917fG6SFImwo0iQFY2R4seHYsfWnfvbWjZghTf9lBQ=")) {
                        XiaomiAccountApi.saveAuthToken(mAppContext, "C8e917fG6SFImwo0iQFY2R4seHYsfWnfvbWjZghTf9lBQ=");
                        session = ServerAccountApi.syncLoginRequest(AccountTypeContans.parseType2Int(AccountTypeContans.Type.TOKEN), "C8e917fG6SFImwo0iQFY2R4seHYsfWnfvbWjZghTf9lBQ=", "", mAppContext);
                    } else {
                        session = ServerAccountApi.syncLoginRequest(AccountTypeContans.parseType2Int(AccountTypeContans.Type.TOKEN), ServerAccountApi.getSavedSession(mAppContext), "", mAppContext);
                    }
                } else {
                    Account account = XiaomiAccountApi.getAccount(mAppContext);
                    String accountName = account == null ? "" : account.name;
                    String token = XiaomiAccountApi.getNewAuthToken(mAppContext);
                    // The new token is saved before the login request, so getSavedAuthToken
                    // returns it even when the request fails.
                    XiaomiAccountApi.saveAuthToken(mAppContext, token);
                    session = ServerAccountApi.syncLoginRequest(AccountTypeContans.parseType2Int(AccountTypeContans.Type.TOKEN), token, accountName, mAppContext);
                }

                // An empty result is also saved, which clears the previous session; the failure
                // count then grows by one.
                ServerAccountApi.saveSession(mAppContext, session);
                ServerAccountApi.setSessionStatus(TxtUtils.isEmpty(session) ? 1 : 2);
                if (TxtUtils.isEmpty(session)) {
                    mLoginFailureTimes++;
                    //数据上报
                    ReportUtil.onMarkSessionInvalid("api request fail");
                    return false;
                } else {
                    mLoginFailureTimes = 0;
                    return true;
                }
            }
        }
    }

    /**
     * Does the same as getUserInfo(callback), but schedules the local read through runOnIOThread
     * with 100 as the second argument.
     */
    public void asyncRefreshUserInfo(OnGetUserInfoCallback callback) {
        if (!isInit()) {
            if (callback != null)
                callback.onFail();
            return;
        }
            RefreshUserInfo(callback);
    }


    //获取用户信息(异步任务,不会对前台造成UI更改,不会进行服务器的请求)
    public void getUserInfo(final OnGetUserInfoCallback callback) {
        if (!isInit()) {
            if (callback != null)
                callback.onFail();
            return;
        }


        // With no account, or an account with an empty name, an empty UserInfo goes back at once
        // on the calling thread; otherwise the local read runs on an IO task and the result is
        // posted to the UI handler. Once initialised, onFail is never called here.
        Account account = XiaomiAccountApi.getAccount(mAppContext);
        if (account == null || TxtUtils.isEmpty(account.name)) {
            if (callback != null)
                callback.onSuccess(new UserInfo());
            return;
        }

            AsyncTaskUtils.exeIOTask(new Runnable() {
                @Override
                public void run() {
                    final UserInfo userInfo = getUserInfo(mAppContext);
                    AsyncTaskUtils.runOnUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onSuccess(userInfo);
                        }
                    });
                }
            });

    }

    /**
     * request system xiaomi account login
     */
    public void requestSystemLogin(Activity activity, final AccountManagerCallback<Bundle> loginCallback) {
        // Not initialised: the callback gets a future that reports cancelled and returns null from
        // getResult, so requestSystemLoginWithCallback sees no result and calls onFail.
        if (!isInit()) {
            if (loginCallback != null) {
                AccountManagerFuture<Bundle> f = new AccountManagerFuture<Bundle>() {
                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                        return true;
                    }

                    @Override
                    public boolean isCancelled() {
                        return true;
                    }

                    @Override
                    public boolean isDone() {
                        return false;
                    }

                    @Override
                    public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
                        return null;
                    }

                    @Override
                    public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
                        return null;
                    }
                };
                loginCallback.run(f);
            }
            return;
        }

        // An account is already present: only a background re-login starts, and loginCallback is
        // not called on this path.
        if (getAccount(mAppContext) != null) {
            asyncReLoginServer();
            ReportUtil.onAsyncReloginServer("request system login");
        } else {
            //数据上报
            ReportUtil.onRequestSystemLogin();
            XiaomiAccountApi.requestSystemLogin(activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                    LogUtils.closedFunctionLog(TAG, "accountManagerFuture: ");
                    // The system flow gave no account: the callback runs right away with the
                    // future, and visibility is set again.
                    if (getAccount(mAppContext) == null) {
                        if (loginCallback != null)
                            loginCallback.run(accountManagerFuture);
                        setAccountVisibility();
                    } else {
                        // An account came back: the account check runs here, as the account listener
                        // exists only when GET_ACCOUNTS was held at init, and the caller goes on once
                        // the server login is done, so what it stores next is the account's.
                        checkAccountChanged();
                        executeReLoginServer(() -> {
                            if (loginCallback != null)
                                loginCallback.run(accountManagerFuture);
                        });
                    }

                }
            });
        }
    }

    /**
     * Success needs the result bundle to hold both the account name and type keys, with the type
     * equal to "com.xiaomi". Any throwable from getResult (cancel, IO or authenticator) is printed
     * and leaves result null, which leads to onFail.
     */
    public void requestSystemLoginWithCallback(final Activity activity, final LoginResultListener listener) {
        LogUtils.closedFunctionLog(TAG, "requestSystemLoginWithCallback");
        if (isInit() && getAccount(mAppContext) != null) {
            // An account is already present: re-login the server, then report success.
            executeReLoginServer(() -> {
                if (listener != null)
                    listener.onSuccess();
            });
            ReportUtil.onAsyncReloginServer("request system login");
            return;
        }
        requestSystemLogin(activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                Bundle result = null;
                try {
                    result = accountManagerFuture.getResult();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (result != null && result.containsKey(AccountManager.KEY_ACCOUNT_NAME) &&
                        result.containsKey(AccountManager.KEY_ACCOUNT_TYPE) &&
                        "com.xiaomi".equals(result.getString(AccountManager.KEY_ACCOUNT_TYPE))) {
                    LogUtils.closedFunctionLog(TAG, "requestSystemLoginWithCallback#success");
                    // The bundle reported an account that getAccount does not yet return, so
                    // visibility is set again before reporting success.
                    if (getAccount(mAppContext) == null) {
                        setAccountVisibility();
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    LogUtils.closedFunctionLog(TAG, "requestSystemLoginWithCallback#fail");
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            }
        });
    }


    public void startAccountActivity(Context context) {
        // No isInit check and no resolve check; startActivity throws ActivityNotFoundException
        // when no activity handles this action.
        context.startActivity(new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS"));
    }

    //获取保存的session
    public String getSavedSession() {
        if (!isInit()) return "";
        return ServerAccountApi.getSavedSession(mAppContext);
    }


    //session无效,设置Session为INVALIDATE
    public void markSessionExpired(String reason) {
        // Only a session in status 2 saved more than 10 s ago is dropped. Example: saved at t, a
        // report at t+4 s is ignored, and one at t+12 s sets status 1. This method needs no
        // initialisation.
        if (ServerAccountApi.getSessionStatus() == 2 &&
                System.currentTimeMillis() - ServerAccountApi.lastSessionSavedMilis > 10 * 1000) {
            ServerAccountApi.setSessionStatus(1);
            //数据上报
            ReportUtil.onMarkSessionInvalid(reason);
        }
    }

    //判断是否已经登录(使用小米账号)
    public boolean isLoginXiaomiAccount() {
        if (!isInit()) return false;
        // Goes through getAccount, so when isForMiUi is false this reflects mCurrentAccount, not
        // the system.
        Account account = getAccount(mAppContext);
        return account != null;
    }

    //判断是否已经登录(服务器层面)
    public boolean isLoginServer() {
        if (!isInit()) return false;

            // All three must hold. A session obtained with the fixed token constant as the saved
            // token still counts as not logged in.
            return !TxtUtils.isEmpty(getSavedSession())
                    && ServerAccountApi.getSessionStatus() == 2
                    && !"C8e917fG6SFImwo0iQFY2R4seHYsfWnfvbWjZghTf9lBQ=".equals(XiaomiAccountApi.getSavedAuthToken(mAppContext));
    }

    /**
     * 注册账号更新监听器
     */
    public void registAccountUpdateListener(AccountUpdateListener listener) {
        mAccountUpdateListeners.add(listener);
        // Triggers a check at once, so when the account differs from the saved name every
        // registered listener is notified, not only the new one.
        checkAccountChanged();
    }

    public void unregistAccountUpdateListener(AccountUpdateListener listener) {
        // Removes the first entry equal to the listener; an unknown listener leaves the list
        // unchanged.
        mAccountUpdateListeners.remove(listener);
    }

    /**
     * Static, and usable before init. A null context falls back to the application context, and
     * when isForMiUi is false the cached static field is returned whatever the context.
     */
    public static Account getAccount(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "getAccount context can not be null");
            context = FrameworkApplication.getAppContext();
        }

        if (!AppMagicConfig.isForMiUi) {
            return mCurrentAccount;
        }

        return context == null ? null : XiaomiAccountApi.getAccount(context);
    }

    public String getAccountName(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "getAccountName context can not be null");
            context = FrameworkApplication.getAppContext();
        }

        Account account = getAccount(context);
        return account == null ? "" : account.name;
    }

    @SuppressLint("MissingPermission")
    private void addAccountChangedListener() {
        // Without this listener, account changes are seen only through checkAccountChanged,
        // loginSuccess, resetAccount and logout.
        if (!AppMagicConfig.isForMiUi) return;
        if (!isInit()) return;

        if (!PermissionUtils.checkSelfPermission(mAppContext, "android.permission.GET_ACCOUNTS")) {
            return;
        }
        MiAccountManager accountManager = MiAccountManager.get(mAppContext);
        accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                LogUtils.closedFunctionLog(TAG, "onAccounts Updated : size = " + (accounts == null ? 0 : accounts.length));
                // The first "com.xiaomi" entry in the array decides the result: the same name as
                // the current account does nothing, and a new name replaces it. Later entries are
                // not read. Example: [other, com.xiaomi "b"] with current "a" switches to "b".
                // Example: [other, other] with current "a" clears the account at the last element.
                if (accounts != null && accounts.length > 0) {
                    for (int i = 0; i < accounts.length; i++) {
                        Account account = accounts[i];
                        if ("com.xiaomi".equals(account.type)) {
                            if (mCurrentAccount != null && mCurrentAccount.name.equals(account.name)) {
                                return;
                            }

                            mCurrentAccount = account;
                            onAccountChanged(mCurrentAccount);
                            //数据上报
                            ReportUtil.onAccountChanged("账号更新," + "当前空?" + (mCurrentAccount == null));
                            return;
                        } else {
                            if (!"com.xiaomi".equals(account.type))
                                if (i == accounts.length - 1 && mCurrentAccount != null) { //当前账号不为空,遍历到accounts的最后一个元素即认为当前无账号
                                    mCurrentAccount = null;
                                    onAccountChanged(mCurrentAccount);
                                    //数据上报
                                    ReportUtil.onAccountChanged("账号更新," + "无小米账号?");
                                }
                        }
                    }
                    //返回的小米账号为空的时候
                } else if (mCurrentAccount != null) {
                    mCurrentAccount = null;
                    onAccountChanged(mCurrentAccount);
                    //数据上报
                    ReportUtil.onAccountChanged("账号清空" + (mCurrentAccount == null));
                }
            }
        }, null, true);
    }

    /**
     * The name is saved before the re-login so checkAccountChanged stays in step. Listeners are
     * called on the current thread and are not made to wait for the re-login task, so the session
     * they read may not be the new one.
     */
    private void onAccountChanged(Account currentAccount) {
        if (!isInit())
            return;

        //登录退出操作
        clearUserInfo();
        XiaomiAccountApi.saveAccountName(mAppContext, currentAccount != null ? currentAccount.name : "");

        asyncReLoginServer();
        ReportUtil.onAsyncReloginServer("account changed");
        //通知账号更新的接口
        for (AccountUpdateListener listener : mAccountUpdateListeners) {
            if (listener != null)
                listener.changeListener(currentAccount);
        }
    }

    /**
     * Fire and forget: no listener, so the caller is not told when the login ends.
     */
    private void asyncReLoginServer() {
        if (!isInit()) return;
        new ReLoginServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void executeReLoginServer(IReLoginListener listener) {
        if (!isInit()) return;
        new ReLoginServerTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Inner class: each task holds its UserManager. onPostExecute runs on the UI thread and calls
     * the listener after every run, including when the declaration is not accepted or the login
     * fails.
     */
    public class ReLoginServerTask extends AsyncTask<Void, Void, Void> {
        IReLoginListener mListener;

        ReLoginServerTask() {

        }

        ReLoginServerTask(IReLoginListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Status 1 is forced first. Otherwise, with status 2 and a saved session,
            // ensureLoginServer would return true at its "Latest" check without a new login.
            ServerAccountApi.setSessionStatus(1);
            //数据上报
            ReportUtil.onMarkSessionInvalid("reLogin server task");
            if (isInit() && Settings.isUserDeclarationAccepted(mAppContext))
                ensureLoginServer();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //异步登陆完成回调
            if (mListener != null)
                mListener.onLoginFinished();
        }
    }

    /**
     * Returns the account name, or the device MD5 id when there is no account or the name is
     * empty.
     */
    public String getUserIdOrDeviceIdMd5(Context context) {
        if (context == null) {
            context = FrameworkApplication.getAppContext();
        }
        if (getAccount(context) == null) {
            return NetParaUtils.getDeviceMd5Id(context);
        } else {
            String result = getAccount(context).name;
            return TextUtils.isEmpty(result) ? NetParaUtils.getDeviceMd5Id(context) : result;
        }
    }

    /**
     * Returns "" when there is no account or when anything here throws; the exception is logged.
     */
    public String getUserId(Context context) {
        if (context == null) {
            context = FrameworkApplication.getAppContext();
        }
        String result = "";
        try {
            result = getAccount(context) != null ? Objects.requireNonNull(getAccount(context)).name : "";
            return TextUtils.isEmpty(result) ? "" : result;
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        return result;
    }

    public interface AccountUpdateListener {
        /**
         * Receives null when the account was removed or the user logged out.
         */
        void changeListener(Account account);
    }

    public interface IReLoginListener {
        void onLoginFinished();
    }

    public interface OnGetUserInfoCallback {
        void onSuccess(UserInfo info);

        void onFail();
    }

    /**
     * Same empty-account shortcut as getUserInfo(callback); the callback is called synchronously
     * in that case.
     */
    private void RefreshUserInfo(OnGetUserInfoCallback callback) {
        Account account = XiaomiAccountApi.getAccount(mAppContext);
        if (account == null || TxtUtils.isEmpty(account.name)) {
            if (callback != null)
                callback.onSuccess(new UserInfo());
            return;
        }

            AsyncTaskUtils.runOnIOThread(new Runnable() {
                @Override
                public void run() {
                    final UserInfo userInfo = getUserInfo(mAppContext);
                    AsyncTaskUtils.runOnUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onSuccess(userInfo);
                        }
                    });
                }
            }, 100);
    }

    private final class RefreshUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
        /**
         * Held weakly: if nothing else keeps the callback alive, it can be collected and the
         * result is then dropped in onPostExecute.
         */
        private WeakReference<OnGetUserInfoCallback> callbackRef;

        public RefreshUserInfoTask(OnGetUserInfoCallback callback) {
            this.callbackRef = new WeakReference<OnGetUserInfoCallback>(callback);
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            Account account = XiaomiAccountApi.getAccount(mAppContext);
            if (account == null || TxtUtils.isEmpty(account.name)) {
                return new UserInfo();
            }

            // A null result from syncGetUserInfo leads to onFail.
            return ServerAccountApi.syncGetUserInfo(String.valueOf(account.name));
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            OnGetUserInfoCallback callback = callbackRef.get();
            if (userInfo != null) {
                if (callback != null)
                    callback.onSuccess(userInfo);
            } else {
                if (callback != null)
                    callback.onFail();
            }
        }
    }

    public interface LoginResultListener {
        void onSuccess();
        void onFail();
    }

    /**
     * Reads the locally stored core info and performs file IO, which is why the callers run it on
     * an IO thread. With no core info, an empty UserInfo comes back.
     */
    private UserInfo getUserInfo(Context context){
        XiaomiUserCoreInfo xiaomiUserCoreInfo = LocalUserInfoHelper.queryUserCoreInfo(context);
        LogUtils.d(TAG, "xiaomiUserCoreInfo: " + xiaomiUserCoreInfo);
        UserInfo userInfo = new UserInfo();
        if (xiaomiUserCoreInfo != null){
            userInfo.miID = xiaomiUserCoreInfo.userId;
            userInfo.miUserName = xiaomiUserCoreInfo.userName;
            userInfo.miNick = xiaomiUserCoreInfo.nickName;
            userInfo.miEmail = xiaomiUserCoreInfo.emailAddress;
            userInfo.miPhone = xiaomiUserCoreInfo.safePhone;
            //avatar
            boolean getIcon =  LocalUserInfoHelper.saveUserAvatarAsFile(context, xiaomiUserCoreInfo, "icon", context.getFilesDir().toString());
            if (getIcon){
                LogUtils.d(TAG, "saveUserAvatarAsFile: " + getIcon);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension: a 200x200 avatar decodes to 100x100.
                // decodeFile returns null for an unreadable file, which leaves miIcon null.
                options.inSampleSize = 2;
                userInfo.miIcon = BitmapFactory.decodeFile(context.getFilesDir().toString() + File.separator + "icon", options);
            }
        }
        return userInfo;

    }

    /**
     * Initialisation means only that mAppContext is non-null; each failed check logs an error.
     */
    private boolean isInit() {
        if (mAppContext == null) {
            LogUtils.e(TAG, "You can not use UserManager until it is init. Please review your code to figure out why it is not init");
            return false;
        } else {
            return true;
        }
    }

    private void setAccountVisibility() {
        LogUtils.d(TAG, "setAccountVisibility");

        MiAccountManager accountManager = MiAccountManager.get(mAppContext);
        accountManager.setSystemAccountVisibility(mAppContext);
    }

    private void clearUserInfo(){

    }

    public void loginSuccess(String authType, String authToken, String session, String accountName) {

        // The Account constructor throws IllegalArgumentException when the name or type is empty;
        // the auth type becomes the account type.
        mCurrentAccount = new Account(accountName, authType);
        ServerAccountApi.setSessionStatus(2);
        ServerAccountApi.saveSession(mAppContext, session);
        XiaomiAccountApi.saveAuthType(mAppContext, authType);
        XiaomiAccountApi.saveAuthToken(mAppContext, authToken);
        notifyAllAccountListener();

        // Resetting the count first lifts the cap. With a non-empty session, ensureLoginServer
        // then returns at its "Latest" check without a request; with an empty one, it logs in
        // synchronously on this thread.
        mLoginFailureTimes = 0;
        ensureLoginServer();
    }
    /**
     * Saves the name before notifying, so a later checkAccountChanged sees no change; unlike
     * onAccountChanged, it starts no re-login.
     */
    public void notifyAllAccountListener(){
        XiaomiAccountApi.saveAccountName(mAppContext, mCurrentAccount != null ? mCurrentAccount.name : "");
        //通知账号更新的接口
        for (AccountUpdateListener listener : mAccountUpdateListeners) {
            if (listener != null)
                listener.changeListener(mCurrentAccount);
        }
    }

    public void logout() {
        mCurrentAccount = null;

        ServerAccountApi.setSessionStatus(1);
        ServerAccountApi.saveSession(mAppContext, "");
        XiaomiAccountApi.saveAuthType(mAppContext, "");
        XiaomiAccountApi.saveAuthToken(mAppContext, "");
        ServerAccountApi.syncLogoutRequest();
        // onAccountChanged saves an empty name and starts a re-login. Where the first login path
        // applies, that task finds the cleared token and logs in with the fixed token constant, so
        // a session can be stored while isLoginServer stays false.
        onAccountChanged(mCurrentAccount);
    }

    public int getSavedAuthType() {
        // Returns -1 when no type is saved; Integer.valueOf throws NumberFormatException for text
        // that is not a number.
        return TxtUtils.isEmpty(XiaomiAccountApi.getSavedAuthType(mAppContext)) ? -1 : Integer.valueOf(XiaomiAccountApi.getSavedAuthType(mAppContext));
    }

    public String getSavedAuthToken() {
        return  XiaomiAccountApi.getSavedAuthToken(mAppContext);
    }

    /**
     * Changes only the cached account, and only when an auth type is saved; the saved name and
     * listeners are left untouched.
     */
    public void resetAccount(String accountName) {
        String authType = XiaomiAccountApi.getSavedAuthType(mAppContext);
        if (!TxtUtils.isEmpty(authType)) {
            mCurrentAccount = new Account(accountName, authType);
        }
    }

    /**
     * Returns the saved name that checkAccountChanged compares against, which can differ from the
     * live account.
     */
    public String getSavedAccountName(Context context) {
        return  XiaomiAccountApi.getSavedAccountName(context);
    }
}
