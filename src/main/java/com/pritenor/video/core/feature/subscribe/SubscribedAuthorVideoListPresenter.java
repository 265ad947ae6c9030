/*
 * Fetches the subscribed-author feed for the bound list view over Retrofit: the first page is
 * requested by a request type, and later pages by the next URL taken from the previous page. Each
 * call is tied to the lifecycle of the view's context and delivers its result or failure to the
 * matching view callback. A single isRequesting flag is shared by both kinds of request, so only
 * one runs at a time, and a call made while another is in flight is dropped with no callback.
 */
package com.pritenor.video.core.feature.subscribe;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.net.CoreApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribedAuthorVideoListPresenter extends SubscribePresenter {

    /**
     * Passed as the request type for the first page.
     */
    public static final int ALF_AUTHOR_VIDEO_LIST = 1;

    /**
     * Set before enqueueing and cleared at the top of every callback, before the view checks, so
     * an early return cannot leave it stuck.
     */
    private boolean isRequesting = false;

    public SubscribedAuthorVideoListPresenter(SubscribeContract.IAuthorVideoListView iView) {
        bindView(iView);
    }

    public void requestSubscribeAuthorVideoList(int requestType) {
        if (isRequesting) {
            return; //目前只允许串行化
        }
        isRequesting = true;

        Call<SubscribeAuthorFeedEntity> call = CoreApi.get().getSubscribeAuthorFeed(1, null, requestType);
        // Ties the call to the lifecycle of the view's context.
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), call);

        call.enqueue(new Callback<SubscribeAuthorFeedEntity>() {
            @Override
            public void onResponse(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {

                isRequesting = false;

                // A null Response is dropped, but a null body is still passed on, and the fragment
                // treats it as no data.
                if (mIView == null || response == null) {
                    return; //无界面接口
                }
                if (mIView instanceof SubscribeContract.IAuthorVideoListView) {
                    final SubscribeAuthorFeedEntity entity = response.body();
                    ((SubscribeContract.IAuthorVideoListView) mIView).refreshSubscribeAuthorVideoList(entity);
                }
            }

            @Override
            public void onFailure(Call<SubscribeAuthorFeedEntity> call, Throwable t) {
                isRequesting = false;

                if (mIView == null) {
                    return; //无界面接口
                }
                // A failed first page reaches the view as refreshSubscribeAuthorVideoListFailed,
                // which shows the retry view.
                if (mIView instanceof SubscribeContract.IAuthorVideoListView) {
                    ((SubscribeContract.IAuthorVideoListView) mIView).refreshSubscribeAuthorVideoListFailed();
                }

            }
        });
    }

    /**
     * url is the next link from the last page; it is requested as it stands.
     */
    public void requestNextPageVideoList(String url) {
        if (isRequesting) {
            return; //目前只允许串行化
        }
        isRequesting = true;

        Call<SubscribeAuthorFeedEntity> call = CoreApi.get().getSubscribeAuthorFeedByUrl(url);
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), call);

        call.enqueue(new Callback<SubscribeAuthorFeedEntity>() {
            @Override
            public void onResponse(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {

                isRequesting = false;

                if (mIView == null || response == null) {
                    return; //无界面接口
                }
                if (mIView instanceof SubscribeContract.IAuthorVideoListView) {
                    // The body may be null; the fragment's next-page handler returns early on
                    // null.
                    final SubscribeAuthorFeedEntity entity = response.body();
                    ((SubscribeContract.IAuthorVideoListView) mIView).refreshSubscribeAuthorVideoListNextPage(entity);
                }
            }

            @Override
            public void onFailure(Call<SubscribeAuthorFeedEntity> call, Throwable t) {
                isRequesting = false;

                if (mIView == null) {
                    return; //无界面接口
                }
                // Failure only lets the fragment clear its own loading-next flag.
                if (mIView instanceof SubscribeContract.IAuthorVideoListView) {
                    ((SubscribeContract.IAuthorVideoListView) mIView).refreshSubscribeAuthorVideoListNextPageFailed();
                }

            }
        });
    }

}
