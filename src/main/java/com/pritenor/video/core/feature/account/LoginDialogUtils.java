/*
 * Static entry points for the login dialog. They open LoginDialogActivity only when the network is
 * connected, dismiss a dialog through CoreDialogUtils and reset the dialog view's state.
 */
package com.pritenor.video.core.feature.account;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class LoginDialogUtils {

    public static void showLoginDialog(final Context context, final AccountFactory.IAccountResultCallback accountResultCallback) {
        // When offline, only a toast is shown; the callback is neither stored nor called.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.getInstance().showToast(context.getString(R.string.v_network_failed));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, LoginDialogActivity.class);
        context.startActivity(intent);
        // Stored after startActivity, which works because the activity reads the callback only
        // when a channel is clicked.
        LoginDialogActivity.setAccountResultCallback(accountResultCallback);
    }

    public static void dismiss(Context context) {
        CoreDialogUtils.dismiss(context, "showEditOkCancel");
    }

    public static void resetViewStatus() {
        LoginDialogActivity.resetViewStatus();
    }

}
