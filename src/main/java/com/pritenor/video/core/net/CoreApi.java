/*
 * Declares the app's HTTP endpoints as one Retrofit interface and hands out a single lazily built
 * implementation of it. The first call to get() takes the Retrofit builder from NetConfig,
 * optionally adds a mock call adapter fed by MockUrlRouter, and creates the Api proxy that every
 * later caller shares. Relative paths resolve against the builder's base URL, while methods taking
 * @Url or an absolute address in @GET go to that address instead. Several feed and detail methods
 * carry @CustomConverter, naming the parser class (and, for feeds, a factory class and interface)
 * used for their responses.
 */
package com.pritenor.video.core.net;

import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.launcher.SplashEntity;
import com.pritenor.video.common.net.CustomConverter;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.common.net.mock.MockCallAdapterFactory;
import com.pritenor.video.core.entity.AjaxListEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelListEntity;
import com.pritenor.video.core.entity.FavouriteListEntry;
import com.pritenor.video.core.entity.GetUrlEntity;
import com.pritenor.video.core.entity.UserFeedbackPostEntity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.bss.PcodeEntity;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.comment.entity.CommentList;
import com.pritenor.video.core.feature.detail.PVideoDetail;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.core.feature.detail.entity.VideoAboutEntity;
import com.pritenor.video.core.feature.detail.entity.VideoFocusEntity;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity;
import com.pritenor.video.core.feature.subscribe.entity.PSubscribeAuthorList;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.feature.subscribe.entity.SubscribedAuthorTotalCountEntity;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.feature.usergrowth.UserEntity;
import com.pritenor.video.framework.impl.IUIType;
import com.pritenor.video.shareutils.wxapi.WxEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Static holder for the shared Api proxy; the private constructor keeps it from being
 * instantiated.
 */
public class CoreApi {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built proxy, which the
     * double-checked locking in get() depends on.
     */
    private static volatile Api sApi;
    /**
     * Read only while the proxy is first built, so changing it after the first get() has no effect
     * on the cached Api.
     */
    private static boolean mUseMockData = false;

    private CoreApi() {
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two threads that both saw null from building two proxies.
     */
    public static Api get() {
        if (sApi == null) {
            synchronized (CoreApi.class) {
                if (sApi == null) {
                    Retrofit.Builder builder = NetConfig.getRetrofitBuilder();
                    if (mUseMockData) {
                        // The mock adapter must be added before build(), because the Retrofit
                        // instance and its adapters are fixed once built.
                        builder.addCallAdapterFactory(MockCallAdapterFactory.create(new MockUrlRouter()));
                    }
                    Retrofit retrofit = builder.build();
                    sApi = retrofit.create(Api.class);
                }
            }
        }
        return sApi;
    }

    public interface Api {

        /**
         * 使用PFeedListV1解析List
         */
        @CustomConverter(className = PFeedListV1.class, paramClass = UICoreFactory.class,
                paramClassInterface = IUIType.class)
        @GET("feed/{id}")
        Call<ChannelEntity> getChannelPageFeed(
                @Path("id") String id,
                @Query("entity_id") String entityId,
                @Query("ref") String ref,
                @Query("refresh") int refresh);


        @GET
        Call<ChannelListEntity> getChannelFromUrl(@Url String url, @Query("env_color_sty") String envStatus);

        // 推荐频道从url获取数据
        @CustomConverter(className = PFeedListV1.class, paramClass = UICoreFactory.class,
                paramClassInterface = IUIType.class)
        @POST
        Call<ChannelEntity> getFeedFromUrl(@Url String url, @Body RecommendUtils.RecommendSession session,
                                           @Query("env_color_sty") String envStatus);

        /**
         * Posts the recommend session as the JSON body to the fixed recomm/feed path;
         * getFeedFromUrl does the same against a caller-supplied URL.
         */
        @CustomConverter(className = PFeedListV1.class, paramClass = UICoreFactory.class,
                paramClassInterface = IUIType.class)
        @POST("recomm/feed")
        Call<ChannelEntity> getRecommFeed(@Query("id") String id, @Body RecommendUtils.RecommendSession session,
                                          @Query("env_color_sty") String envStatus);

        /**
         * Parsed with PVideoDetail alone, without the factory parameters the feed methods pass.
         */
        @CustomConverter(className = PVideoDetail.class)
        @GET
        Call<DetailEntity> getDetailFromUrl(@Url String url);

        /**
         * Same endpoint shape and parser as getDetailFromUrl; the two differ only by the URL the
         * caller passes.
         */
        @CustomConverter(className = PVideoDetail.class)
        @GET
        Call<DetailEntity> getDetailEpisodeList(@Url String url);

        /**
         * Retrofit leaves a query parameter out of the URL when its value is null, so a null key
         * sends a bare ajax request.
         */
        @GET("ajax")
        Call<AjaxListEntity> getAjaxList(@Query("key") String key);

        /**
         * 获取频道列表
         * @return 频道列表实体
         */
        @GET("channel/{id}")
        Call<ChannelListEntity> getChannel(@Path("id") String id);

        /**
         * Takes no parameters; the request is just the base URL plus splash.
         */
        @GET("splash")
        Call<SplashEntity> getSplashEntity();

        /**
         * The int parameters are always sent, because a primitive can't be null; only authorId can
         * be dropped by passing null.
         */
        @CustomConverter(className = PSubscribeAuthorList.class)
        @GET("feed/op-author")
        Call<SubscribeAuthorFeedEntity> getSubscribeAuthorFeed(@Query("_alf") int alf,
                                                               @Query("_authorid") String authorId,
                                                               @Query("author_type") int authorType);

        /**
         * Same parser as getSubscribeAuthorFeed, for a caller-built URL such as a next-page link.
         */
        @CustomConverter(className = PSubscribeAuthorList.class)
        @GET
        Call<SubscribeAuthorFeedEntity> getSubscribeAuthorFeedByUrl(@Url String url);

        /**
         * Related videos are keyed by video id only.
         */
        @GET("video_about")
        Call<VideoAboutEntity> getVideoAbout(@Query("vid") String vid);

        /**
         * episode is an int, so it is always present in the query, even when it is 0.
         */
        @GET("focus")
        Call<VideoFocusEntity> getVideoFocus(@Query("vid") String vid, @Query("episode") int episodeIndex);

        /**
         * Takes a full URL, so the pcode lookup is not tied to the base server.
         */
        @GET
        Call<PcodeEntity> getPcodeInfo(@Url String url);

        /**
         * type selects which external page URL the server returns.
         */
        @GET("ext_url")
        Call<GetUrlEntity> getH5Url(@Query("type") String type);

        /**
         * 获取评论数据
         * @return  评论列表实体
         */
        @GET("comment/get")
        Call<CommentList> getCommentList(@Query("vid") String vid,
                                         @Query("page_no") int page);

        /**
         * 获取评论回复 数据
         * @return 评论回复实体
         */
        @GET("comment/get_sub")
        Call<CommentList> getSubCommentList(@Query("vid") String vid,
                                            @Query("comment_id") String commentId,
                                            @Query("page_no") int page);

        /**
         * Top-level comments and replies (sendSubComment) share the same PostBody and Result types
         * and differ only by path.
         */
        @POST("comment/send")
        Call<Comment.Result> sendComment(@Body Comment.PostBody body);

        /**
         * Posts to comment/send_sub with the same body type as sendComment.
         */
        @POST("comment/send_sub")
        Call<Comment.Result> sendSubComment(@Body Comment.PostBody body);

        /**
         * A GET request with all three values passed as query parameters; the like value chooses
         * the action.
         */
        @GET("comment/send_like")
        Call<ResponseEntity> praise(@Query("like") int like,
                                    @Query("comment_id") String commentId,
                                    @Query("to_user_id") String userId);

        @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
        Call<WxEntity> getWxAccessToken(@Query("appid") String appId,
                                        @Query("secret") String secret,
                                        @Query("code") String code,
                                        @Query("grant_type") String grantType);

        /**
         * Swaps a refresh token for a new access token; the response maps onto the same WxEntity
         * as the first exchange.
         */
        @GET("https://api.weixin.qq.com/sns/oauth2/refresh_token")
        Call<WxEntity> getWxRefreshToken(@Query("appid") String appId,
                                         @Query("grant_type") String grantType,
                                         @Query("refresh_token") String refreshToken);

        /**
         * Needs the access token and openid returned by the token exchange.
         */
        @GET("https://api.weixin.qq.com/sns/userinfo")
        Call<WxEntity> getWxUserInfo(@Query("access_token") String token,
                                     @Query("openid") String openId);

        /**
         * 获取收藏列表
         * @return 收藏列表实体
         */
        @GET("bookmarks")
        Call<FavouriteListEntry> getFavouriteList(@Query("type") String type);

        /**
         * 上传收藏夹数据
         * @return 返回成功或失败的标识
         */
        @POST("bookmarks")
        Call<ResponseEntity> uploadFavouriteToCloud(@Body FavouriteEntry.FavouriteUploadEntry request);

        /**
         * 上传用户反馈数据
         */
        @POST("user_feedback")
        Call<ResponseEntity> sendUserFeedback(@Body UserFeedbackPostEntity.PostBody body);

        /**
         * 获取当前用户关注的 作者总数
         */
        @GET("ucenter/author_count")
        Call<SubscribedAuthorTotalCountEntity> getSubscribedAuthorTotalCount(@Query("author_type") int authorType);

        /**
         * 用户关注作者
         * @param requestList Body body 请求（作者ID）
         * @param operateChannelType int 用户操作类型
         */
        @POST("ucenter/do_follow")
        Call<SubscriptionEntity> subscribeAuthor(@Body List<SubscriptionEntity.SubscriptionRequest> requestList,
                                                 @Query("follow_type") int operateChannelType);

        /**
         * 用户取消关注作者
         * @param requestList Body body 请求（作者ID）
         * @param operateChannelType int 用户操作类型
         */
        @POST("ucenter/do_follow")
        Call<SubscriptionEntity> unSubscribeAuthor(@Body List<SubscriptionEntity.SubscriptionRequest> requestList,
                                                   @Query("follow_type") int operateChannelType);

        /**
         * 发送消息上报
         * @param messageId 消息ID
         * @param type 操作类型
         * @return ResponseEntity
         */
        @GET("broadcast/feedback")
        Call<ResponseEntity> sendMessageAction(@Query("broadcast") String messageId,
                                               @Query("action") int type);

        /**
         * 获取剧集简介
         * @return 剧集简介实体
         */
        @GET("episode_summary")
        Call<EpisodeSummaryEntity> getEpisodeSummary(@Query("vid") String vid);

        /**
         * 通过Get方式在小米云发送统计
         * @param url 拼接好的URL
         * @return String
         */
        @GET
        Call<String> sendStatisticToMiCloud(@Url String url);

        /**
         * 获取大会员首页
         * @return 返回频道实体
         */
        @CustomConverter(className = PFeedListV1.class, paramClass = UICoreFactory.class,
                paramClassInterface = IUIType.class)
        @GET("boss/home")
        Call<ChannelEntity> getVipHomeFeed();

        /**
         * 负面反馈 feedback
         */
        @POST("feedback")
        Call<ResponseEntity> sendFeedback(@Body com.pritenor.video.core.feature.feedback.NegativeFeedbackEntity.PostBody body);

        /**
         * Shares the feedback path with sendFeedback but sends the PostBody from the
         * negativefeedback package instead of the feedback package.
         */
        @POST("feedback")
        Call<ResponseEntity> postFeedbackLabels(@Body NegativeFeedbackEntity.PostBody body);

        /**
         * Every field goes in the query string of a GET request; a null name, tel or code is left
         * out.
         */
        @GET("user_bind")
        Call<UserEntity> getUserBind(@Query("bind_type") int bindType, @Query("name") String name, @Query("tel") String tel, @Query("code") String code);


    }

}
