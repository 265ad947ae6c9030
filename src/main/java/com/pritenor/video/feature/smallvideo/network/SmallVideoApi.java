/*
 * Declares the small-video HTTP endpoints as a Retrofit interface and builds one shared
 * implementation on first use. get() takes the builder from NetConfig, installs the OkHttpClient
 * from SmallVideoHttpClient, and creates the Api proxy once. Double-checked locking on the
 * volatile sApi makes concurrent first calls share one instance. Most paths are relative and
 * resolve against the builder's base URL. login uses an absolute URL, which Retrofit sends
 * unchanged. Each method returns an unexecuted Call that the caller must enqueue or execute.
 */
package com.pritenor.video.feature.smallvideo.network;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.net.CustomConverter;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.subscribe.entity.PMySubscribedAuthorList;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.feature.smallvideo.data.CommentLikeEntity;
import com.pritenor.video.feature.smallvideo.data.DeleteCommentEntity;
import com.pritenor.video.feature.smallvideo.data.SendCommentEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoActionEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoDetailEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoListEntity;
import com.pritenor.video.feature.smallvideo.parser.FollowListConverter;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class SmallVideoApi {
    /**
     * volatile is what makes the double-checked locking in get() correct: without it, another
     * thread could see a non-null reference before the proxy is fully published.
     */
    private static volatile Api sApi;

    /**
     * Fixed action strings exposed to callers. The comment model builds its like action from its
     * own literals ("digg" and "cancel_digg") rather than these constants.
     */
    public interface Api {
        String ACTION_DIGG = "digg";
        String ACTION_BURY = "bury";
        String ACTION_UNDIGG = "undigg";
        String ACTION_UN_BURY = "unbury";

        /**
         * Most responses are wrapped in SmallVideoResponseEntity, whose getData() carries the
         * typed payload that callers check for null.
         */
        @GET("huoshan/video")
        retrofit2.Call<SmallVideoResponseEntity<SmallVideoDetailEntity>> getVideo(@Query("os_version") String version,
                                                                                  @Query("video_id") String videoId);
        @GET("huoshan/video_info")
        retrofit2.Call<SmallVideoResponseEntity<SmallVideoListEntity>> getVideoInfo(@Query("video_id") String videoId);

        /**
         * The float coordinates are turned into strings with their default conversion when
         * Retrofit builds the query.
         */
        @GET("huoshan/video_list")
        retrofit2.Call<SmallVideoResponseEntity<SmallVideoListEntity>> getVideoList(@Query("os_version") String version,
                                                                                                  @Query("latitude") float latitude,
                                                                                                  @Query("longitude") float longitude,
                                                                                    @Query("resolution") String phoneResolution);

        @FormUrlEncoded
        @POST("https://open.toutiao.com/passport/auth/authorize/")
        retrofit2.Call<SmallVideoResponseEntity<OAuthEntity>> login(@FieldMap HashMap<String, String> map);

        /**
         * offset and count form the paging window. Callers advance offset themselves between
         * calls.
         */
        @GET("comment/get")
        retrofit2.Call<SmallVideoResponseEntity<CommentListEntity>> getCommentList(@Query("ouid") String ouid,
                                                                                  @Query("comment_type") int comment_type,
                                                                                  @Query("group_id") long group_id,
                                                                                  @Query("tab_index") int tab_index,
                                                                                  @Query("offset") int offset,
                                                                                  @Query("count") int count);

        /**
         * Replies are fetched by the parent comment's string id, with their own offset and count,
         * separate from the top-level paging.
         */
        @GET("comment/get_sub")
        retrofit2.Call<SmallVideoResponseEntity<CommentListEntity>> getSubCommentList(@Query("ouid") String ouid,
                                                                                      @Query("comment_type") int comment_type,
                                                                                      @Query("comment_id") String comment_id,
                                                                                      @Query("offset") int offset,
                                                                                      @Query("count") int count);

        @GET("comment/del")
        retrofit2.Call<SmallVideoResponseEntity<DeleteCommentEntity>> deleteComment(@Query("ouid") String ouid,
                                                                                    @Query("comment_type") int comment_type,
                                                                                    @Query("id") String id,
                                                                                    @Query("reply_id") String reply_id);

        /**
         * is_reply is passed as an int flag. The comment model sends 0 for top-level comments and
         * 1 for replies.
         */
        @GET("comment/send_like")
        retrofit2.Call<SmallVideoResponseEntity<CommentLikeEntity>> like(@Query("action") String action,
                                                                         @Query("ouid") String ouid,
                                                                         @Query("group_id") String groupId,
                                                                         @Query("item_id") String item_id,
                                                                         @Query("comment_id") String comment_id,
                                                                         @Query("is_reply") int is_reply,
                                                                         @Query("comment_type") int comment_type);

        /**
         * Combines URL query parameters (ouid, comment_type) with form fields carrying the comment
         * body.
         */
        @FormUrlEncoded
        @POST("comment/send")
        retrofit2.Call<SmallVideoResponseEntity<SendCommentEntity>> sendComment(@Query("ouid") String ouid,
                                                                                @Query("comment_type") int comment_type,
                                                                                @FieldMap Map<String, String> map);

        @GET("ucenter/small_video_recom")
        @CustomConverter(className = FollowListConverter.class)
        retrofit2.Call<SmallVideoResponseEntity<FeedRowEntity>> getRecommendFollowList(@Query("count") int count);

        @GET("huoshan/action")
        retrofit2.Call<SmallVideoResponseEntity<SmallVideoActionEntity>> action(@Query("group_id") String groupId,
                                                                                @Query("action") String action);
        /**
         * 查询作者信息
         */
        @GET("huoshan/author")
        retrofit2.Call<SmallVideoResponseEntity<SmallVideoEntity.UserInfo>> getAuthorInfo(@Query("user_id")String userId);

        /**
         * Author videos are paged by the long behot_time value instead of an offset.
         */
        @GET("huoshan/author_video")
        retrofit2.Call<SmallVideoResponseEntity<SmallVideoListEntity>> getAuthorVideoList(@Query("user_id")String userId,@Query("behot_time") long behot_time);

        /**
         * Unlike the other endpoints, this returns SubscribeAuthorFeedEntity directly, not wrapped
         * in SmallVideoResponseEntity. Its offset is passed as a String.
         */
        @GET("ucenter/follow_author")
        @CustomConverter(className = PMySubscribedAuthorList.class)
        retrofit2.Call<SubscribeAuthorFeedEntity> getMySubScribedAuthorList(@Query("author_type") int authorType, @Query("offset") String offset, @Query("count") int count);
    }

    /**
     * The first null check skips locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each building a proxy.
     */
    public static Api get() {
        if (sApi == null) {
            synchronized (SmallVideoApi.class) {
                if (sApi == null) {
                    Retrofit.Builder builder = NetConfig.getRetrofitBuilder();
                    // The client set here replaces whatever client the builder from NetConfig
                    // carried, so these calls go through the small-video OkHttpClient.
                    builder.client(SmallVideoHttpClient.OkHttpClientHolder.getInstance());

                    sApi = builder.build().create(Api.class);
                }
            }
        }

        return sApi;
    }

    /**
     * The class has only static access, so construction is blocked.
     */
    private SmallVideoApi() {
    }

}
