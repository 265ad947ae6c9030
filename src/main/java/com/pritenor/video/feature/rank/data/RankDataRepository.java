/*
 * Fetches rank data through one network endpoint and keeps two static caches that all instances
 * share: the category list, and rank item entities keyed by media id plus category. An item
 * request answers from the map when it can; otherwise it signals loading, fetches, numbers the
 * items from one and stores the entity. A category request answers from the cached list when it is
 * non-empty; otherwise it fetches and replaces that list. Constructing any repository empties both
 * caches.
 */
package com.pritenor.video.feature.rank.data;

import android.support.annotation.NonNull;

import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.feature.rank.entity.RankCategoryItemEntity;
import com.pritenor.video.feature.rank.entity.RankDataResponseEntity;
import com.pritenor.video.feature.rank.entity.RankListItemEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.net.VideoApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 榜单模块的数据仓库
 */
public class RankDataRepository {

    /**
     * 榜单分类的实体列表
     */
    private static List<RankCategoryBean> mRankCategoryBeans;

    /**
     * Cache of fetched rank entities, keyed by the plain concatenation of media id and category.
     */
    private static Map<String, RankCategoryItemEntity> mRankCategoryItemMap;

    /**
     * Static, so a value set through any instance is seen by all of them, and the constructor does
     * not reset it.
     */
    private static String mMediaId;

    public String getMediaId() {
        return mMediaId;
    }

    public void setMediaId(String mediaId) {
        RankDataRepository.mMediaId = mediaId;
    }

    /**
     * Both assignments replace static fields, so entities and categories cached by earlier
     * instances are dropped.
     */
    public RankDataRepository() {
        mRankCategoryItemMap = new HashMap<>();
        mRankCategoryBeans = new ArrayList<>();
    }

    /**
     * 请求榜单列表数据
     *
     * @param mediaId  媒资的id
     * @param category 榜单的分类字段
     */
    public void requestRankListItem(final String mediaId, final String category, @NonNull final IRequestRankItemListCallback callback) {
        // For example, media "m1" with category "hot" gives the key "m1hot".
        final String key = mediaId + category;
        // On a cache hit the result goes straight to onSuccess with the flag true, and
        // onStartLoading is never called.
        if (mRankCategoryItemMap.containsKey(key)) {
            RankCategoryItemEntity entity = mRankCategoryItemMap.get(key);
            callback.onSuccess(entity, true);
            return;
        }
        callback.onStartLoading();
        // The request is asynchronous, so this method returns before either callback method below
        // runs.
        VideoApi.get().getRankList(mediaId, category).enqueue(new Callback<RankDataResponseEntity>() {
            @Override
            public void onResponse(Call<RankDataResponseEntity> call, Response<RankDataResponseEntity> response) {
                if (null != response.body()) {
                    RankDataResponseEntity bean = response.body();
                    if (null != bean.getRankItemEntity()) {
                        // Rank numbers are one-based by list position: the items at positions 0, 1
                        // and 2 get 1, 2 and 3.
                        if (null != bean.getRankItemEntity().getRankList() && bean.getRankItemEntity().getRankList().size() > 0) {
                            List<RankListItemEntity> rankListItemEntities = bean.getRankItemEntity().getRankList();
                            for (int i = 0; i < rankListItemEntities.size(); i++) {
                                RankListItemEntity itemEntity = rankListItemEntities.get(i);
                                itemEntity.setRankIndex(i + 1);
                            }
                        }
                    }
                    // A non-null entity is cached even when its rank list is null or empty, so
                    // later requests for the same key return it from the map.
                    if (null != bean.getRankItemEntity()) {
                        mRankCategoryItemMap.put(key, bean.getRankItemEntity());
                        callback.onSuccess(bean.getRankItemEntity(), false);
                    } else {
                        callback.onFailed();
                    }
                } else {
                    // A response with no body, such as an HTTP error response, is reported as a
                    // failure and nothing is cached.
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Call<RankDataResponseEntity> call, Throwable t) {
                callback.onFailed();
            }
        });

    }

    /**
     * A non-empty cached list is returned whatever media id or category is passed. A null callback
     * is allowed here: on a cache hit it is skipped, and on a miss the request is abandoned with a
     * log entry.
     */
    public void requestRankCategories(IRequestRankCategoryCallback callback, String mediaId, String categoryId) {
        //先判断缓存中是否存在榜单分类
        if (null != mRankCategoryBeans && mRankCategoryBeans.size() > 0) {
            if (null != callback) {
                callback.onSuccess(mRankCategoryBeans);
            }
            return;
        }
        //從這個地方去請求數據
        requestRankCategoriesFromRepository(callback, mediaId, categoryId);
    }

    /**
     * 从仓库中获取榜单分类的列表
     *
     * @param callback callback 请求完成后的回调
     */
    private void requestRankCategoriesFromRepository(IRequestRankCategoryCallback callback, String mediaId, String categoryId) {
        // Without a callback nobody could receive the result, so no network call is made.
        if (null == callback) {
            LogUtils.d(getClass().getSimpleName(), "callback can't be null!");
            return;
        }
        VideoApi.get().getRankList(mediaId, categoryId).enqueue(new Callback<RankDataResponseEntity>() {
            @Override
            public void onResponse(Call<RankDataResponseEntity> call, Response<RankDataResponseEntity> response) {
                if (null != response.body() && null != response.body().getRankItemEntity()) {
                    // This replaces the shared category list. If the server sends no categories,
                    // the field becomes null and the next call fetches again.
                    mRankCategoryBeans = response.body().getRankItemEntity().getRankCategoryBeans();
                    callback.onSuccess(mRankCategoryBeans);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Call<RankDataResponseEntity> call, Throwable t) {
                callback.onFailed();
            }
        });


    }

}
