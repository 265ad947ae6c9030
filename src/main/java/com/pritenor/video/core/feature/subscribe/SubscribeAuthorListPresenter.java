/*
 * Fetches the author feed through CoreApi's Retrofit call, tied to the view context's activity
 * lifecycle. It passes the body, or null on failure, to the bound author-list view; the view is
 * bound in the constructor through the inherited bindView.
 */
package com.pritenor.video.core.feature.subscribe;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.net.CoreApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ALF_RECOMMEND and ALF_MY_SUBSCRIBED are values for the alf argument of
 * requestSubscribeAuthorList.
 */
public class SubscribeAuthorListPresenter extends SubscribePresenter {

    /**
     * 推荐关注列表
     */
    public static final int ALF_RECOMMEND = 0;
    /**
     * 已经关注列表
     */
    public static final int ALF_MY_SUBSCRIBED = 2;

    public SubscribeAuthorListPresenter(SubscribeContract.IAuthorListView iView) {
        bindView(iView);
    }

    /**
     * Asynchronous: arguments go to the API unchanged, and the view hears back only through
     * refreshSubscribeAuthorList.
     */
    public void requestSubscribeAuthorList(int alf, String offset, int limitedCategory) {

        Call<SubscribeAuthorFeedEntity> call = CoreApi.get().getSubscribeAuthorFeed(alf, offset, limitedCategory);
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), call);
        call.enqueue(new Callback<SubscribeAuthorFeedEntity>() {
            @Override
            public void onResponse(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {
                // Returns quietly if no view is bound. A non-2xx response gives a null body, which
                // the fragment treats like a failure.
                if (mIView == null || response == null) {
                    return;
                }

                if (mIView instanceof SubscribeContract.IAuthorListView) {
                    ((SubscribeContract.IAuthorListView) mIView).refreshSubscribeAuthorList(response.body());
                }
            }

            @Override
            public void onFailure(Call<SubscribeAuthorFeedEntity> call, Throwable t) {
                // Failure is reported as null so the view clears its in-flight flag and shows a
                // retry view.
                if (mIView == null) {
                    return;
                }

                if (mIView instanceof SubscribeContract.IAuthorListView) {
                    ((SubscribeContract.IAuthorListView) mIView).refreshSubscribeAuthorList(null);// 通知界面请求失败
                }
            }
        });
    }
}
