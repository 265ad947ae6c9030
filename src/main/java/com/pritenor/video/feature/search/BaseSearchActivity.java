/*
 * Gives search screens empty implementations of every view callback in the search contract, of the
 * activity's init hooks and of its action and UI-refresh hooks, so a subclass overrides only the
 * callbacks its presenter drives. getContext hands back the activity itself, letting a presenter
 * that holds the view use it wherever a Context is needed.
 */
package com.pritenor.video.feature.search;

import android.content.Context;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;

public abstract class BaseSearchActivity extends CoreOnlineAppCompatActivity implements SearchContract.IView {
    @Override
    public void initFindViews() {
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initViewsEvent() {

    }

    /**
     * Overridden by screens that show a paged more-list; by default the result is dropped.
     */
    @Override
    public void refreshSearchMoreList(NewSearchResultDetailEntity entity) {
    }

    @Override
    public void refreshSearchMoreListFailed(String nextUrl) {
    }

    @Override
    public void refreshSearchMoreListNextPage(NewSearchResultDetailEntity entity) {

    }

    @Override
    public void refreshSearchMoreListNextPageFailed(String message) {

    }

    @Override
    public void refreshSearchResult(NewSearchResultDetailEntity entity, boolean isSearchMore) {

    }

    @Override
    public void refreshSearchResultNextPage(NewSearchResultDetailEntity entity) {

    }

    @Override
    public void refreshSearchResultFailed() {

    }

    @Override
    public void refreshSearchResultNextPageFailed() {

    }

    @Override
    public void refreshSearchRelatedRecommend(SearchRelatedRecommendEntity entity, FeedRowEntity actionEntity) {

    }

    @Override
    public void refreshSearchAssociativeWords(ChannelEntity entity) {

    }

    @Override
    public void refreshSearchAssociativeWordsFailed() {

    }

    @Override
    public void refreshSearchDiscovery(ChannelEntity entity) {

    }

    @Override
    public void refreshSearchDiscoveryFailed() {

    }

    @Override
    public void refreshAISearchResult(ChannelEntity entity) {

    }

    /**
     * The activity is its own Context, so the presenter needs no separate reference to it.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * runAction and onUIRefresh receive a string key, a hash value and a payload; here every call
     * is ignored.
     */
    @Override
    public void runAction(String key, int hashValue, Object value) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onUIRefresh(String key, int hashValue, Object value) {

    }
}
