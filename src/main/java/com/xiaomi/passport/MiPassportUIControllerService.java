/*
 * A bound service that exposes passport account operations through one binder. The operations are
 * password login, step-two login, pass-token login after a notification, reading tokens from a
 * notification URL's response headers, and adding an account to the system account manager. Each
 * login method turns its outcome into a MiLoginResult with an integer code: 0 for success, 1 to 4
 * for states needing more input, and otherwise a code from toErrorCode or a fixed 11, 12 or 13. A
 * RuntimeException is rethrown on a new thread, while the binder call still returns. Only the
 * account-manager write checks who the caller is.
 */
package com.xiaomi.passport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.PassportSettings;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.uicontroller.IMiPassportUIControllerService;
import com.xiaomi.passport.utils.AccountHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLException;

public class MiPassportUIControllerService extends Service {

    private static final String TAG = "MiPassportUIControllerS";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the application with PassportSettings when the service is created, before any
        // binder call is served.
        PassportSettings.setApplication(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance, so all clients share one stub.
        return binder;
    }

    private IMiPassportUIControllerService.Stub binder = new IMiPassportUIControllerService.Stub() {

        @Override
        public MiLoginResult loginByPassword(PasswordLoginParams params) {
            // 12 is what remains when the login returns null account info without throwing. The
            // catch blocks that have no result of their own overwrite it.
            int errorCode = 12;
            MiLoginResult.Builder builder = new MiLoginResult.Builder(params.userId, params.serviceId);
            try {
                AccountInfo accountInfo = AccountHelper.loginByPassword(params);
                if (accountInfo != null) {
                    return builder.setAccountInfo(accountInfo).setResultCode(0).build();
                }
            } catch (NeedCaptchaException e) {
                AccountLog.w(TAG, "need Captcha", e);
                // Code 1: a captcha is required, and its URL goes back to the caller.
                return builder.setCaptchaUrl(e.getCaptchaUrl()).setResultCode(1).build();
            } catch (NeedVerificationException e) {
                AccountLog.w(TAG, "need steps2 login", e);
                // Code 2 carries metaLoginData and step1Token. The caller sends these back through
                // Step2LoginParams to loginByStep2.
                return builder.setMetaLoginData(e.getMetaLoginData()).setStep1Token(e.getStep1Token()).setResultCode(2).build();
            } catch (NeedNotificationException e) {
                AccountLog.w(TAG, "need notification", e);
                return builder.setNotificationUrl(e.getNotificationUrl()).setResultCode(3).build();
            } catch (InvalidCredentialException e) {
                AccountLog.w(TAG, "wrong password", e);
                // Code 4: wrong password. The meta login data and any captcha URL are returned so
                // the caller can retry.
                return builder.setMetaLoginData(e.getMetaLoginData()).setCaptchaUrl(e.getCaptchaUrl()).setResultCode(4).build();
            } catch (RuntimeException e) {
                // The exception is thrown again on a separate new thread, ending that thread with
                // an uncaught exception. This call still logs it and returns code 13.
                rethrowOnThread(e);
                AccountLog.w(TAG, "runtime exception", e);
                errorCode = 13;
            } catch (Exception e) {
                // Remaining checked exceptions map through toErrorCode. For example, an
                // SSLException gives 10 and any other IOException gives 5.
                errorCode = MiPassportUIControllerService.this.toErrorCode(e);
            }
            return builder.setResultCode(errorCode).build();
        }

        @Override
        public MiLoginResult loginByStep2(Step2LoginParams params) {
            int errorCode = 12;
            MiLoginResult.Builder builder = new MiLoginResult.Builder(params.userId, params.serviceId);
            try {
                AccountInfo accountInfo = AccountHelper.loginByStep2(params.userId, params.step2code, params.metaLoginData,
                        params.trust, params.step1Token, params.serviceId);
                if (accountInfo != null) {
                    return builder.setAccountInfo(accountInfo).setResultCode(0).build();
                }
            } catch (NeedVerificationException e) {
                AccountLog.w(TAG, "wrong step2 code", e);
                // In step two, NeedVerificationException means the submitted code was rejected,
                // and it yields 11 rather than asking for verification again.
                errorCode = 11;
            } catch (RuntimeException e) {
                rethrowOnThread(e);
                AccountLog.w(TAG, "runtime exception", e);
                errorCode = 13;
            } catch (Exception e) {
                errorCode = MiPassportUIControllerService.this.toErrorCode(e);
            }
            return builder.setResultCode(errorCode).build();
        }

        @Override
        public MiLoginResult onNotificationLoginEnd(NotificationLoginEndParams params) {
            int errorCode = 12;
            MiLoginResult.Builder builder = new MiLoginResult.Builder(params.userId, params.serviceId);
            try {
                // Logs in with the pass token produced by the finished notification flow. A
                // further notification requirement comes back as code 3.
                AccountInfo accountInfo = AccountHelper.loginByPassToken(params.userId, params.passToken, params.serviceId);
                if (accountInfo != null) {
                    return builder.setAccountInfo(accountInfo).setResultCode(0).build();
                }
            } catch (NeedNotificationException e) {
                AccountLog.w(TAG, "need notification", e);
                return builder.setNotificationUrl(e.getNotificationUrl()).setResultCode(3).build();
            } catch (InvalidCredentialException e) {
                return builder.setMetaLoginData(e.getMetaLoginData()).setCaptchaUrl(e.getCaptchaUrl()).setResultCode(4).build();
            } catch (RuntimeException e) {
                rethrowOnThread(e);
                AccountLog.w(TAG, "runtime exception", e);
                errorCode = 13;
            } catch (Exception e) {
                errorCode = MiPassportUIControllerService.this.toErrorCode(e);
            }
            return builder.setResultCode(errorCode).build();
        }

        @Override
        public NotificationAuthResult onNotificationAuthEnd(String notificationUrl) {
            try {
                // Requests the notification URL. The tokens are read from the response headers,
                // not the body.
                SimpleRequest.StringContent response = SimpleRequestForAccount.getAsString(notificationUrl, null, null, false);
                if (response != null) {
                    Map<String, String> responseHeaders = response.getHeaders();
                    if (responseHeaders != null) {
                        // Any header that is absent is handed to the builder as null.
                        return new NotificationAuthResult.Builder()
                                .setUserId(responseHeaders.get("userId"))
                                .setServiceToken(responseHeaders.get("serviceToken"))
                                .setSecurityPh(responseHeaders.get("passportsecurity_ph"))
                                .setSecuritySlh(responseHeaders.get("passportsecurity_slh"))
                                .build();
                    }
                }
            } catch (RuntimeException e) {
                rethrowOnThread(e);
                AccountLog.w(TAG, "runtime exception", e);
            } catch (IOException e) {
                AccountLog.w(TAG, "network error", e);
            } catch (AccessDeniedException e) {
                AccountLog.w(TAG, "access denied", e);
            } catch (AuthenticationFailureException e) {
                AccountLog.w(TAG, "auth error", e);
            }
            // Null is returned when there was no response, no headers, or one of the caught
            // failures.
            return null;
        }

        @Override
        public void addOrUpdateAccountManager(AccountInfo accountInfo) {
            // Unlike the login methods, this write is guarded. A refused caller gets a
            // SecurityException instead of a result.
            if (isCallerAllowed()) {
                AccountHelper.addOrUpdateAccountManager(MiPassportUIControllerService.this, accountInfo);
            } else {
                throw new SecurityException("no permission");
            }
        }

        private boolean isCallerAllowed() {
            boolean allowed = false;
            // The UID of the process making the current binder call. It equals this app's own UID
            // when the call comes from inside the app.
            int callingUid = Binder.getCallingUid();
            // check if it is called from this app
            if (callingUid == getApplicationInfo().uid) {
                allowed = true;
            }
            if (!allowed) {
                String callerPkg = getPackageManager().getNameForUid(callingUid);
                // check if it is called from find phone
                allowed = TextUtils.equals(callerPkg, "com.xiaomi.finddevice");
            }
            if (!allowed) {
                // A UID can hold several packages, so when the single name does not match, every
                // package under the UID is checked for the same package name.
                String[] packages = getPackageManager().getPackagesForUid(callingUid);
                if (packages != null && Arrays.asList(packages).contains("com.xiaomi.finddevice")) {
                    allowed = true;
                }
            }
            return allowed;
        }

    };

    /**
     * The order of the checks matters. SSLException is a subclass of IOException, so it is tested
     * first to get 10 instead of 5. Authentication failures and invalid responses share code 6.
     * Any other type throws an IllegalStateException wrapping the exception's cause, so the binder
     * call fails instead of returning a code.
     */
    private int toErrorCode(Exception exception) {
        int errorCode;
        if (exception instanceof SSLException) {
            AccountLog.w(TAG, "system time or network error", exception);
            errorCode = 10;
        } else if (exception instanceof IOException) {
            AccountLog.w(TAG, "network error", exception);
            errorCode = 5;
        } else if (exception instanceof IllegalDeviceException) {
            AccountLog.w(TAG, "illegal deviceId", exception);
            errorCode = 9;
        } else if (exception instanceof InvalidUserNameException) {
            AccountLog.w(TAG, "invalid user name", exception);
            errorCode = 8;
        } else if (exception instanceof AccessDeniedException) {
            AccountLog.w(TAG, "access denied", exception);
            errorCode = 7;
        } else if (exception instanceof AuthenticationFailureException) {
            AccountLog.w(TAG, "auth error", exception);
            errorCode = 6;
        } else if (exception instanceof InvalidResponseException) {
            AccountLog.w(TAG, "invalid response", exception);
            errorCode = 6;
        } else {
            AccountLog.w(TAG, "this exception should not happen", exception);
            throw new IllegalStateException(exception.getCause());
        }
        return errorCode;
    }

    private void rethrowOnThread(final RuntimeException ex) {
        // The exception escapes run on the new thread and reaches that thread's uncaught-exception
        // handler, which by default ends the process. Meanwhile the calling binder thread goes on
        // to return its result.
        new Thread() {
            @Override
            public void run() {
                throw ex;
            }
        }.start();
    }
}
