// Stand-in for the Xiaomi passport account manager (a sign-in service, not rebuilt). Accounts are
// read from the system AccountManager, which holds no Xiaomi account here; there is no Xiaomi
// authenticator, so adding an account or asking for a token ends as cancelled.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.util.concurrent.TimeUnit;

public class MiAccountManager {
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private final AccountManager mAccountManager;

    private MiAccountManager(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public Account getXiaomiAccount() {
        Account[] accounts = getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public Account[] getAccounts() {
        return mAccountManager.getAccounts();
    }

    public Account[] getAccountsByType(String type) {
        return mAccountManager.getAccountsByType(type);
    }

    public void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler, boolean updateImmediately) {
        mAccountManager.addOnAccountsUpdatedListener(listener, handler, updateImmediately);
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        mAccountManager.invalidateAuthToken(accountType, authToken);
    }

    public void setSystemAccountVisibility(Context context) {
    }

    public void setUseLocal() {
    }

    public void setUseSystem() {
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        return cancelled(callback, handler);
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return cancelled(callback, handler);
    }

    public ServiceTokenFuture getServiceToken(Context context, String sid) {
        return new ServiceTokenFuture(new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_NO_ACCOUNT));
    }

    public static class ServiceTokenFuture {
        private final ServiceTokenResult mResult;

        ServiceTokenFuture(ServiceTokenResult result) {
            mResult = result;
        }

        public ServiceTokenResult get() {
            return mResult;
        }
    }

    private static AccountManagerFuture<Bundle> cancelled(final AccountManagerCallback<Bundle> callback, Handler handler) {
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return true;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Bundle getResult() throws OperationCanceledException {
                throw new OperationCanceledException("no Xiaomi account sign-in on this device");
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
                return getResult();
            }
        };
        if (callback != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            };
            if (handler != null) {
                handler.post(run);
            } else {
                new Handler(android.os.Looper.getMainLooper()).post(run);
            }
        }
        return future;
    }
}
