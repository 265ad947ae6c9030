/*
 * Creates login handlers for two account types and runs their login and user-info checks against
 * the CommonApi backend. create maps MI to MiAccount and WX to WXAccount. The WX login waits for
 * the external app's response and then, on an IO thread, trades its code for a LoginInfo. It
 * builds a UserInfo with a downloaded avatar, caches it through SerializeUtils and records the
 * session in UserManager. exeCheckUserInfo, shared by both types, refreshes the user from the
 * saved session when online and falls back to the profile cached by SerializeUtils when offline.
 * Callbacks are held weakly, and every result except the early WX failure is posted to the UI
 * thread.
 */
package com.pritenor.video.core.feature.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.LoginInfo;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.impl.IAccountAction;
import com.pritenor.video.framework.impl.IAccountFactory;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.shareutils.wxapi.WxUtils;
import com.pritenor.video.wxapi.WxData;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import retrofit2.Response;

public class AccountFactory implements IAccountFactory {
    private static final String TAG = "AccountFactory";

    /**
     * Returns null for any type other than MI and WX, so callers such as LoginDialogActivity must
     * check before calling login.
     */
    @Override
    public IAccountAction create(Context context, AccountTypeContans.Type type) {

        IAccountAction accountAction = null;
        if (type == AccountTypeContans.Type.MI) {
            accountAction = new MiAccount();
        } else if (type == AccountTypeContans.Type.WX) {
            accountAction = new WXAccount();
        }
        return accountAction;
    }

    class WXAccount implements IAccountAction<IAccountResultCallback> {
        @Override
        public void login(Activity activity, @NonNull IAccountResultCallback accountResultCallback) {
            WeakReference<Activity> contextWeakReference = new WeakReference<>(activity);
            // Each result re-reads the callback through this weak reference, so a collected
            // callback silently receives nothing.
            WeakReference<IAccountResultCallback> resultCallbackWeakReference = new WeakReference<>(accountResultCallback);
            // loginWxApp takes the response listener and returns false when it cannot start. That
            // case is reported at the end as a failure on the UI thread.
            if (!WxUtils.getInstance().loginWxApp(contextWeakReference.get(), entity -> {
                Log.d(TAG, "onWxResponse: ");
                // A missing response or any error code other than "0" ends the login. This failure
                // callback runs directly on whatever thread delivers the response rather than
                // through runOnUIHandler.
                if (entity == null || !TxtUtils.equals(entity.getErrCode(), "0")) {
                    if (resultCallbackWeakReference.get() != null) {
                        resultCallbackWeakReference.get().onFailed(0, AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX), "Wx登录失败");
                    }
                    return;
                }
                // wxData is built at most once per WXAccount, from the activity and its launching
                // intent, and only while the activity is still reachable.
                if (wxData == null && contextWeakReference.get() != null) {
                    wxData = new WxData(contextWeakReference.get(), null, contextWeakReference.get().getIntent());
                }

                // The token exchange and the avatar download block, so they run as an IO task, and
                // each outcome is sent back through runOnUIHandler.
                AsyncTaskUtils.exeIOTask(() -> {
                    try {
                        // The code from the external login is exchanged, together with the WX type
                        // value, for the account's token, session and profile.
                        Response<LoginInfo> response = CommonApi.get().loginOauthGetToken(AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX),
                                entity.getCode()).execute();
                        if (response != null && response.body() != null && response.body().userInfo != null) {
                            // The session is stored only after the avatar is fetched and the
                            // profile is cached, so if either throws the login is not saved.
                            UserInfo userInfo = new UserInfo();
                            // The nick name fills both the nick and the user name. Email and phone
                            // stay unset, so the cached copy stores them as null.
                            userInfo.miNick = response.body().userInfo.nickName;
                            userInfo.miUserName = response.body().userInfo.nickName;
                            userInfo.miID = response.body().userInfo.uid;
                            // The avatar is downloaded synchronously only when a header URL is
                            // present. Otherwise miIcon stays null and is cached as an empty
                            // string.
                            if (!TxtUtils.isEmpty(response.body().userInfo.headerUrl)) {
                                try (InputStream in = new URL(response.body().userInfo.headerUrl).openConnection().getInputStream()) {
                                    userInfo.miIcon = BitmapFactory.decodeStream(in);
                                }
                            }
                            SerializeUtils.obj2Serialize(userInfo);
                            UserManager.getInstance().loginSuccess(String.valueOf(AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX)), response.body().userInfo.token,
                                    response.body().userInfo.session, response.body().userInfo.uid);
                            AsyncTaskUtils.runOnUIHandler(() -> {
                                if (resultCallbackWeakReference.get() != null) {
                                    resultCallbackWeakReference.get().onLoginSuccess(AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX), userInfo);
                                }
                            });
                            // The login activity is finished from the IO thread once the session
                            // is saved, without waiting for the posted success callback to run.
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            // A response without a body or without userInfo counts as a failure
                            // with code 0.
                            AsyncTaskUtils.runOnUIHandler(() -> {
                                if (resultCallbackWeakReference.get() != null) {
                                    resultCallbackWeakReference.get().onFailed(0, AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX), "未获取到用户信息");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception from the network call, the avatar download or the caching
                        // ends up here and is reported as a generic failure.
                        e.printStackTrace();
                        AsyncTaskUtils.runOnUIHandler(() -> {
                            if (resultCallbackWeakReference.get() != null) {
                                resultCallbackWeakReference.get().onFailed(0, AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX), "处理出现异常");
                            }
                        });
                    }
                });
            })) {
                // Reached only when loginWxApp returns false, in which case no response listener
                // will run.
                AsyncTaskUtils.runOnUIHandler(() -> {
                    if (resultCallbackWeakReference.get() != null) {
                        resultCallbackWeakReference.get().onFailed(0, AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX), "未安装微信");
                    }
                });
            }
        }

        @Override
        public void logout(Context context, IAccountResultCallback accountResultCallback) {
        }

        @Override
        public void checkUserInfo(Context context, IAccountResultCallback accountResultCallback) {
            // Shares exeCheckUserInfo with MiAccount; only the type value passed differs.
            exeCheckUserInfo(AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX), accountResultCallback);
        }

        /**
         * Created lazily inside the login response listener.
         */
        private WxData wxData;

    }

    class MiAccount implements IAccountAction<IAccountResultCallback> {

        @Override
        public void login(Activity context, IAccountResultCallback accountResultCallback) {
            // Without an account name from UserManager, the system login is requested with no
            // callback. With a name, the account page opens instead. This login never uses the
            // result callback.
            if (TxtUtils.isEmpty(UserManager.getInstance().getAccountName(context))) {
                if (context instanceof Activity) {
                    UserManager.getInstance().requestSystemLogin(context, null);
                } else {
                    Log.d(TAG, "create: context not instanceof Activity");
                }
            } else {
                UserManager.getInstance().startAccountActivity(context);
            }
        }

        @Override
        public void logout(Context context, IAccountResultCallback accountResultCallback) {

        }

        @Override
        public void checkUserInfo(Context context, IAccountResultCallback accountResultCallback) {
            // Same check as WXAccount.checkUserInfo, with the MI type value.
            exeCheckUserInfo(AccountTypeContans.parseType2Int(AccountTypeContans.Type.MI), accountResultCallback);
        }
    }

    /**
     * Refreshes the user for the given type value off the UI thread. Online, it asks the server
     * for the user behind the saved session and, on success, caches the profile and records the
     * new token and session just as the WX login does. Offline, it restores the last cached
     * UserInfo and passes its id to resetAccount, so a user seen once can still be shown without
     * network.
     */
    private void exeCheckUserInfo(int type, IAccountResultCallback accountResultCallback) {
        WeakReference<IAccountResultCallback> resultCallbackWeakReference = new WeakReference<>(accountResultCallback);

        AsyncTaskUtils.exeIOTask(() -> {
            try {
                // Connectivity is checked once up front. A connection lost during the request
                // surfaces as an exception and a generic failure.
                if (NetworkUtils.isNetworkConnected(FrameworkApplication.getAppContext())) {
                    // The saved session identifies the user; the second argument is always an
                    // empty string here.
                    Response<LoginInfo> response = CommonApi.get().checkUserInfo(UserManager.getInstance().getSavedSession(), "").execute();
                    if (response != null && response.body() != null && response.body().userInfo != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.miNick = response.body().userInfo.nickName;
                        userInfo.miUserName = response.body().userInfo.nickName;
                        userInfo.miID = response.body().userInfo.uid;
                        if (!TxtUtils.isEmpty(response.body().userInfo.headerUrl)) {
                            try (InputStream in = new URL(response.body().userInfo.headerUrl).openConnection().getInputStream()) {
                                userInfo.miIcon = BitmapFactory.decodeStream(in);
                            }
                        }
                        SerializeUtils.obj2Serialize(userInfo);
                        UserManager.getInstance().loginSuccess(String.valueOf(type), response.body().userInfo.token,
                                response.body().userInfo.session, response.body().userInfo.uid);
                        AsyncTaskUtils.runOnUIHandler(() -> {
                            if (resultCallbackWeakReference.get() != null) {
                                resultCallbackWeakReference.get().onLoginSuccess(type, userInfo);
                            }
                        });
                    } else {
                        AsyncTaskUtils.runOnUIHandler(() -> {
                            if (resultCallbackWeakReference.get() != null) {
                                resultCallbackWeakReference.get().onFailed(0, type, "未获取到用户信息");
                            }
                        });
                    }
                } else {
                    // serialize2Obj returns null when no user was ever cached or when the stored
                    // data cannot be read, which leads to the failure branch below.
                    UserInfo userInfo = SerializeUtils.serialize2Obj();
                    if (userInfo != null) {
                        // resetAccount gets only the cached id; the token and session are not
                        // renewed on this path.
                        UserManager.getInstance().resetAccount(userInfo.miID);
                        AsyncTaskUtils.runOnUIHandler(() -> {
                            if (resultCallbackWeakReference.get() != null) {
                                resultCallbackWeakReference.get().onLoginSuccess(type, userInfo);
                            }
                        });
                    } else {
                        AsyncTaskUtils.runOnUIHandler(() -> {
                            if (resultCallbackWeakReference.get() != null) {
                                resultCallbackWeakReference.get().onFailed(0, type, "未获取到用户信息");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Covers the request, the avatar download and the caching alike; all are reported
                // with the same generic message.
                e.printStackTrace();
                AsyncTaskUtils.runOnUIHandler(() -> {
                    if (resultCallbackWeakReference.get() != null) {
                        resultCallbackWeakReference.get().onFailed(0, type, "处理出现异常");
                    }
                });
            }
        });
    }

    /**
     * Receives results from the WX login and from exeCheckUserInfo. Every failure reported in this
     * class uses code 0, and type is the int form of the account type from parseType2Int.
     */
    public interface IAccountResultCallback {
        void onLoginSuccess(int type, UserInfo userInfo);

        void onFailed(int code, int type, String msg);
    }
}
