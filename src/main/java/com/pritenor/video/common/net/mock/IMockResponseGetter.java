package com.pritenor.video.common.net.mock;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Answers a request from local data; null when it has none for that request.
 */
public interface IMockResponseGetter {
    ResponseBody getMockResponseBody(Request request);
}
