/*
 * Hands out one lazily built Retrofit proxy for the video backend's HTTP endpoints. get() takes
 * NetConfig's Retrofit builder and, when the mock flag is set, adds a call adapter backed by
 * MockUrlRouter. It then builds the proxy and caches it in a volatile field under double-checked
 * locking. The nested Api interface declares each endpoint either as a path relative to the
 * builder's base URL or as an @Url method that takes a complete URL.
 */
package com.pritenor.video.net;

import com.pritenor.video.common.net.CustomConverter;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.common.net.mock.MockCallAdapterFactory;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.MessageCenterEntity;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.core.entity.StartupEntity;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.entity.AuthorDetailEntity;
import com.pritenor.video.entity.CategoryEntity;
import com.pritenor.video.entity.FilterEntity;
import com.pritenor.video.entity.LocalNotificationRespEntity;
import com.pritenor.video.entity.NotificationEntity;
import com.pritenor.video.entity.PosterEntity;
import com.pritenor.video.entity.RedMarkMessageEntity;
import com.pritenor.video.entity.TabListEntity;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.category.PCategoryList;
import com.pritenor.video.feature.channel.data.model.RedirectChannelResponseEntity;
import com.pritenor.video.feature.filter.PFilterList;
import com.pritenor.video.feature.mine.MineEntity;
import com.pritenor.video.feature.mine.PMineList;
import com.pritenor.video.feature.mine.history.entity.HistoryListEntity;
import com.pritenor.video.feature.mine.history.entity.HistoryUploadRequest;
import com.pritenor.video.feature.poster.PPosterList;
import com.pritenor.video.feature.rank.entity.RankDataResponseEntity;
import com.pritenor.video.feature.search.NewSearchResultDetailEntity;
import com.pritenor.video.feature.search.PNewSearchKey;
import com.pritenor.video.feature.search.PNewSearchResultDetail;
import com.pritenor.video.feature.search.SearchRelatedRecommendEntity;
import com.pritenor.video.feature.update.PAppUpdate;
import com.pritenor.video.framework.impl.IUIType;
import com.pritenor.video.offline.GetOfflineInfoEntity;
import com.pritenor.video.schedule.SyncCloundSettingsJob;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class VideoApi {

    private VideoApi() {
    }

    /**
     * The outer null check skips locking once the proxy exists. The inner check, made while
     * holding the class lock, stops two threads that both saw null from building two proxies.
     */
    public static Api get() {
        if (sApi == null) {
            synchronized (VideoApi.class) {
                if (sApi == null) {
                    Retrofit.Builder builder = NetConfig.getRetrofitBuilder();
                    // The mock flag is read only on the first build, so changing it after a proxy
                    // is cached has no effect on that proxy.
                    if (mUseMockData) {
                        builder.addCallAdapterFactory(MockCallAdapterFactory.create(new MockUrlRouter()));
                    }
                    // The mock adapter must be added before build(), because Retrofit only
                    // consults factories that were registered when the instance was built.
                    sApi = builder.build().create(Api.class);
                }
            }
        }
        return sApi;
    }

    private static boolean mUseMockData = false;

    /**
     * volatile ensures that a thread reading a non-null value also sees the fully constructed
     * proxy, which the double-checked locking in get() relies on.
     */
    private static volatile Api sApi;

    public interface Api {
        @CustomConverter(className = PCategoryList.class)
        @GET("meta/category")
        Call<CategoryEntity> getCategory(@Query("ref") String ref);

        @GET("which/page")
        Call<RedirectChannelResponseEntity> getChannelPage(@Query("entity_id") String columnId, @Query("ref") String referrer);

        @GET("home")
        Call<TabListEntity> getHome(@Query("ref") String ref, @Query("env_color_sty") String nightMode);

        @GET("meta/startup")
        Call<StartupEntity> getStartupInfo(@Query("env_color_sty") String nightMode);

        @GET("notice/bar")
        Call<NotificationEntity> getNotificationInfo();

        @GET("broadcast/list")
        Call<MessageCenterEntity> getMessageCenterInfo(@Query("request_count") int requestCount);

        /**
         * notice_timestamp is a boxed Long, so it can be null and dropped from the query, while
         * the primitive noticeType is always sent.
         */
        @GET("notice/feed")
        Call<LocalNotificationRespEntity> getLocalNotificationRespEntity(@Query("notice_type") int noticeType, @Query("notice_timestamp") Long notice_timestamp);

        @GET("message/feed")
        Call<MessageCenterListEntity> getMessageCenterFeedList(@Query("type") String type);

        @GET
        Call<MessageCenterListEntity> getMessageCenterFeedListNext(@Url String nextUrl);

        /**
         * This annotation triple recurs on every method returning ChannelEntity except
         * getNewAssociativeWords, which names PNewSearchKey instead.
         */
        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET("feed/op-word-list-recom")
        Call<ChannelEntity> getRecommend(@Query("type") String type, @Query("ref") String ref);

        @GET("search2_related")
        Call<SearchRelatedRecommendEntity> getSearchRelatedRecommend(@Query("key") String keyword);

        /**
         * The list of ids is sent as the POST body, serialized by whichever converter the builder
         * supplies for request bodies.
         */
        @POST("play_record/del_record")
        Call<ResponseEntity> delHistoryPlayList(@Body List<String> uniIds);

        /**
         * Both parameters are primitive ints, so page_no and video_type are always present in the
         * query.
         */
        @GET("play_record/get_record")
        Call<HistoryListEntity> getHistoryPlayList(@Query("page_no") int pageNo,
                                                   @Query("video_type") int videoType);

        @POST("play_record/send_record")
        Call<ResponseEntity> uploadHistoryPlayList(@Body List<HistoryUploadRequest> records);

        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET
        Call<ChannelEntity> getSearchResultFromUrl(@Url String nextUrl);

        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET
        Call<ChannelEntity> getMineListFromUrl(@Url String nextUrl);

        /**
         * Three methods share the search2 path and differ in the query parameters they send and in
         * the class their annotation names: getNewSearchRecommend sends no key, getNewSearchResult
         * adds tab and split options, and getNewAssociativeWords sends a key.
         */
        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET("search2")
        Call<ChannelEntity> getNewSearchRecommend(@Query("type") String type, @Query("ref") String ref);

        /**
         * need_tabs and need_split_words are primitive ints and are always sent, while tab_name is
         * dropped when null.
         */
        @CustomConverter(className =PNewSearchResultDetail.class)
        @GET("search2")
        Call<NewSearchResultDetailEntity> getNewSearchResult(@Query("key") String keyword, @Query("type") String type, @Query("ref") String ref,
                @Query("need_tabs") int needTabs, @Query("tab_name") String tabName, @Query("need_split_words") int splitWords);

        @CustomConverter(className =PNewSearchKey.class)
        @GET("search2")
        Call<ChannelEntity> getNewAssociativeWords(@Query("key") String keyword, @Query("type") String type, @Query("ref") String ref);

        /**
         * Takes a complete URL and names the same class as getNewSearchResult, so both methods
         * share one result entity and one annotation.
         */
        @CustomConverter(className =PNewSearchResultDetail.class)
        @GET
        Call<NewSearchResultDetailEntity> getNewSearchResultMoreFromUrl(@Url String url);

        /**
         * Uses the search path rather than search2 and sends only key, type and ref.
         */
        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET("search")
        Call<ChannelEntity> getSearchResult(@Query("key") String keyword, @Query("type") String type, @Query("ref") String ref);

        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET("search")
        Call<ChannelEntity> getSearchRecommend(@Query("type") String type, @Query("ref") String ref);

        @CustomConverter(className =PFeedListV1.class, paramClass = UIFactory.class, paramClassInterface = IUIType.class)
        @GET("aisearch")
        Call<ChannelEntity> getSearchAIResult(@Query("key") String keyword, @Query("ref") String ref);

        @CustomConverter(className = PFilterList.class)
        @GET
        Call<FilterEntity> getFilterFromUrl(@Url String url);

        @CustomConverter(className = PPosterList.class)
        @GET
        Call<PosterEntity> getPosterFromUrl(@Url String url);

        @GET
        Call<AuthorDetailEntity> getAuthorDetailFromUrl(@Url String authorUrl);

        @CustomConverter(className = PMineList.class)
        @GET
        Call<MineEntity> getMineItemListFromUrl(@Url String url);

        /**
         * Takes no parameters, so the request is the base URL plus meta/app.
         */
        @CustomConverter(className = PAppUpdate.class)
        @GET("meta/app")
        Call<AppUpdateEntity> getAppUpdateVersion();

        @GET("message/info")
        Call<RedMarkMessageEntity> getRedMarkMessageInfo();

        /**
         * Posts a nested PostActionBody as the request body. The reply is the same ResponseEntity
         * type that the history delete and upload calls return.
         */
        @POST("message/act")
        Call<ResponseEntity> sendMessageCenterAction(@Body MessageCenterListEntity.PostActionBody postActionBody);

        //用于获取云控配置
        @GET
        Call<SyncCloundSettingsJob.CloudSettings> syncSettings(@Url String url);

        //获取离线下载信息
        @GET
        Call<GetOfflineInfoEntity> getOfflineInfo(@Url String nextUrl);

        //获取排行榜数据
        @GET("ranking/{category}")
        Call<RankDataResponseEntity> getRankList(@Path("category") String category, @Query("ranking_name") String ranking_name);
    }
}
