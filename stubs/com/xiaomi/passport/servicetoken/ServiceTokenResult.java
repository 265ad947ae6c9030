// Stand-in for the Xiaomi passport SDK: the answer to a service token request, an error code or the
// token with its security part and the account's user id.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenResult {
    public enum ErrorCode {
        ERROR_NONE, ERROR_IOERROR, ERROR_AUTHENTICATOR_ERROR, ERROR_CANCELLED,
        ERROR_OLD_MIUI_ACCOUNT_MANAGER_PERMISSION_ISSUE, ERROR_USER_INTERACTION_NEEDED, ERROR_TIME_OUT,
        ERROR_NO_ACCOUNT, ERROR_REMOTE_EXCEPTION, ERROR_APP_PERMISSION_FORBIDDEN
    }

    public final String sid;
    public final ErrorCode errorCode;
    public final String serviceToken;
    public final String security;
    public final String userId;

    public ServiceTokenResult(String sid, ErrorCode errorCode) {
        this(sid, errorCode, null, null, null);
    }

    public ServiceTokenResult(String sid, String serviceToken, String security, String userId) {
        this(sid, ErrorCode.ERROR_NONE, serviceToken, security, userId);
    }

    private ServiceTokenResult(String sid, ErrorCode errorCode, String serviceToken, String security, String userId) {
        this.sid = sid;
        this.errorCode = errorCode;
        this.serviceToken = serviceToken;
        this.security = security;
        this.userId = userId;
    }
}
