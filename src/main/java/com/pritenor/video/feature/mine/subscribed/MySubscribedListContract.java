/*
 * Declares the view side of the followed-author list: the subscription view callbacks plus success
 * and error hooks for the first page and for later pages, implemented by MySubscribedListFragment
 * and handed to MySubscribedListPresenter.
 */
package com.pritenor.video.feature.mine.subscribed;

import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;

/**
 * 我关注的账号列表源数据
 */
public class MySubscribedListContract {

    interface IView extends SubscribeContract.ISubscriptionView {

        /**
         * 刷新请求赋值完毕后的第一页数据
         */
        void refreshFirstPageInfo(SubscribeAuthorFeedEntity mData);

        /**
         * 刷新请求获取到的下一页数据
         */
        void refreshNextPageInfo(SubscribeAuthorFeedEntity mData);

        /**
         * 刷新请求第一页数据错误或空
         */
        void refreshRequestFirstPageError();

        /**
         *  刷新请求下一页数据错误或空
         */
        void refreshRequestNextPageError();
    }

}
