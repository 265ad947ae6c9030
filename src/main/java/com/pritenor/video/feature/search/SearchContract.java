/*
 * Declares the two sides of the search view-presenter split. IView has a success callback for each
 * request kind (more-list, its next page, paged results, related recommend, associative words,
 * discovery, AI result), most of them paired with a failure callback. A presenter only has to
 * accept a view.
 */
package com.pritenor.video.feature.search;

import android.content.Context;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.entity.ChannelEntity;

public class SearchContract {

    /**
     * Package-private, so only classes in this package can implement or hold it.
     */
    interface IView {

        Context getContext();

        void refreshSearchMoreList(NewSearchResultDetailEntity entity);

        /**
         * Carries the URL to retry with, which the more-list screen reloads as a first page.
         */
        void refreshSearchMoreListFailed(String nextUrl);

        void refreshSearchMoreListNextPage(NewSearchResultDetailEntity entity);

        void refreshSearchMoreListNextPageFailed(String message);

        void refreshSearchResult(NewSearchResultDetailEntity entity, boolean isSearchMore);

        void refreshSearchResultNextPage(NewSearchResultDetailEntity entity);

        void refreshSearchResultFailed();

        void refreshSearchResultNextPageFailed();

        void refreshSearchRelatedRecommend(SearchRelatedRecommendEntity entity, FeedRowEntity actionEntity);

        void refreshSearchAssociativeWords(ChannelEntity entity);

        void refreshSearchAssociativeWordsFailed();

        void refreshSearchDiscovery(ChannelEntity entity);

        void refreshSearchDiscoveryFailed();

        void refreshAISearchResult(ChannelEntity entity);
    }

    public interface Presenter {

        void bindView(IView view);
    }
}
