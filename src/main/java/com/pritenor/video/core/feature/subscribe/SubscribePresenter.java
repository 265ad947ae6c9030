/*
 * Turns follow and unfollow actions into CoreApi network calls and reports the results back to the
 * bound view. Each single-author entry point checks login, wraps the author in a one-element
 * request list with type code 1 or 2, and passes it to the list method. The list method enqueues
 * the call with the view's context. A successful result sets a static flag shared by all
 * instances, which SubscribeChannelFragment reads to decide whether to fetch the count again. The
 * total-count request reports 0 when it fails or returns no body.
 */
package com.pritenor.video.core.feature.subscribe;

import android.app.Activity;
import android.content.Context;

import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.subscribe.entity.SubscribedAuthorTotalCountEntity;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.utils.LoginUtils;
import com.pritenor.video.framework.impl.IAccountAction;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 关注功能相关页面的Presenter, 实现其UI页面关注相关的功能交互;
 */

public class SubscribePresenter implements SubscribeContract.Presenter{

    /**
     * Operation code sent with the follow request.
     */
    private static final int AUTHOR_SUBSCRIBE = 1;

    /**
     * Operation code sent with the unfollow request.
     */
    private static final int AUTHOR_UNSUBSCRIBE = 2;

    /**
     * Server result value taken as success; any other value, a null response or a null body is
     * reported as failure.
     */
    private static final int RESULT_OK = 1;


    /**
     * Null before bindView and after clear; every network callback checks it before it reports.
     */
    protected SubscribeContract.IView mIView;

    /**
     * Static, so one successful follow or unfollow from any presenter instance is seen by every
     * page.
     */
    private static boolean isSubscriptionStateChanged;

    @Override
    public void bindView(SubscribeContract.IView view) {
        mIView = view;
    }

    @Override
    public void clear() {
        mIView = null;
    }

    private boolean isAccountLogin() {
        return UserManager.getInstance().isLoginXiaomiAccount();
    }

    /**
     * 已登录时直接回调，未登录时先登录账号
     * @param listener 返回结果
     */
    private void requestWithLogin(Context context, UserManager.LoginResultListener listener) {
        if (isAccountLogin()) {
            listener.onSuccess();
        } else {
            LoginUtils.loginAccount((Activity) context, listener);
        }
    }

    private void loginAcccount(Context context) {
        IAccountAction accountAction = new AccountFactory().create(context, AccountTypeContans.Type.MI);
        if (accountAction != null) {
            accountAction.login((Activity) context, null);
        }
    }

    /**
     * videoType 1 sends request type 1 and videoType 2 sends type 2; any other value sends nothing
     * and calls the view back for nothing.
     */
    public void doSubscription(String authorId, int videoType) {
        if (mIView == null) return;
        switch (videoType) {
            case 1:
                doSubscriptionShortVideo(mIView.getContext(), authorId);
                break;
            case 2:
                doSubscriptionSmallVideo(mIView.getContext(), authorId);
                break;
        }
    }

    @Override
    public void doSubscription(List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests) {
        // A null or empty list sends nothing and calls the view back for nothing.
        if (subscriptionRequests == null || subscriptionRequests.size() <= 0) return;
        // Author ids are collected before sending, so each callback can tell the view which
        // authors the result covers.
        List<String> authorIds = retrieveAuthorIds(subscriptionRequests);
        Call<SubscriptionEntity> subscriptionRequestCall = CoreApi.get().subscribeAuthor(subscriptionRequests, AUTHOR_SUBSCRIBE);
        // Reads mIView without a null check, so the view must still be bound when this runs.
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), subscriptionRequestCall);
        subscriptionRequestCall.enqueue(new HttpCallback<SubscriptionEntity>() {
            @Override
            protected void onSuccess(Call<SubscriptionEntity> call, Response<SubscriptionEntity> response) {
                if (mIView == null) return;
                if (response == null || response.body() == null || response.body().getResult() != RESULT_OK) {
                    ((SubscribeContract.ISubscriptionView)mIView).onSubscribe(false, authorIds);
                    return;
                }
                // The flag is set before the view is told, so code run from onSubscribe already
                // sees the change.
                setSubscriptionStateChanged(true);
                ((SubscribeContract.ISubscriptionView)mIView).onSubscribe(true, authorIds);
            }

            @Override
            protected void onFail(Call<SubscriptionEntity> call, HttpException exception) {
                if (mIView == null) return;
                ((SubscribeContract.ISubscriptionView)mIView).onSubscribe(false, authorIds);
            }
        });
    }

    public void doUnSubscription(String authorId, int videoType) {
        if (mIView == null) return;
        switch (videoType) {
            case 1:
                doUnSubscriptionShortVideo(mIView.getContext(), authorId);
                break;
            case 2:
                doUnSubscriptionSmallVideo(mIView.getContext(), authorId);
                break;
        }
    }

    public void doUnSubscriptionSmallVideo(final Context context, final String authorId) {
        // Runs after login succeeds; a failed login sends no request and calls the view back for
        // nothing.
        requestWithLogin(context, new UserManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>(1);
                SubscriptionEntity.SubscriptionRequest smallVideoSubscriptionRequest = new SubscriptionEntity.SubscriptionRequest(
                        2, authorId);
                subscriptionRequests.add(smallVideoSubscriptionRequest);
                doUnSubscription(subscriptionRequests);
            }

            @Override
            public void onFail() {

            }
        });
    }

    public void doUnSubscriptionShortVideo(final Context context, final String authorId) {
        requestWithLogin(context, new UserManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>(1);
                SubscriptionEntity.SubscriptionRequest shortVideoSubscriptionRequest = new SubscriptionEntity.SubscriptionRequest(
                        1, authorId);
                subscriptionRequests.add(shortVideoSubscriptionRequest);
                doUnSubscription(subscriptionRequests);
            }

            @Override
            public void onFail() {

            }
        });
    }

    public void doSubscriptionShortVideo(final Context context, final String authorId) {
        requestWithLogin(context, new UserManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>(1);
                SubscriptionEntity.SubscriptionRequest shortVideoSubscriptionRequest = new SubscriptionEntity.SubscriptionRequest(
                        1, authorId);
                subscriptionRequests.add(shortVideoSubscriptionRequest);
                doSubscription(subscriptionRequests);
            }

            @Override
            public void onFail() {

            }
        });
    }

    public void doSubscriptionSmallVideo(final Context context, final String authorId) {
        requestWithLogin(context, new UserManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>(1);
                SubscriptionEntity.SubscriptionRequest smallVideoSubscriptionRequest = new SubscriptionEntity.SubscriptionRequest(
                        2, authorId);
                subscriptionRequests.add(smallVideoSubscriptionRequest);
                doSubscription(subscriptionRequests);
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void doUnSubscription(List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests) {
        if (subscriptionRequests == null || subscriptionRequests.size() <= 0) return;
        // Same flow as doSubscription, but with the unfollow endpoint and operation code, and
        // results go to onUnSubscribe.
        final List<String> authorIds = retrieveAuthorIds(subscriptionRequests);
        Call<SubscriptionEntity> subscriptionEntityCall = CoreApi.get().unSubscribeAuthor(subscriptionRequests, AUTHOR_UNSUBSCRIBE);
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), subscriptionEntityCall);
        subscriptionEntityCall.enqueue(new HttpCallback<SubscriptionEntity>() {
            @Override
            protected void onSuccess(Call<SubscriptionEntity> call, Response<SubscriptionEntity> response) {
                if (mIView == null) return;
                if (response == null || response.body() == null || response.body().getResult() != RESULT_OK) {
                    ((SubscribeContract.ISubscriptionView)mIView).onUnSubscribe(false, authorIds);
                    return;
                }
                // Marks the state as changed so SubscribeChannelFragment fetches the count again
                // on its next show event.
                setSubscriptionStateChanged(true);
                ((SubscribeContract.ISubscriptionView)mIView).onUnSubscribe(true, authorIds);
            }

            @Override
            protected void onFail(Call<SubscriptionEntity> call, HttpException exception) {
                if (mIView == null) return;
                ((SubscribeContract.ISubscriptionView)mIView).onUnSubscribe(false, authorIds);
            }
        });
    }

    /**
     * 请求后台服务，获取当前用户订阅的作者总数
     */
    public void requestSubscribedAuthorTotalCount(int count) {
        // The count argument is passed to the API unchanged; SubscribeChannelFragment passes 1.
        Call<SubscribedAuthorTotalCountEntity> requestAuthorTotalCount =  CoreApi.get().getSubscribedAuthorTotalCount(count);
        CallLifecycleManager.attachActivityLifecycle(mIView.getContext(), requestAuthorTotalCount);
        requestAuthorTotalCount.enqueue(new HttpCallback<SubscribedAuthorTotalCountEntity>() {
            @Override
            protected void onSuccess(Call<SubscribedAuthorTotalCountEntity> call, Response<SubscribedAuthorTotalCountEntity> entityResponse) {
                SubscribedAuthorTotalCountEntity response = entityResponse.body();
                // The instanceof check also drops the result when clear has set mIView to null; a
                // null body is reported as 0.
                if (mIView instanceof SubscribeContract.ISubscriptionView) {
                    ((SubscribeContract.ISubscriptionView) mIView).refreshSubscribedAuthorTotalCount(response == null ? 0 : response.getTotalCount());
                }
            }

            @Override
            protected void onFail(Call<SubscribedAuthorTotalCountEntity> call, HttpException exception) {
                // A failure is reported as 0, the same as an empty result, so the view has to tell
                // them apart another way.
                if (mIView instanceof SubscribeContract.ISubscriptionView) {
                    ((SubscribeContract.ISubscriptionView) mIView).refreshSubscribedAuthorTotalCount(0);
                }
            }
        });
    }

    private List<String> retrieveAuthorIds(List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests) {
        // Keeps the order of the requests, and any duplicate ids among them.
        List<String> authorIds = new ArrayList<>();
        for (SubscriptionEntity.SubscriptionRequest request : subscriptionRequests) {
            authorIds.add(request.getAuthorId());
        }
        return authorIds;
    }

    public String getSubscriptionNumString(int fansCount) {
        // Negative counts become 0. The count picks the plural form and also fills in the number,
        // so -5 formats as 0.
        if (fansCount < 0) fansCount = 0;
        return mIView.getContext().getResources()
                .getQuantityString(R.plurals.fans_count, fansCount, fansCount);
    }

    public String getVideoCountString(int videoCount) {
        if (videoCount < 0) videoCount = 0;
        return mIView.getContext().getResources()
                .getQuantityString(R.plurals.video_count, videoCount, videoCount);
    }

    /**
     * Read by SubscribeChannelFragment to decide whether to fetch the followed-author count again.
     */
    public static boolean isSubscriptionStateChanged() {
        return isSubscriptionStateChanged;
    }

    /**
     * Set true here after each successful follow or unfollow.
     */
    public static void setSubscriptionStateChanged(boolean subscriptionStateChanged) {
        isSubscriptionStateChanged = subscriptionStateChanged;
    }
}
