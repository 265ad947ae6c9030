/*
 * Builds the OkHttp client that MainAppModule shares across its account, payment and product
 * services, with a disk response cache under the app's cache directory and fixed connect, write
 * and read timeouts.
 */
package com.midavia.apps.boss.module;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

// 网络请求libokhttp相关配置，可扩展
public class DataModule {

    // 设置http缓存
    private static final String DEFAULT_HTTP_RESPONSE_CACHE_FILE = "reponse_cache";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; OkHttp evicts cached responses beyond this size.
     */
    private static final long DEFAULT_HTTP_RESPONSE_CACHE_SIZE   = 10 * 1024 * 1024;
    private static final long DEFAULT_HTTP_CONNECT_TIMEOUT       = 10;
    private static final long DEFAULT_HTTP_WRITE_TIMEOUT         = 10;
    private static final long DEFAULT_HTTP_READ_TIMEOUT          = 30;

    /**
     * Each call returns a new client with its own Cache over the same directory; MainAppModule
     * calls it once per instance and keeps the result, and the timeouts are in seconds.
     */
    static OkHttpClient provideOkHttpClient(Context context) {
        final File httpCacheDir = new File(context.getCacheDir(), DEFAULT_HTTP_RESPONSE_CACHE_FILE);

        // 配置网络访问接口
        OkHttpClient defaultOkHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(httpCacheDir, DEFAULT_HTTP_RESPONSE_CACHE_SIZE))
                .connectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.SECONDS)
                .build();

        return defaultOkHttpClient;
    }
}
