/*
 * Starts an account login and reports the outcome through a UserManager.LoginResultListener,
 * choosing the login path from a build-wide flag.
 */
package com.pritenor.video.core.utils;

import android.app.Activity;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;

public class LoginUtils {
    public static void loginAccount(Activity activity, final UserManager.LoginResultListener callback) {

        // With isForMiUi set, the system login flow gets the listener directly and calls it
        // itself.
        if (AppMagicConfig.isForMiUi) {
            UserManager.getInstance().requestSystemLoginWithCallback(activity, callback);
        } else {
            // Otherwise the dialog's account callback is adapted to the listener. Request code,
            // user info, error code and message are dropped, so the listener learns only success
            // or failure. A null listener is allowed.
            LoginDialogUtils.showLoginDialog(activity, new AccountFactory.IAccountResultCallback() {

                @Override
                public void onLoginSuccess(int requestCode, UserInfo userInfo) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailed(int errcode, int requestcode, String msg) {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        }
    }
}
