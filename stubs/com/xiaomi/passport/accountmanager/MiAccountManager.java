// Stand-in for the Xiaomi passport account manager (a sign-in service, not rebuilt). It answers as a
// device with the account service does: addAccount opens the device's sign-in screen (the stand-in
// com.xiaomi.account.signin.SignInActivity; without an activity it answers that screen's intent),
// where signing in adds one local account of the asked type (a numeric user id made here) to the
// system AccountManager and answers the request with its name and type; leaving it answers
// cancelled; with an account of the type already there, addAccount answers that one. getAuthToken
// and getServiceToken answer a token made here for the account,
// "xmt.<token type>.<account name>.<random>,<security>", kept as the account's auth token until it
// is invalidated; for an account that is not there they fail. Removing the account (the device's
// account settings, the stand-in com.xiaomi.account.settings.AccountSettingsActivity) signs out.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.account.signin.SignInActivity;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MiAccountManager {
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final String TOKEN_PREFIX = "xmt.";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The add-account request the sign-in screen is open for. */
    private static Answer sSigningIn;
    private final Context mContext;
    private final AccountManager mAccountManager;

    private MiAccountManager(Context context) {
        mContext = context;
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
        Answer answer = new Answer(callback, handler);
        String token = token(account, authTokenType);
        if (token == null) {
            answer.fail(new AuthenticatorException("no such account: " + account));
        } else {
            Bundle result = accountBundle(account);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            answer.answer(result);
        }
        return answer;
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Answer answer = new Answer(callback, handler);
        Account[] accounts = getAccountsByType(accountType);
        Intent signIn = new Intent(mContext, SignInActivity.class).putExtra(SignInActivity.EXTRA_ACCOUNT_TYPE, accountType);
        if (accounts.length > 0) {
            answer.answer(accountBundle(accounts[0]));
        } else if (activity == null) {
            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, signIn);
            answer.answer(result);
        } else {
            synchronized (MiAccountManager.class) {
                if (sSigningIn != null) {
                    sSigningIn.fail(new OperationCanceledException("another sign-in started"));
                }
                sSigningIn = answer;
            }
            activity.startActivity(signIn);
        }
        return answer;
    }

    /** The sign-in screen's "Sign in": one new local account of the type, answered to the request it is open for. */
    public void signedIn(String accountType) {
        Account[] accounts = getAccountsByType(accountType);
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = new Account(String.valueOf(1000000000L + (RANDOM.nextLong() >>> 1) % 9000000000L), accountType);
            mAccountManager.addAccountExplicitly(account, null, null);
        }
        Answer answer = takeSigningIn();
        if (answer != null) {
            answer.answer(accountBundle(account));
        }
    }

    /** The sign-in screen left without signing in: its request ends as cancelled. */
    public void signInLeft() {
        Answer answer = takeSigningIn();
        if (answer != null) {
            answer.fail(new OperationCanceledException("sign-in left"));
        }
    }

    private static synchronized Answer takeSigningIn() {
        Answer answer = sSigningIn;
        sSigningIn = null;
        return answer;
    }

    public ServiceTokenFuture getServiceToken(Context context, String sid) {
        Account account = getXiaomiAccount();
        String token = token(account, sid);
        if (token == null) {
            return new ServiceTokenFuture(new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_NO_ACCOUNT));
        }
        String[] parts = token.split(",");
        return new ServiceTokenFuture(new ServiceTokenResult(sid, parts[0], parts[1], account.name));
    }

    /** The account's token of this type: the one kept, or a new one; null for an account that is not there. */
    private String token(Account account, String type) {
        // Each get() is a new instance: the lock is the class's, so one token is made per account and type.
        synchronized (MiAccountManager.class) {
            if (account == null || !Arrays.asList(getAccountsByType(account.type)).contains(account)) {
                return null;
            }
            String token = mAccountManager.peekAuthToken(account, type);
            if (token == null) {
                token = TOKEN_PREFIX + type + "." + account.name + "." + Long.toHexString(RANDOM.nextLong())
                        + "," + Long.toHexString(RANDOM.nextLong());
                mAccountManager.setAuthToken(account, type, token);
            }
            return token;
        }
    }

    private static Bundle accountBundle(Account account) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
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

    /**
     * A request's answer: getResult waits for it (as the system's, off the main thread); once it is
     * there the callback gets it on the handler's thread, the main thread without one.
     */
    private static final class Answer implements AccountManagerFuture<Bundle> {
        private final CountDownLatch mDone = new CountDownLatch(1);
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private volatile Bundle mResult;
        private volatile Exception mError;

        Answer(AccountManagerCallback<Bundle> callback, Handler handler) {
            mCallback = callback;
            mHandler = handler;
        }

        void answer(Bundle result) {
            mResult = result;
            done();
        }

        void fail(Exception error) {
            mError = error;
            done();
        }

        private void done() {
            mDone.countDown();
            if (mCallback != null) {
                (mHandler != null ? mHandler : new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.run(Answer.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return mError instanceof OperationCanceledException;
        }

        @Override
        public boolean isDone() {
            return mDone.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            try {
                mDone.await();
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            return result();
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            try {
                if (!mDone.await(timeout, unit)) {
                    throw new OperationCanceledException("no answer in time");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            return result();
        }

        private Bundle result() throws OperationCanceledException, AuthenticatorException {
            if (mError instanceof OperationCanceledException) {
                throw (OperationCanceledException) mError;
            }
            if (mError != null) {
                throw (AuthenticatorException) mError;
            }
            return mResult;
        }
    }
}
