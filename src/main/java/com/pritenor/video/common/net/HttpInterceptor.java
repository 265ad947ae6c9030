package com.pritenor.video.common.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Appends the common parameters to each request, except one that carries the header
 * Ignore-Common-Param (the header itself is dropped before sending).
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (request.header(Constant.Header.INNER_KEY_IGNORE_COMMON_PARAM) != null) {
            builder.removeHeader(Constant.Header.INNER_KEY_IGNORE_COMMON_PARAM);
        } else {
            builder.url(NetConfig.appendCommonParams(request.url().toString()));
        }
        return chain.proceed(builder.build());
    }
}
