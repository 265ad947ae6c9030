// Stand-in for the Xiaomi passport SDK: the answer to a service token request.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenResult {
    public enum ErrorCode {
        ERROR_NONE, ERROR_IOERROR, ERROR_AUTHENTICATOR_ERROR, ERROR_CANCELLED,
        ERROR_OLD_MIUI_ACCOUNT_MANAGER_PERMISSION_ISSUE, ERROR_USER_INTERACTION_NEEDED, ERROR_TIME_OUT,
        ERROR_NO_ACCOUNT, ERROR_REMOTE_EXCEPTION, ERROR_APP_PERMISSION_FORBIDDEN
    }

    public final String sid;
    public final ErrorCode errorCode;

    public ServiceTokenResult(String sid, ErrorCode errorCode) {
        this.sid = sid;
        this.errorCode = errorCode;
    }
}
