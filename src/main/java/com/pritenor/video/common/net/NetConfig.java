/*
 * Works out the content server's base URL, adds common query parameters to requests, and builds
 * the shared OkHttp client and the Retrofit builders that use it. The static block turns the
 * base_url setting into a full URL. HttpInterceptor, installed on the client, calls
 * appendCommonParams for each request. The client is built on first access to OkHttpClientHolder,
 * with a disk cache, persisted cookies and a custom DNS.
 */
package com.pritenor.video.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.net.cookie.PersistentCookieJar;
import com.pritenor.video.common.net.cookie.cache.SetCookieCache;
import com.pritenor.video.common.net.cookie.persistence.SharedPrefsCookiePersistor;
import com.pritenor.video.framework.FrameworkApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base URL, shared client and Retrofit builder of the content server. The base URL is the formal
 * one unless the setting base_url holds another host[:port], read once when this class loads.
 */
public class NetConfig {
    public static final String FORMAL_SCHEMA = AppMagicConfig.FORMAL_SCHEMA;
    public static final String FORMAL_HOST = AppMagicConfig.FORMAL_HOST;
    public static final String API = AppMagicConfig.API;

    /**
     * Timeouts are in milliseconds: 5 s to connect and 10 s each to read and write. The disk cache
     * holds up to 10485760 bytes.
     */
    public static final long TIMEOUT_MILIS_CONNECT = 5 * 1000;
    public static final long TIMEOUT_MILIS_READ = 10 * 1000;
    public static final long TIMEOUT_MILIS_WRITE = 10 * 1000;
    public static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static String sServerUrl;

    static {
        Context context = FrameworkApplication.getAppContext();
        String host = VideoDataORM.getSettingStringValue(context, VideoDataORM.base_url, FORMAL_HOST);
        sServerUrl = TextUtils.equals(host, FORMAL_HOST) ? FORMAL_SCHEMA + host + API : "http://" + host + API;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    /**
     * Only Retrofit builders made after this call get the new base URL; builders already made keep
     * the old one, and the saved setting is not changed.
     */
    public static void updateServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    public static String getCacheDir() {
        // A path string under the app's cache directory, which the client's Cache uses as its
        // directory.
        return FrameworkApplication.getAppContext().getCacheDir() + "/http";
    }

    /**
     * Adds the device and app parameters the server reads from every request.
     */
    public static String appendCommonParams(String url) {
        Context context = FrameworkApplication.getAppContext();
        // HttpUrl.parse gives null for a string that is not an http or https URL, and newBuilder
        // on that null throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // addQueryParameter appends even when the name is already present, so a URL that already
        // has _devid ends up with two.
        urlBuilder.addQueryParameter("_devid", NetParaUtils.getDeviceMd5Id(context));
        urlBuilder.addQueryParameter("_appver", String.valueOf(AppConfig.VersionCode));
        urlBuilder.addQueryParameter("_nettype", String.valueOf(NetParaUtils.getNetworkType(context)));
        return urlBuilder.toString();
    }

    public static Retrofit.Builder getRetrofitBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getServerUrl());
        // Every builder shares this client, so its cache, cookies, DNS and connection pool are
        // shared too.
        builder.client(OkHttpClientHolder.getInstance());
        // The custom converter goes first; Gson takes every method without @CustomConverter.
        builder.addConverterFactory(new CustomConverterFactory());
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder;
    }

    public static class OkHttpClientHolder {
        /**
         * Built when OkHttpClientHolder is first used, which class initialisation does once. The
         * cache directory is fixed from getCacheDir at that moment.
         */
        private static OkHttpClient INSTANCE = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
                .connectTimeout(TIMEOUT_MILIS_CONNECT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILIS_READ, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILIS_WRITE, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .dns(new OkhttpDns())
                .cache(new Cache(new File(getCacheDir()), CACHE_SIZE))
                .cookieJar(new PersistentCookieJar(new SetCookieCache(),
                        new SharedPrefsCookiePersistor(FrameworkApplication.getAppContext())))
                .build();

        public static OkHttpClient getInstance() {
            return INSTANCE;
        }
    }
}
