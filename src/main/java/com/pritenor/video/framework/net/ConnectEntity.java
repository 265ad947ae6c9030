/*
 * Holds the settings of one request in final fields, filled by ConnectUtils.createConnectEntity
 * and read by ConnectUtils.open. The params map is kept by reference, so later changes the caller
 * makes to it still show.
 */
package com.pritenor.video.framework.net;

import java.util.Map;

/**
 * A GET request: URL, query parameters, retries after a failure, and timeout (ms).
 */
public class ConnectEntity {
    private final String url;
    private final Map<String, String> params;
    private final int retryCount;
    private final int timeout;

    public ConnectEntity(String url, Map<String, String> params, int retryCount, int timeout) {
        this.url = url;
        this.params = params;
        this.retryCount = retryCount;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }
}
