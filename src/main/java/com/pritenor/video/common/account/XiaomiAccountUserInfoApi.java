/*
 * Fetches the current Xiaomi account's profile (user id, user name, nickname, email, phone and
 * avatar) by binding to the account app's remote service, and hands the result to a weakly held
 * callback. GetUserInfo stores the context, account and callback in fields and gives the request
 * three attempts, then binds. Each onServiceConnected uses up one attempt. On a remote error it
 * schedules a fresh bind on the IO thread after 1500 ms while attempts remain, and reports onFail
 * once they run out. Because the retries share these fields, a new GetUserInfo call replaces the
 * state of any request still in progress.
 */
package com.pritenor.video.common.account;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.xiaomi.accountsdk.account.IXiaomiAccountService;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Description:IXiaomiAccountService(远程服务)
 */

public class XiaomiAccountUserInfoApi {

    /**
     * getXiaomiAccountServiceActionName uses this action when some service resolves it and falls
     * back to oldAction otherwise.
     */
    final String newAction = "com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE";
    final String oldAction = "android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE";
    /**
     * Remaining connection attempts for the current request, reset to 3 by GetUserInfo and
     * decremented on each connection.
     */
    private int times;

    /**
     * The awareness of the external call back, we use a weak reference in order
     * to avoid to the service old cannot be recycled.
     */
    private WeakReference<UserManager.OnGetUserInfoCallback> callback;
    /**
     * Resolved once per request and reused by every retry.
     */
    private Account account;
    public Context context;
    private IXiaomiAccountService mMiAccountService;


    /**
     * @param context  Context
     * @param callback UserManager
     */
    public void GetUserInfo(final Context context,UserManager.OnGetUserInfoCallback callback) {
        this.context = context;
        this.account = UserManager.getAccount(this.context);
        this.callback = new WeakReference<>(callback);
        // Trace: the first connection leaves 2 and a failure retries, the second leaves 1 and
        // retries again, the third leaves 0 and reports onFail, so at most three attempts are
        // made.
        times=3;
        bind(this.context);
    }

    private void bind(Context context){
        boolean bound = false;
        try {
            String serviceAction = getXiaomiAccountServiceActionName(context);
            Intent intent = new Intent(serviceAction);
            // Restricting the intent to the account app's package makes it explicit, which
            // bindService requires on current Android versions.
            intent.setPackage("com.xiaomi.account");
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When binding fails or throws, the caller gets onFail at once and no retry is scheduled.
        if (!bound) {
            UserManager.OnGetUserInfoCallback lcallback = getCallback();
            if (lcallback != null) {
                lcallback.onFail();
            }
        }
    }

    ServiceConnection connection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            UserManager.OnGetUserInfoCallback lcallback = getCallback();
            // The caller's callback has been collected, so the connection is released and times is
            // zeroed so that no further retries get scheduled.
            if (null == lcallback) {
                if (context != null) {
                    context.unbindService(connection);
                }
                times=0;
                return;
            }

            times--;
            Log.d("XiaomiAccountUserInfoApi", "onServiceConnected: times==="+times);

            mMiAccountService = IXiaomiAccountService.Stub.asInterface(service);
            UserInfo userInfo = new UserInfo();
            boolean retrying = false;
            boolean failed = false;
            try {
                // Each getter is a remote call, and any exception it throws goes to the outer
                // catch, which marks the attempt failed.
                userInfo.miID = mMiAccountService.getEncryptedUserId(account);
                userInfo.miUserName = mMiAccountService.getUserName(account);
                userInfo.miNick = mMiAccountService.getNickName(account);
                userInfo.miEmail = mMiAccountService.getEmail(account);
                userInfo.miPhone = mMiAccountService.getPhone(account);
                ParcelFileDescriptor miPFD = null;
                try {
                    miPFD = mMiAccountService.getAvatarFd(account);
                    if (miPFD != null) {
                        FileDescriptor fileDescriptor = miPFD
                                .getFileDescriptor();
                        if (fileDescriptor != null) {
                            Bitmap avatar = BitmapFactory
                                    .decodeFileDescriptor(fileDescriptor);
                            userInfo.miIcon = avatar;
                        }
                    }

                } catch (Exception e) {
                    // An avatar error does not set failed, so on the last attempt the callback
                    // still gets onSuccess with the other fields filled and miIcon null.
                    userInfo.miIcon = null;
                    e.printStackTrace();
                    // While attempts remain, a fresh bind is scheduled on the IO thread after 1500
                    // ms, and the callback is left to that retry.
                    if(times!=0){
                        retrying = true;
                        AsyncTaskUtils.runOnIOThread(new Runnable() {
                            @Override
                            public void run() {
                                bind(context);
                            }
                        },1500);
                    }

                } finally {
                    if (miPFD != null) {
                        // If close throws, the outer catch handles it, so this attempt counts as
                        // failed.
                        miPFD.close();
                    }
                }
            } catch (Exception e) {
                failed = true;
                // The !retrying check stops a second rebind being scheduled when the avatar catch
                // has already set one up.
                if(times!=0 && !retrying){
                    retrying = true;
                    AsyncTaskUtils.runOnIOThread(new Runnable() {
                        @Override
                        public void run() {
                            bind(context);
                        }
                    },1500);
                }
                e.printStackTrace();
            }
            // Skipped while a retry is pending; a failure with no attempts left reports onFail.
            if (!retrying) {
                if (failed) {
                    lcallback.onFail();
                } else {
                    lcallback.onSuccess(userInfo);
                }
            }

            // The connection is released even when a retry is pending, because the retry binds
            // again from scratch.
            context.unbindService(connection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                //意外情况的或者正常的回收
                UserManager.OnGetUserInfoCallback lcallback = getCallback();
                if (null == lcallback) {
                    if (context != null) {
                        context.unbindService(connection);
                    }
                    return;
                }
                // The service process went away, so the stale binder is dropped and the caller is
                // told the request failed.
                mMiAccountService = null;
                lcallback.onFail();
                // Unbind after reporting the failure so the connection does not keep holding memory.
                if (connection != null) {
                    context.unbindService(connection);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Check the Xiaomi Account Service.
     *
     * @param context
     * @return new_action if new service else old_action
     */
    private String getXiaomiAccountServiceActionName(Context context) {
        String acttionName;
        Intent intent = new Intent(newAction);
        // resolveService returns null when nothing handles the new action, which selects the older
        // action name.
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(
                intent, 0);
        if (resolveInfo == null) {
            acttionName = oldAction;
        } else {
            acttionName = newAction;
        }
        return acttionName;
    }

    /**
     * Gets the user callback.
     */
    private UserManager.OnGetUserInfoCallback getCallback() {
        // The callback is null until GetUserInfo has been called at least once.
        if (null == this.callback) {
            return null;
        }
        return this.callback.get();
    }
}
