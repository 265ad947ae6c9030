/*
 * Runs a notification-based login and returns an STS URL to its caller as the activity result. A
 * launcher builds the intent with makeNotificationIntent, which stores the user id and the service
 * id. When the notification flow ends with a pass token, a LoginTask logs in on the shared
 * executor. processLoginResult then returns the account's auto-login URL under "sts_url" with
 * RESULT_OK, or cancels. Destroying the activity cancels any running task.
 */
package com.xiaomi.passport.LocalFeatures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.IntentDecorator;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.ui.BaseLoginTask;
import com.xiaomi.passport.ui.NotificationActivity;
import com.xiaomi.passport.uicontroller.NotificationIntents;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.TaskExecutors;

import java.io.IOException;

public class GetStsUrlNotificationActivity extends NotificationActivity {
    /**
     * Holds at most one login at a time. It is replaced only when null or finished, and it is
     * cleared in onDestroy.
     */
    private BaseLoginTask loginTask;

    public static Intent makeNotificationIntent(Context context, String userId, String serviceId) {
        Intent intent = new Intent(context, GetStsUrlNotificationActivity.class);
        NotificationIntents.putParams(intent, new NotificationIntents.Params(userId, true));
        // Read back in onNotificationLoginEnd as the service the pass-token login targets.
        intent.putExtra("service_id", serviceId);
        IntentDecorator.getInstance().decorate(context, intent);
        return intent;
    }

    @Override
    protected void onNotificationCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onNotificationLoginEnd(String userId, String passToken) {
        startLogin(userId, passToken, getIntent().getStringExtra("service_id"));
    }

    protected void startLogin(String userId, String passToken, String serviceId) {
        // A new task starts only when none exists or the previous one has finished. Repeated calls
        // while a login is still pending do nothing.
        if (loginTask == null
                || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new LoginTask(userId, passToken, serviceId);
            loginTask.executeOnExecutor(TaskExecutors.getExecutor());
        }
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null) {
            // Cancels with interruption allowed, so a login still running on the executor thread
            // can be interrupted once the activity is gone.
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    public void processLoginResult(LoginResult result) {
        // A null result sets no result and leaves the activity open. A result with no account info
        // finishes with RESULT_CANCELED.
        if (result != null) {
            AccountInfo accountInfo = result.getAccountInfo();
            if (accountInfo != null) {
                Intent data = new Intent();
                // The caller reads the URL back from the "sts_url" extra of the returned intent.
                data.putExtra("sts_url", accountInfo.getAutoLoginUrl());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Login task bound to this activity. The base class keeps userId and serviceId, and doLogin
     * combines them with the pass token held here.
     */
    private class LoginTask extends BaseLoginTask {
        private final String passToken;

        public LoginTask(String userId, String passToken, String serviceId) {
            super(GetStsUrlNotificationActivity.this, userId, serviceId);
            this.passToken = passToken;
        }

        @Override
        protected AccountInfo doLogin() throws IllegalDeviceException, InvalidCredentialException,
                InvalidUserNameException, NeedNotificationException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
            return AccountHelper.autoLoginByPassToken(userId, passToken, serviceId);
        }

        @Override
        protected void onLoginResult(LoginResult result) {
            // Forwards the outcome to the enclosing activity, which decides whether to finish and
            // with what result.
            GetStsUrlNotificationActivity.this.processLoginResult(result);
        }
    }
}
