/*
 * Receives the result of a category request: the category list on success, or a bare failure
 * signal.
 */
package com.pritenor.video.feature.rank.data;

import com.pritenor.video.core.entity.RankCategoryBean;

import java.util.List;

public interface IRequestRankCategoryCallback {
    void onSuccess(List<RankCategoryBean> rankCategoryBeanList);

    void onFailed();
}
