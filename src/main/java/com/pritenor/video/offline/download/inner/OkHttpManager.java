/*
 * Holds one process-wide OkHttpClient with connect, read and write timeouts taken from NetConfig.
 * Callers take the shared instance from get(), then either use client() for their own calls or
 * execute() for a simple GET or POST.
 */
package com.pritenor.video.offline.download.inner;

import com.pritenor.video.common.net.NetConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client of the inner downloader: url resolving and segment fetching.
 */
public class OkHttpManager {

    /**
     * Built eagerly at class load, so every caller shares one client and with it one connection
     * pool.
     */
    private static final OkHttpManager INSTANCE = new OkHttpManager();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(NetConfig.TIMEOUT_MILIS_CONNECT, TimeUnit.MILLISECONDS)
            .readTimeout(NetConfig.TIMEOUT_MILIS_READ, TimeUnit.MILLISECONDS)
            .writeTimeout(NetConfig.TIMEOUT_MILIS_WRITE, TimeUnit.MILLISECONDS)
            .build();

    public static OkHttpManager get() {
        return INSTANCE;
    }

    public OkHttpClient client() {
        return mClient;
    }

    /** GET, or POST when body is given; the caller closes the response. */
    public Response execute(String url, Headers headers, RequestBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder.headers(headers);
        }
        if (body != null) {
            // Any non-null body makes the request a POST. With null the builder keeps its default
            // GET.
            builder.post(body);
        }
        // Synchronous: blocks the calling thread, and timeouts or network errors surface as
        // IOException.
        return mClient.newCall(builder.build()).execute();
    }
}
