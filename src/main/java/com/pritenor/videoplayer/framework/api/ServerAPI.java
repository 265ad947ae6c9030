/*
 * Keeps one process-wide Retrofit service for source-page front ads, play sources and media data.
 * get() builds it once from the NetConfig builder with double-checked locking on ServerAPI.class.
 * Each call takes its full URL at call time through @Url.
 */
package com.pritenor.videoplayer.framework.api;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.MetaConverter;
import com.pritenor.video.common.model.PlaySource;
import com.pritenor.video.common.net.CustomConverter;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.videoplayer.ads.entity.PlayerAdEntity;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public class ServerAPI {

    private static volatile API sNetInterface;

    private static boolean mUseMockData = false;

    private ServerAPI() {
    }

    public static API get() {
        if (sNetInterface == null) {
            synchronized (ServerAPI.class) {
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
        /**
         * Only this request carries the Ignore-Common-Param header; the other two methods send
         * none.
         */
        @Headers({"Ignore-Common-Param:true"})
        @GET
        Call<PlayerAdEntity> loadSourcePageFrontAd(@Url String url);

        @GET
        Call<PlaySource> loadPlaySource(@Url String url);

        /**
         * CustomConverter names MetaConverter as the class for turning this response into
         * MediaData, rather than leaving it to the builder's converters.
         */
        @CustomConverter(className = MetaConverter.class)
        @GET
        Call<MediaData> getMedia(@Url String url);
    }

}
