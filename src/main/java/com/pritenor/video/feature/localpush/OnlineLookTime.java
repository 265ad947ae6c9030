/*
 * A getter and setter pair for a last-online timestamp stored as a long.
 */
package com.pritenor.video.feature.localpush;

public interface OnlineLookTime {
    long getLastOnlineTime();

    void setLastOnlineTime(long currentTimeMillis);
}
