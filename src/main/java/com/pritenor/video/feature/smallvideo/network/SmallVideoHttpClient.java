/*
 * Supplies one shared OkHttp client for small-video calls, built with two interceptors, short
 * timeouts, a disk response cache and cookies kept in shared preferences.
 */
package com.pritenor.video.feature.smallvideo.network;

import com.pritenor.video.common.net.HttpInterceptor;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.net.bytedance.ByteDanceTokenInterceptor;
import com.pritenor.video.common.net.cookie.PersistentCookieJar;
import com.pritenor.video.common.net.cookie.cache.SetCookieCache;
import com.pritenor.video.common.net.cookie.persistence.SharedPrefsCookiePersistor;
import com.pritenor.video.framework.FrameworkApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class SmallVideoHttpClient {

    /**
     * The holder is initialised only on first use, so the client, its cache and its cookie store
     * are built once, lazily, on the first getInstance call.
     */
    public static class OkHttpClientHolder {
        /**
         * Interceptors run in the order added, HttpInterceptor before the token interceptor.
         * Timeouts are 5 s to connect and 4 s for read and write. The cache is capped at 10 * 1024
         * * 1024 = 10,485,760 bytes in NetConfig's cache directory, and cookies go to a
         * SetCookieCache backed by shared preferences so they outlive the process.
         */
        private static OkHttpClient INSTANCE = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
                .addInterceptor(ByteDanceTokenInterceptor.getInstance())
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(4000, TimeUnit.MILLISECONDS)
                .writeTimeout(4000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .cache(new Cache(new File(NetConfig.getCacheDir()), 10 * 1024 * 1024))
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(FrameworkApplication.getAppContext())))
                .build();

        public static OkHttpClient getInstance() {
            return INSTANCE;
        }
    }

}
