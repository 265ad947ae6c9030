package com.pritenor.video.common.net;

/**
 * A failed request as HttpCallback reports it: a negative type for transport and parse errors, the
 * session codes 1001 to 1003, or any other server result code as it came.
 */
public class HttpException extends Exception {
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_TIMEOUT = -3;
    public static final int ERROR_CLIENT = -4;
    public static final int ERROR_SERVER = -5;
    public static final int ERROR_INNER = -6;
    public static final int ERROR_REQUEST_CANCEL = -7;
    public static final int ERROR_SESSION_EXPIRE = Constant.ResponseResult.HTTP_RESULT_SESSION_EXPIRE;
    public static final int ERROR_SESSION_ANONYMOUS = Constant.ResponseResult.HTTP_RESULT_SESSION_ANONYMOUS;
    public static final int ERROR_SEESION_INVALID = Constant.ResponseResult.HTTP_RESULT_SESSTION_INVALID;

    private int mErrorType;
    private String mErrorMsg;
    private String mErrorIp;

    public HttpException(int errorType, String errorMsg) {
        super(errorMsg);
        mErrorType = errorType;
        mErrorMsg = errorMsg;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int errorType) {
        mErrorType = errorType;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    /**
     * The server address the failed request went to, when known.
     */
    public String getErrorIp() {
        return mErrorIp;
    }

    /**
     * The type and message in one line, for reports.
     */
    public String getString() {
        return "errorType=" + mErrorType + ", errorMsg=" + mErrorMsg;
    }

    public Throwable getThrowable() {
        return getCause();
    }
}
