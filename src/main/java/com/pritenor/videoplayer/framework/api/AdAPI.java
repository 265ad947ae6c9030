/*
 * Lazily builds one shared Retrofit service for ad requests from the common NetConfig builder and
 * returns it from get() to every caller. Each request method takes its URL at call time through
 * @Url.
 */
package com.pritenor.videoplayer.framework.api;

import com.pritenor.video.common.net.NetConfig;
import com.pritenor.videoplayer.ads.entity.AdMaterialEntity;
import com.pritenor.videoplayer.ads.entity.PlayerAdEntity;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class AdAPI {
    /**
     * Volatile so that a thread reading this outside the lock sees a fully built service.
     */
    private static volatile API sNetInterface;

    private static boolean mUseMockData = false;

    private AdAPI() {
    }

    public static API get() {
        if (sNetInterface == null) {
            synchronized (AdAPI.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building a service.
                if (sNetInterface == null) {
                    Retrofit.Builder builder = NetConfig.getRetrofitBuilder();
                    if (mUseMockData) {
                    }
                    sNetInterface = builder.build().create(API.class);
                }
            }
        }
        return sNetInterface;
    }

    public interface API {
        @GET
        Call<PlayerAdEntity> loadPauseAdDescription(@Url String url);

        @GET
        Call<PlayerAdEntity> loadFrontAdEntity(@Url String url);

        @GET
        Call<AdMaterialEntity> getPreloadMaterial(@Url String url);
    }

}
