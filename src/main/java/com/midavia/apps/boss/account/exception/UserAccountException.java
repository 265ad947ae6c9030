/*
 * A checked exception that carries an integer type code alongside its message; the codes are
 * grouped as constants from 100 to 104 and from 201 to 208, and getType lets callers branch on
 * them.
 */
package com.midavia.apps.boss.account.exception;

public class UserAccountException extends Exception{

    public static final int ACCOUNT_ERROR_UNKNOWN                               = 100;
    public static final int ACCOUNT_ERROR_ALREADY_LOGIN                         = 101;
    public static final int ACCOUNT_ERROR_NO_ACCOUNT                            = 102;
    public static final int ACCOUNT_ERROR_GET_TOKEN_FAILED                      = 103;
    public static final int ACCOUNT_ERROR_REFRESH_AUTH_TOKEN_FAILED             = 104;
    public static final int ACCOUNT_ERROR_APP_PERMISSION_FORBIDDEN              = 201;
    public static final int ACCOUNT_ERROR_IOERROR                               = 202;
    public static final int ACCOUNT_ERROR_OLD_MIUI_ACCOUNT_MANAGER_PERMISSION_ISSUE = 203;
    public static final int ACCOUNT_ERROR_CANCELLED                             = 204;
    public static final int ACCOUNT_ERROR_AUTHENTICATOR_ERROR                   = 205;
    public static final int ACCOUNT_ERROR_TIME_OUT                              = 206;
    public static final int ACCOUNT_ERROR_REMOTE_EXCEPTION                      = 207;
    public static final int ACCOUNT_ERROR_USER_INTERACTION_NEEDED               = 208;
    
    /**
     * Starts at ACCOUNT_ERROR_UNKNOWN (100), so only the (int, String) constructor produces any
     * other code.
     */
    private int mType = ACCOUNT_ERROR_UNKNOWN;

    public UserAccountException() {
    }

    public UserAccountException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the cause for the stack trace, while the type stays at 100.
     */
    public UserAccountException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * The value is stored as given, with no check against the constants above, so any int is
     * accepted.
     */
    public UserAccountException(int type, String detailMessage) {
        super(detailMessage);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
