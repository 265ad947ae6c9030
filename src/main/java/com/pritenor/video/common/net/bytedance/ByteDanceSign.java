package com.pritenor.video.common.net.bytedance;

/**
 * A request signature from the server: the signature with the timestamp and nonce it was made
 * from.
 */
public class ByteDanceSign {
    private String signature;
    private long timestamp;
    private long nonce;

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getNonce() {
        return nonce;
    }
}
