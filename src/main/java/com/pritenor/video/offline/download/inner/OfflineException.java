/*
 * Checked error carrying a status and an error code; the code stays 0 unless the three-argument
 * constructor is used.
 */
package com.pritenor.video.offline.download.inner;

public class OfflineException extends Exception {

    private int mCode;

    private int mStatus;

    public OfflineException(int status, String message) {
        super(message);

        mStatus = status;
    }

    public OfflineException(int status, int errorCode, String message) {
        super(message);

        mStatus = status;
        mCode = errorCode;
    }

    /**
     * The cause must be non-null, because its message is read before initCause.
     */
    public OfflineException(int status, Throwable cause) {
        this(status, cause.getMessage());

        initCause(cause);
    }

    public int getStatus() {
        return mStatus;
    }

    public int getErrorCode() {
        return mCode;
    }
}
