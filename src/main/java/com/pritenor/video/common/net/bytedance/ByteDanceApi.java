/*
 * Declares the endpoint paths for the reporting API and lazily builds one Retrofit service for
 * them. Paths are built by joining constants, for example SMALL_VIDEO_LOG becomes
 * "user/action/log/hotsoon/v1/". ByteDanceHttpInterceptor matches request URLs against
 * URL_BYTE_DANCE_API and SMALL_VIDEO_LOG by substring, so changing these constants also changes
 * which requests it signs and which report flag it checks.
 */
package com.pritenor.video.common.net.bytedance;

import com.pritenor.video.framework.report.FeedBackActions;
import com.pritenor.video.framework.report.HuoShanEvent;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class ByteDanceApi {
    public static final String URL_BYTE_DANCE_API = "https://open.snssdk.com/";

    public static final String USER_ACTION = "user/action/";

    public static final String DATA_STREAM = "data/stream/";

    public static final String SHORT_VIDEO_LOG_URL = USER_ACTION + "log/";

    /**
     * ByteDanceHttpInterceptor looks for this substring to decide whether a request is gated by
     * the huoshan report header or by the xigua one.
     */
    public static final String SMALL_VIDEO_LOG = SHORT_VIDEO_LOG_URL + "hotsoon/v1/";


    /**
     * This field is volatile so that the double-checked lock in get() never hands another thread a
     * partly published service.
     */
    private static volatile Api sApi;

    private ByteDanceApi() {
    }

    /**
     * The null check is done again inside the lock, so two threads that both see null still build
     * the service only once.
     */
    public static Api get() {
        if (sApi == null) {
            synchronized (ByteDanceApi.class) {
                if (sApi == null) {
                    // The builder carries the shared OkHttp client, so every call made through
                    // this service passes through the token and signing interceptors.
                    Retrofit.Builder builder = ByteDanceNetConfig.getRetrofitBuilder();
                    builder.baseUrl(URL_BYTE_DANCE_API);
                    sApi = builder.build().create(Api.class);
                }
            }
        }
        return sApi;
    }

    public interface Api {
        /**
         * ByteDanceHttpInterceptor passes this value as the signature type when it asks CommonApi
         * for a signature.
         */
        String SIGN_TYPE_COMMON = "1";

        /**
         * 小视屏打点请求接口
         *
         * @param logDatas 打点数据
         * @return 请求结果
         */
        @POST(SMALL_VIDEO_LOG)
        Call<ByteDanceResponseEntity> log(@Body List<HuoShanEvent> logDatas);

        /**
         * 西瓜视频统一打点接口
         *
         * @param event   打点类型
         * @param logData 打点数据
         * @return 请求结果
         */
        @GET(SHORT_VIDEO_LOG_URL + "{event}" + "/v1/")
        Call<ByteDanceResponseEntity> logVideo(@Path("event") String event, @QueryMap Map<String, String> logData);

        /**
         * 轻点赞（西瓜视频）
         *
         * @param event  打点类型
         * @param params 参数
         * @return 请求结果
         */
        @GET(DATA_STREAM + "{event}" + "/v1/")
        Call<ByteDanceResponseEntity> streamDigg(@Path("event") String event, @QueryMap Map<String, String> params);

        /**
         * 不喜欢视频
         *
         * @param event 视频
         * @param body  完整请求
         * @return 请求结果
         */
        @POST(USER_ACTION + "{event}" + "/v1/")
        Call<ByteDanceResponseEntity> actionDislike(@Path("event") String event, @Body FeedBackActions body);
    }
}
