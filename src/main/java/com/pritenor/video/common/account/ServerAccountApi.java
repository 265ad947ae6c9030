/*
 * Calls the account server synchronously: syncLoginRequest trades an auth token and user id for a
 * session string, syncGetUserInfo fetches the profile for that session, and syncLogoutRequest ends
 * it. The session is persisted through VideoDataORM settings, and static fields hold its last save
 * time and a status flag. Every request blocks on execute(), so callers must stay off the Android
 * main thread.
 */
package com.pritenor.video.common.account;

import android.content.Context;
import android.util.Base64;

import com.pritenor.video.common.account.entity.LoginInfo;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.account.entity.XiaomiUserResponse;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.common.net.Constant;
import com.pritenor.video.framework.utils.TxtUtils;

import retrofit2.Call;
import retrofit2.Response;

class ServerAccountApi {

    private static final String TAG = "Account-Server";
    /**
     * Ten seconds in milliseconds; not read inside this class.
     */
    static final long SESSION_SAVE_INTERVAL = 10000L;
    private static final String DATA_ORM_KEY_SESSION = "data_orm_key_session";


    /**
     * Values for sSessionStatus, which starts at 0 and so matches none of them until
     * setSessionStatus is first called.
     */
    static final int SESSION_STATUS_INVALIDE = 1;
    static final int SESSION_STATUS_LATEST = 2;
    static final int SESSION_STATUS_GETTING = 3;


    private static final String UID_PREFIX = "basemi_";

    private static volatile int sSessionStatus;

    static volatile long lastSessionSavedMilis;

    /**
     * Shares the class lock with setSessionStatus and saveSession, so status reads and writes are
     * ordered with session saves.
     */
    static synchronized int getSessionStatus() {
        return sSessionStatus;
    }

    static synchronized void setSessionStatus(int sessionStatus) {
        sSessionStatus = sessionStatus;
    }

    static String getSavedSession(final Context context) {
        return VideoDataORM.getSettingStringValue(context, DATA_ORM_KEY_SESSION, "");
    }

    /**
     * Stamps the save time before writing, with both steps under the class lock.
     */
    static synchronized void saveSession(final Context context, final String session) {
        lastSessionSavedMilis = System.currentTimeMillis();
        VideoDataORM.addSetting(context, DATA_ORM_KEY_SESSION, session);
    }

    static String syncLoginRequest(int type, String token, String userId, Context context) {
        // The user id is Base64-encoded without line breaks and prefixed, e.g. "42" becomes
        // basemi_NDI=. A null userId throws here, before any report is sent.
        String id = UID_PREFIX + Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);

        Call<LoginInfo> loginInfoCall;
        // A token equal to this fixed literal always uses the login endpoint, whatever
        // AppMagicConfig.isForMiUi says.
        if (TxtUtils.equals(token, "C8u617rK4WUQyyv1rZPT3B6gfDDndZudprPrRerZy6gUA=")) {
            loginInfoCall = CommonApi.get().login(token, id);
        } else if (AppMagicConfig.isForMiUi) {
            //小米手机
            loginInfoCall = CommonApi.get().login(token, id);
        } else {
            //其他手机
            loginInfoCall = CommonApi.get().checkUserInfo(token, id);
        }
        // Stays null if execute throws, which sends control to the failure branch below.
        Response<LoginInfo> response = null;
        try {
            ReportUtil.onStartLoginServer();
            response = loginInfoCall.execute();/*同步请求*/
        } catch (Throwable e) {
            ReportUtil.onLoginServerFail("api call fail");
            e.printStackTrace();
        }

        // Any non-null userInfo returns its session, even an empty one; the report only separates
        // empty from non-empty.
        if (response != null && response.body() != null && response.body().userInfo != null) {
            if (TxtUtils.isEmpty(response.body().userInfo.session)) {
                ReportUtil.onLoginServerFail("return value is null");
            } else {
                ReportUtil.onLoginServerSuccess();
            }
            return response.body().userInfo.session;
        } else {
            // A body whose result is not success also invalidates the cached auth token through
            // invalidateCompleteAuthToken.
            if (response != null && response.body() != null && response.body().getResult() != Constant.ResponseResult.HTTP_RESULT_SUCCESS) {
                ReportUtil.onLoginServerFail("auth token invalid");
                XiaomiAccountApi.invalidateCompleteAuthToken(context);
            }
            // Sent on every failure path, so a rejected token reports two fail events. The empty
            // return tells the caller that no session was obtained.
            ReportUtil.onLoginServerFail("something is null; auth = " + (token == null) + " base64Uid = " + TxtUtils.isEmpty(userId));
            return "";
        }
    }

    /**
     * Returns the first user entry, or null on a network error, a null body or data, or an empty
     * list.
     */
    static UserInfo syncGetUserInfo(String session) {
        Call<XiaomiUserResponse> userInfoCall = CommonApi.get().getXiaomiUserInfo(session);
        XiaomiUserResponse response;
        try {
            response = userInfoCall.execute().body();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        if (response != null && response.data != null && response.data.xiaomiUserInfoList != null
                && response.data.xiaomiUserInfoList.size() > 0) {
            return response.data.xiaomiUserInfoList.get(0);
        }
        return null;
    }

    /**
     * The response and any Exception are ignored; the call only blocks until the request completes
     * or fails.
     */
    static void syncLogoutRequest() {

        Call<LoginInfo> loginInfoCall = CommonApi.get().logout();
        try {
            loginInfoCall.execute();/*同步请求*/
        } catch (Exception ignored) {
            ;
        }
    }
}
