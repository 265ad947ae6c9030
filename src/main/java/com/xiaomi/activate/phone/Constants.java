/*
 * String keys for an error code, an error description, a FID nonce and a FID signature, plus an
 * enum that pairs each local verification outcome with a fixed integer code, read through getCode.
 */
package com.xiaomi.activate.phone;

public class Constants {
    public static final String errorCode = "error_code";
    public static final String errorDescription = "error_description";

    public static final String fidNoncePlain="fid_nonce_plain";
    public static final String fidSign="fid_sign";

    public enum LocalVerifyError {
        ERROR_UNKNOW(-1),
        ERROR_NONE(0),
        ERROR_PARAM(2),
        ERROR_NOT_MATCH(3),
        ERROR_DEVICE_ROOTED(4),
        ERROR_NO_FID_SIGN(5),
        ERROR_FID_SIGN_FAILED(6);

        private final int code;

        LocalVerifyError(int errorCode) {
            this.code = errorCode;
        }

        public int getCode() {
            return code;
        }
    }
}
