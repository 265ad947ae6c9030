/*
 * Receives the progress of a rank list request: a loading start before a network fetch only, then
 * success with a cache flag, or failure.
 */
package com.pritenor.video.feature.rank.data;

import com.pritenor.video.feature.rank.entity.RankCategoryItemEntity;

public interface IRequestRankItemListCallback {

    void onStartLoading();

    void onSuccess(RankCategoryItemEntity entity, boolean from_cache);

    void onFailed();
}
