/*
 * Exposes a lazily built, process-wide Retrofit implementation of the API interface. The interface
 * declares the app's login and logout, server log report, VIP product, asset, order and auto-renew
 * endpoints, plus Xiaomi user card and signature and token endpoints. get() builds the proxy once
 * from the builder NetConfig supplies and returns the same instance afterwards. Each method
 * returns an unexecuted Call that the caller enqueues or executes, for example with an
 * HttpCallback.
 */
package com.pritenor.video.common.net;

import com.pritenor.video.common.account.entity.LoginInfo;
import com.pritenor.video.common.account.entity.XiaomiUserResponse;
import com.pritenor.video.common.net.bytedance.ByteDanceSignEntity;
import com.pritenor.video.common.net.bytedance.ByteDanceTokenEntity;
import com.pritenor.video.common.slog.entity.ServerLogEntity;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningStatusEntity;
import com.pritenor.video.framework.boss.entity.VipMetaEntity;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;
import com.pritenor.video.framework.boss.entity.VipOrderStatusEntity;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;
import com.pritenor.video.framework.boss.entity.VipRecordEntity;
import com.pritenor.video.framework.boss.entity.VipSyncOttEntity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class CommonApi {

    /**
     * No instances; everything goes through the static get().
     */
    private CommonApi() {

    }

    /**
     * 单例化
     */
    private volatile static API sNetInterface;
    private static boolean mUseMockData;
    /**
     * Double-checked locking: the outer check skips the lock once the proxy exists. The inner
     * check stops two threads that both saw null from building it twice, and volatile makes the
     * built proxy visible to other threads.
     */
    public static API get() {
        if (sNetInterface == null) {
            synchronized (CommonApi.class) {
                if (sNetInterface == null) {
                    sNetInterface = NetConfig.getRetrofitBuilder()
                            .build()
                            .create(API.class);
                }
            }
        }
        return sNetInterface;
    }

    public interface API {

        /**
         * Fetches any full URL and carries the header Constant builds as Ignore-Common-Param:true;
         * the Void type means the response body is not converted.
         */
        @GET
        @Headers(Constant.Header.INNER_IGNORE_COMMON_PARAM)
        Call<Void> getRequest(@Url String url);

        /**
         * The login path is overloaded by parameter list: this form sends token and uid, and the
         * three-argument form sends mi_token, mi_uid and type.
         */
        @GET("login")
        Call<LoginInfo> login(@Query("token") String token, @Query("uid") String uid);

        /**
         * Sends type and code to the same login path.
         */
        @GET("login")
        Call<LoginInfo> loginOauthGetToken(@Query("type") int type, @Query("code") String code);

        @GET("login")
        Call<LoginInfo> login(@Query("mi_token") String miToken, @Query("mi_uid") String miUid,
                              @Query("type") int platform);

        /**
         * Also hits login, this time with _session and uid.
         */
        @GET("login")
        Call<LoginInfo> checkUserInfo(@Query("_session") String session,
                                      @Query("uid") String uid);

        @GET("logout")
        Call<LoginInfo> logout();

        /*服务端日志上报*/
        @POST("report")
        Call<ResponseEntity> report(@Body ServerLogEntity log);

        /*========================VIP相关========================*/
        /**
         * 请求用户信息
         */
        @GET("http://api.account.xiaomi.com/pass/usersCard")
        Call<XiaomiUserResponse> getXiaomiUserInfo(@Query("ids") String qs);

        /**
         * 云售卖vip信息
         */
        @GET("boss/meta")
        Call<VipMetaEntity> getVipMeta();

        /**
         * 获取商品信息
         *
         * @param pcode 产品id
         */
        @GET("boss/products")
        Call<VipProductsEntity> getProducts(@Query("pcode") String pcode);

        /**
         * vip资产接口
         */
        @GET("boss/assets")
        Call<VipAssetsEntity> getVipAssets(@Query("token") String token,
                                           @Query("pcode") String pcode);

        /**
         * vip自动续费签约接口
         *
         * @param token 凭证
         * @param pid   签约信息对于固定商品的唯一标识
         */
        @FormUrlEncoded
        @POST("boss/autorenew/signing")
        Call<VipAutoSigningEntity> autoSigning(@Query("token") String token, @Field("pid") String pid);

        /**
         * Queries auto-renew state for a deduct_id and pcode, all sent as query parameters.
         */
        @GET("boss/autorenew/status")
        Call<VipAutoSigningStatusEntity> autoSigningStatus(@Query("token") String token,
                                                           @Query("deduct_id") String deductId, @Query("pcode") String pcode);

        /**
         * 购买商品
         *
         * @param products 订单数据
         */
        @FormUrlEncoded
        @POST("boss/order/create")
        Call<VipOrderEntity> createOrder(@Field("products") String products, @Query("token") String token);

        /**
         * 查询订单状态
         *
         * @param token    凭证
         * @param pcode    产品ID
         * @param order_id 订单ID
         */
        @GET("boss/order/status")
        Call<VipOrderStatusEntity> getOrderStatus(@Query("token") String token,
                                                  @Query("order_id") String order_id, @Query("pcode") String pcode);

        /**
         * Ott同步接口
         *
         * @param token 用户凭证
         * @param pcode 产品ID
         */
        @FormUrlEncoded
        @POST("boss/assets/sync")
        Call<VipSyncOttEntity> syncOtt(@Query("token") String token,
                                       @Field("pcode") String pcode);

        /**
         * 请求购买记录
         */
        @GET("boss/order/record")
        Call<VipRecordEntity> getOrderHistory(@Query("token") String token, @Query("page") int page,
                                              @Query("page_size") int pageSize);

        /**获取火山签名信息*/
        @GET("huoshan/signature")
        Call<ByteDanceSignEntity> getSignature(@Query("signature_type") String type);

        /**
         * platformType is sent as the os_version query parameter.
         */
        @GET("huoshan/token")
        Call<ByteDanceTokenEntity> getToken(@Query("token_type") String type,
                                            @Query("os_version") String platformType, @Query("flush_token") String flushToken);
    }
}
