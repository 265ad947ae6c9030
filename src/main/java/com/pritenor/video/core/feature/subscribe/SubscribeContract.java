/*
 * Sets the MVP contract between the subscription pages and SubscribePresenter. IView only supplies
 * a Context. ISubscriptionView adds the results of subscribe, unsubscribe and total-count
 * requests. The two package-private sub-interfaces add list updates for the author list and author
 * video list pages. SubscribePresenter keeps an IView and casts it to ISubscriptionView when it
 * delivers results, so bound views should implement that interface.
 */
package com.pritenor.video.core.feature.subscribe;

import android.content.Context;

import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;

import java.util.List;

/**
 * 关注功能MVP模式，约定View与Presenter的交互方法。
 */
public class SubscribeContract {

    public static final String ACTION_UPDATE_SUBSCRIPTION = "action_update_subscription";

    public interface IView {
        /**
         * The presenter uses this context to tie network calls to the activity lifecycle, to start
         * login and to read plural resources.
         */
        Context getContext();
    }

    /**
     * 关注功能相关页面的view接口
     */
    public interface ISubscriptionView extends IView {
        /**
         * 提交「关注」结果
         * @param isSuccess      是否执行成功
         */
        void onSubscribe(boolean isSuccess, List<String> authorIds);

        /**
         * 提交「取消关注」结果
         * @param isSuccess      是否执行成功
         */
        void onUnSubscribe(boolean isSuccess, List<String> authorIds);

        /**
         * Receives 0 both when the user follows no one and when the request failed.
         */
        void refreshSubscribedAuthorTotalCount(int totalCount);
    }

    /**
     * 关注作者列表页面相关view接口
     */
    interface IAuthorListView extends ISubscriptionView {
        void refreshSubscribeAuthorList(SubscribeAuthorFeedEntity subscribeAuthorFeedEntity);
    }

    /**
     * 关注作者视频列表页面相关view接口
     */
    interface IAuthorVideoListView extends ISubscriptionView {
        void refreshSubscribeAuthorVideoList(SubscribeAuthorFeedEntity subscribeAuthorFeedEntity);
        void refreshSubscribeAuthorVideoListFailed();
        void refreshSubscribeAuthorVideoListNextPage(SubscribeAuthorFeedEntity subscribeAuthorFeedEntity);
        void refreshSubscribeAuthorVideoListNextPageFailed();
    }

    public interface Presenter {

        /**
         * Must be called before any request, since the presenter reads the context from the bound
         * view without a null check.
         */
        void bindView(IView view);

        /**
         * Drops the view so that callbacks still in flight deliver nothing.
         */
        void clear();

        void doSubscription(List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests);

        void doUnSubscription(List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests);
    }
}
