/*
 * Wraps the Xiaomi account manager so the app can find the signed-in Xiaomi account, fetch a fresh
 * auth token, start the system sign-in flow, and keep token, auth type, account name and the full
 * issued token as VideoDataORM settings. getNewAuthToken blocks on the account manager future,
 * stores the full token it receives, then returns only the part before the first comma.
 * invalidateCompleteAuthToken later reads that stored full token back, so it only has something to
 * invalidate after a successful refresh. Without an account, without permission, on an empty token
 * or on an error, the anonymous token constant is returned instead.
 */
package com.pritenor.video.common.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.IOException;

/**
 * 小米系统用户Api
 */

class XiaomiAccountApi {

    static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";                //小米账号类型
    static final String AUTH_TOKEN_TYPE_VIDEO = "pritenor";                //小米账号的授权令牌类型
    static final String AUTH_TOKEN_ANONYMOUS = "C8e917fG6SFImwo0iQFY2R4seHYsfWnfvbWjZghTf9lBQ=";
    static final String TAG = "Account-Xiaomi-System";

    static final String DATA_ORM_NAME="data_orm_key_name";
    static final String DATA_ORM_KEY_AUTH_TOKEN = "data_orm_key_auth_token";
    static final String DATA_ORM_KEY_AUTH_TYPE = "data_orm_key_auth_type";
    static final String DATA_ORM_KEY_COMPLELE_AUTH_TOKEN = "data_orm_complete_key_auth_token";



    /**
     * 获取Account信息
     *
     * @param context Context
     * @return Account对象
     */
    static Account getAccount(Context context) {
        // Without the GET_ACCOUNTS permission no lookup is made and null is returned, so callers
        // must treat null as having no signed-in account.
        if (PermissionUtils.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)) {
            return MiAccountManager.get(context).getXiaomiAccount();
        }else{
            return null;
        }
    }

    /**
     * 刷新auth token,阻塞任务，不要直接调用
     *
     * @param context Context
     * @return auth token
     */
    static String getNewAuthToken(Context context) {
        LogUtils.closedFunctionLog(TAG, "Refresh Auth Token Start");
        Account account = getAccount(context);
        // This default is what the method returns when there is no account, when getResult throws,
        // or when the token comes back empty.
        String viewToken = AUTH_TOKEN_ANONYMOUS;
        if (account != null) {
            //若登陆的账号是小米账号，验证是否过期。若过期则重新申请一个授权，阻塞任务
            AccountManagerFuture<Bundle> oldAccountManagerFuture;
            // No callback is passed, so the result is read synchronously from the returned future
            // just below.
            oldAccountManagerFuture = MiAccountManager.get(context).getAuthToken(account,
                    AUTH_TOKEN_TYPE_VIDEO, null, true, null, null /* handler */);
            try {
                // getResult waits until the request finishes, which is why this method must stay
                // off the main thread; it throws the three exceptions caught below.
                Bundle result = oldAccountManagerFuture.getResult();
                if (oldAccountManagerFuture.isDone() && !oldAccountManagerFuture.isCancelled()) {
                    viewToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                    // The untrimmed string is saved first so that invalidateCompleteAuthToken can
                    // later invalidate exactly what the account manager issued.
                    saveCompleteAuthToken(context,viewToken);
                    LogUtils.closedFunctionLog(TAG, "Refresh Auth Token From System = " + viewToken);
                    // Only the text before the first comma is returned, so "t1,t2" yields "t1" and
                    // a token without a comma is returned whole; an empty token falls back to the
                    // anonymous constant.
                    viewToken = TxtUtils.isEmpty(viewToken) ? AUTH_TOKEN_ANONYMOUS : viewToken.split(",")[0];
                }
            } catch (OperationCanceledException e) {
                // Each failure is only logged; viewToken still holds the anonymous default because
                // getResult threw before it could be reassigned.
                LogUtils.d(TAG, "Refresh Auth Token : OperationCanceledException");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtils.d(TAG, "Refresh Auth Token : IOException");
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                LogUtils.d(TAG, "Refresh Auth Token : AuthenticatorException");
                e.printStackTrace();
            }
        } else {
            LogUtils.closedFunctionLog(TAG, "Refresh Auth Token : Account is Null");
        }
        return viewToken;
    }

    /**
     * 转移至小米系统登录
     *
     * @param activity Activity
     * @param callback {@link AccountManagerCallback}
     */
    static void requestSystemLogin(Activity activity, AccountManagerCallback<Bundle> callback) {
        // Hands control to the system sign-in screen launched from the given activity, and the
        // outcome arrives through the callback.
        MiAccountManager.get(activity).addAccount(XiaomiAccountApi.ACCOUNT_TYPE_XIAOMI,
                XiaomiAccountApi.AUTH_TOKEN_TYPE_VIDEO, null,
                null, activity, callback, null);
    }

//======================================================================================================================

    static void saveAuthToken(Context context,String authToken){
        // The token stored here is separate from the full token kept under
        // DATA_ORM_KEY_COMPLELE_AUTH_TOKEN.
        VideoDataORM.addSetting(context,DATA_ORM_KEY_AUTH_TOKEN, authToken);
    }

    static String getSavedAuthToken(Context context){
        // Returns "" when no token has been saved yet.
        return VideoDataORM.getSettingStringValue(context, DATA_ORM_KEY_AUTH_TOKEN, "");
    }

    static void saveAuthType(Context context,String authType){
        VideoDataORM.addSetting(context,DATA_ORM_KEY_AUTH_TYPE, authType);
    }

    static String getSavedAuthType(Context context){
        return VideoDataORM.getSettingStringValue(context, DATA_ORM_KEY_AUTH_TYPE, "");
    }

    static void saveAccountName(Context context,String name){
        // Stored under DATA_ORM_NAME and read back by getSavedAccountName, which defaults to "".
        VideoDataORM.addSetting(context,DATA_ORM_NAME, name);
    }

    static String getSavedAccountName(Context context){
        return VideoDataORM.getSettingStringValue(context, DATA_ORM_NAME, "");
    }

    private static void saveCompleteAuthToken(Context context,String authToken){
        VideoDataORM.addSetting(context,DATA_ORM_KEY_COMPLELE_AUTH_TOKEN, authToken);
    }

    private static  String getCompleteAuthToken(Context context){
        return VideoDataORM.getSettingStringValue(context, DATA_ORM_KEY_COMPLELE_AUTH_TOKEN, "");
    }

    static void invalidateCompleteAuthToken(Context context){
        // Invalidates the last full token saved by getNewAuthToken; if none was ever saved, the
        // stored value defaults to "".
        MiAccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE_XIAOMI,getCompleteAuthToken(context));
    }

}
