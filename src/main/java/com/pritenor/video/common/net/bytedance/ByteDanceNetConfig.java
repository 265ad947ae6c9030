/*
 * Holds the shared network constants and builds the single OkHttp client behind the reporting API.
 * The static initializer resolves the cache directory under the app's cache dir as soon as the
 * class loads, so the application context must already be available. The holder's client runs
 * ByteDanceTokenInterceptor before ByteDanceHttpInterceptor, so the token and report headers set
 * by the first are in place when the second reads them. appendCommonParams is the one place where
 * signing query parameters are added.
 */
package com.pritenor.video.common.net.bytedance;

import android.text.TextUtils;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.net.CustomConverterFactory;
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

public class ByteDanceNetConfig {
    private static final String HUOSHAN_PARTNER = "YOUR_PARTNER_ID";
    public static final String GET_SIGN_URL = "huoshan/signature";
    public static final String GET_TOKEN_URL = "huoshan/token";
    public static final String HEADER_TOKEN = "HuoshanToken";
    public static final String HEADER_HUOSHAN_REPORT = "huoshan_report";
    public static final String HEADER_XIGUA_REPORT = "xigua_report";

    /**
     * Timeouts are in milliseconds: 5000 to connect, and 4000 each to read and to write.
     */
    public static final long TIMEOUT_MILIS_CONNECT = 5 * 1000;
    public static final long TIMEOUT_MILIS_READ = 4 * 1000;
    public static final long TIMEOUT_MILIS_WRITE = 4 * 1000;
    /**
     * This is 10 × 1024 × 1024 = 10485760 bytes of on-disk response cache.
     */
    public static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static String CACHE_DIR = "";

    static {
        SingletonManager.get(AppConfig.class);
        CACHE_DIR = FrameworkApplication.getAppContext().getCacheDir() + "/http";
    }

    // 通用签名类型
    public static String SIGN_TYPE_COMMON = "1";

    // 请求token
    public static String TOKEN_TYPE_REQUEST = "0";
    // token失效后更新token的type
    public static String TOKEN_TYPE_UPDATE = "1";


    public static String appendCommonParams(String url, ByteDanceSign sign, String token) {
        // HttpUrl.parse returns null for an unparsable URL, so such input fails here with a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // addQueryParameter appends and does not replace. For example, "…/v1/?a=1" becomes
        // "…/v1/?a=1&partner=…&signature=…&timestamp=…&nonce=…&access_token=…", and a name that is
        // already present would appear twice.
        urlBuilder.addQueryParameter("partner", HUOSHAN_PARTNER);
        if (sign != null) {
            urlBuilder.addQueryParameter("signature", sign.getSignature());
            urlBuilder.addQueryParameter("timestamp", String.valueOf(sign.getTimestamp()));
            urlBuilder.addQueryParameter("nonce", String.valueOf(sign.getNonce()));
        }
        if (!TextUtils.isEmpty(token)) {
            urlBuilder.addQueryParameter("access_token", token);
        }
        return urlBuilder.toString();
    }

    public static Retrofit.Builder getRetrofitBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(OkHttpClientHolder.getInstance());
        // Retrofit tries converter factories in the order they were added, so
        // CustomConverterFactory gets the first chance before Gson.
        builder.addConverterFactory(new CustomConverterFactory());
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder;
    }

    public static String getCacheDir() {
        return CACHE_DIR;
    }

    public static class OkHttpClientHolder {
        /**
         * The client is created when the holder class first loads. Interceptors run in the order
         * they are added, which is token first and then signing and logging.
         */
        private static OkHttpClient INSTANCE = new OkHttpClient.Builder()
                .addInterceptor(ByteDanceTokenInterceptor.getInstance())
                .addInterceptor(new ByteDanceHttpInterceptor())
                .connectTimeout(TIMEOUT_MILIS_CONNECT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILIS_READ, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILIS_WRITE, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .cache(new Cache(new File(getCacheDir()), CACHE_SIZE))
                .cookieJar(new PersistentCookieJar(new SetCookieCache(),
                        new SharedPrefsCookiePersistor(FrameworkApplication.getAppContext())))
                .build();

        public static OkHttpClient getInstance() {
            return INSTANCE;
        }
    }

}
