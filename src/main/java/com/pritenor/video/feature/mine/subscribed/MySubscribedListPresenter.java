/*
 * Loads the signed-in user's subscribed-author list one page at a time and reports each result to
 * a bound MySubscribedListContract.IView. The constructor binds the view, and both request methods
 * read it through mIView. Each request method builds a Retrofit call with a fixed page size and
 * registers it with CallLifecycleManager against the view's context. It then enqueues the call
 * asynchronously. Each response or failure ends in exactly one view callback, either page data or
 * a page error, as long as mIView is still an IView. The first-page and next-page paths differ
 * only in the cursor they send and the view methods they call.
 */
package com.pritenor.video.feature.mine.subscribed;

import android.util.Log;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySubscribedListPresenter extends SubscribePresenter {


    /**
     * Public codes for the authorType argument of both request methods; this class forwards
     * authorType to the API unchanged and never checks it against these values.
     */
    public static final int AUTHOR_TYPE_SHORT_VIDEO = 1;
    public static final int AUTHOR_TYPE_SMALL_VIDEO = 2;
    public static final int AUTHOR_TYPE_ALL_VIDEO = 3;

    private static final String TAG = "MySubscribed";

    /**
     * Page size sent with every request, first page and later pages alike.
     */
    private static final int ONE_PAGE_COUNT = 20;


    /**
     * Binding here sets mIView before any request is made; both request methods call
     * mIView.getContext() synchronously, so a view must be bound when they run.
     */
    public MySubscribedListPresenter(MySubscribedListContract.IView view) {
        super();
        bindView(view);
    }

    /**
     * 请求第一页的网络数据
     */
    public void requestFirstPage(int authorType) {
        // The first page always starts from the cursor "0", whatever was loaded before.
        Call<SubscribeAuthorFeedEntity> getMySubScribedAuthorListCall = SmallVideoApi.get().getMySubScribedAuthorList(authorType, "0", ONE_PAGE_COUNT);
        // The call is registered with the view's context before enqueue, so the lifecycle hookup
        // exists before any callback can fire.
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), getMySubScribedAuthorListCall);

        // Enqueue returns at once; the result reaches the view later through refreshFirstPageInfo
        // or refreshRequestFirstPageError.
        getMySubScribedAuthorListCall.enqueue(new Callback<SubscribeAuthorFeedEntity>() {
            @Override
            public void onResponse(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {
                // A missing body triggers the error callback. The
                // instanceof test also skips the callback once the view has been cleared.
                if (null != response && null != response.body() && mIView instanceof MySubscribedListContract.IView) {
                    ((MySubscribedListContract.IView) mIView).refreshFirstPageInfo(response.body());
                } else if (mIView instanceof MySubscribedListContract.IView) {
                    ((MySubscribedListContract.IView) mIView).refreshRequestFirstPageError();
                }
            }

            @Override
            public void onFailure(Call<SubscribeAuthorFeedEntity> call, Throwable t) {
                // Transport failures are only logged at debug level and then reported through the
                // same error callback as an empty body, so the view cannot tell the two apart.
                Log.d(TAG, "requestFirstPage_onFailure:" + t);
                if (mIView instanceof MySubscribedListContract.IView) {
                    ((MySubscribedListContract.IView) mIView).refreshRequestFirstPageError();
                }
            }
        });
    }


    /**
     * 请求第n页的网络数据
     */
    public void requestNextPage(int authorType, String nextCursor) {
        // Later pages send the caller's nextCursor as given; a null or empty cursor is not checked
        // here.
        Call<SubscribeAuthorFeedEntity> getMySubScribedAuthorListCall = SmallVideoApi.get().getMySubScribedAuthorList(authorType, nextCursor, ONE_PAGE_COUNT);
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), getMySubScribedAuthorListCall);

        getMySubScribedAuthorListCall.enqueue(new Callback<SubscribeAuthorFeedEntity>() {
            @Override
            public void onResponse(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {
                // Same checks as the first-page response, but results go to the next-page
                // callbacks so the view can handle later pages separately from the first.
                if (null != response && null != response.body() && mIView instanceof MySubscribedListContract.IView) {
                    ((MySubscribedListContract.IView) mIView).refreshNextPageInfo(response.body());
                } else if (mIView instanceof MySubscribedListContract.IView) {
                    ((MySubscribedListContract.IView) mIView).refreshRequestNextPageError();
                }
            }

            @Override
            public void onFailure(Call<SubscribeAuthorFeedEntity> call, Throwable t) {
                Log.d(TAG, "requestNextPage_onFailure:" + t);
                // As on the first page, the failure is logged and then mapped to the next-page
                // error callback.
                if (mIView instanceof MySubscribedListContract.IView) {
                    ((MySubscribedListContract.IView) mIView).refreshRequestNextPageError();
                }
            }
        });
    }

}
