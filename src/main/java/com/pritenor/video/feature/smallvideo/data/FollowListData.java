/*
 * Loads the user's followed-author list for small videos page by page, fetches a
 * recommended-follow list, and subscribes or unsubscribes authors, reporting outcomes to the
 * activity listener as the action strings above through onUIRefresh. Each network callback runs
 * asynchronously, fetches the listener and drops its result silently if the listener is gone.
 * runFollowList starts a fresh list and stamps mTimestamp; runFollowListMore appends later pages
 * and discards any page whose request began before the latest runFollowList. mFollowList and
 * mSubscribeAuthorFeedEntity keep what the last accepted responses left, for the two getters.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoHttpCallback;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowListData extends CBaseData {

    // 获取关注列表成功
    public static final String ACTION_GET_FOLLOW_LIST_SUCCESS = "action_get_follow_list_success";
    // 获取关注列表异常
    public static final String ACTION_GET_FOLLOW_LIST_FAILED = "action_get_follow_list_failed";
    // 获取关注列表更多成功
    public static final String ACTION_GET_FOLLOW_LIST_MORE_SUCCESS = "action_get_follow_list_more_success";
    // 获取关注列表更多失败
    public static final String ACTION_GET_FOLLOW_LIST_MORE_FAILED = "action_get_follow_list_more_failed";
    // 获取推荐关注列表成功
    public static final String ACTION_GET_RECOMMEND_FOLLOW_LIST_SUCCESS = "action_get_recommend_follow_list_success";
    // 获取推荐关注列表失败
    public static final String ACTION_GET_RECOMMEND_FOLLOW_LIST_FAILED = "action_get_recommend_follow_list_failed";
    // 单个关注成功
    public static final String ACTION_SUBSCRIBE_SINGLE_SUCCESS = "action_subscribe_single_success";
    // 单个关注失败
    public static final String ACTION_SUBSCRIBE_SINGLE_FAILED = "action_subscribe_single_failed";
    // 批量关注成功
    public static final String ACTION_SUBSCRIBE_BATCH_SUCCESS = "action_subscribe_batch_success";
    // 批量关注失败
    public static final String ACTION_SUBSCRIBE_BATCH_FAILED = "action_subscribe_batch_failed";
    // 取消关注成功
    public static final String ACTION_UNSUBSCRIBE_SINGLE_SUCCESS = "action_unsubscribe_single_success";
    // 取消关注失败
    public static final String ACTION_UNSUBSCRIBE_SINGLE_FAILED = "action_unsubscribe_single_failed";

    /**
     * Stamp of the latest runFollowList call; runFollowListMore captures it when it sends a
     * request and ignores the successful response if the stamp has changed since.
     */
    private long mTimestamp;

    /**
     * Rows of the list: replaced by runFollowList and runRecommendList on success, and extended in
     * place by each accepted runFollowListMore page.
     */
    private List<FeedRowEntity> mFollowList;
    /**
     * Response of the most recent accepted follow-list page, first or later; null from the start
     * of runFollowList until a response succeeds.
     */
    private SubscribeAuthorFeedEntity mSubscribeAuthorFeedEntity;

    public FollowListData(Context context, IActivityListener activityListener, Intent intent) {
        super(context, activityListener, intent);
    }

    /**
     * Requests the first page of followed authors, renewing the stamp so that in-flight more-page
     * responses are discarded, and clearing the entity so that getFollowListEntity returns null
     * until this response arrives.
     */
    public void runFollowList() {
        mTimestamp = System.currentTimeMillis();
        mSubscribeAuthorFeedEntity = null;

        // Passes an empty string in the slot where runFollowListMore passes the next-page value;
        // the other two arguments are the same as in the more-page request.
        SmallVideoApi.get()
                .getMySubScribedAuthorList(2, "", 10)
                .enqueue(new SmallVideoHttpCallback<SubscribeAuthorFeedEntity>() {

                    @Override
                    protected void onSuccess(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {
                        IActivityListener listener = getActivityListener();
                        if (listener == null)
                            return;
                        // Anything but a result code of 1 counts as failure, as does a missing
                        // response or body, and no list data is sent with the failure event.
                        if (response == null || response.body() == null || response.body().getResult() != 1) {
                            listener.onUIRefresh(ACTION_GET_FOLLOW_LIST_FAILED, 0, null);
                            return;
                        }
                        mSubscribeAuthorFeedEntity = response.body();
                        mFollowList = mSubscribeAuthorFeedEntity.getList();
                        // Default subtitles are filled in before the listener is called, so the
                        // rows it receives already carry them.
                        supplementDesc(mFollowList);
                        listener.onUIRefresh(ACTION_GET_FOLLOW_LIST_SUCCESS, 0, mSubscribeAuthorFeedEntity.getList());
                    }

                    @Override
                    protected void onFail(Call<SubscribeAuthorFeedEntity> call, HttpException httpException) {
                        IActivityListener listener = getActivityListener();
                        if (listener == null)
                            return;
                        listener.onUIRefresh(ACTION_GET_FOLLOW_LIST_FAILED, 0, null);
                    }
                });
    }

    /**
     * 获取更多关注列表
     */
    public void runFollowListMore(String nextUrl) {
        // Captures the current stamp so the callback can tell whether runFollowList ran again
        // while this page was in flight.
        final long temp = mTimestamp;
        SmallVideoApi.get()
                .getMySubScribedAuthorList(2, nextUrl, 10)
                .enqueue(new SmallVideoHttpCallback<SubscribeAuthorFeedEntity>() {

                    @Override
                    protected void onSuccess(Call<SubscribeAuthorFeedEntity> call, Response<SubscribeAuthorFeedEntity> response) {
                        // Drops a stale page: for example, a page requested under stamp 1000 is
                        // ignored if a refresh has since set the stamp to 2000, so it is never
                        // appended to the new list.
                        if (temp != mTimestamp)
                            return;

                        IActivityListener listener = getActivityListener();
                        if (listener == null)
                            return;
                        if (response == null || response.body() == null || response.body().getResult() != 1) {
                            listener.onUIRefresh(ACTION_GET_FOLLOW_LIST_MORE_FAILED, 0, null);
                            return;
                        }
                        // From here on, getFollowListEntity describes only the newest page, not
                        // the whole list.
                        mSubscribeAuthorFeedEntity = response.body();
                        supplementDesc(mSubscribeAuthorFeedEntity.getList());
                        // Appends in place, so mFollowList must already be set by a successful
                        // runFollowList or runRecommendList before this page arrives.
                        mFollowList.addAll(mSubscribeAuthorFeedEntity.getList());
                        // Only the newly loaded page is sent to the listener, not the accumulated
                        // list.
                        listener.onUIRefresh(ACTION_GET_FOLLOW_LIST_MORE_SUCCESS, 0, mSubscribeAuthorFeedEntity.getList());
                    }

                    @Override
                    protected void onFail(Call<SubscribeAuthorFeedEntity> call, HttpException httpException) {
                        IActivityListener listener = getActivityListener();
                        if (listener == null)
                            return;
                        listener.onUIRefresh(ACTION_GET_FOLLOW_LIST_MORE_FAILED, 0, null);
                    }
                });
    }

    /**
     * 获取推荐关注列表
     */
    public void runRecommendList(final int firstRequest) {
        // firstRequest is forwarded unchanged; this request uses a plain Retrofit Callback, so
        // transport errors arrive in onFailure while any HTTP response, error statuses included,
        // arrives in onResponse.
        SmallVideoApi.get().getRecommendFollowList(firstRequest).enqueue(new Callback<SmallVideoResponseEntity<FeedRowEntity>>() {
            @Override
            public void onResponse(Call<SmallVideoResponseEntity<FeedRowEntity>> call,
                                   Response<SmallVideoResponseEntity<FeedRowEntity>> response) {
                IActivityListener listener = getActivityListener();
                if (listener == null)
                    return;
                // An error status has no body and counts as failure.
                if (response.body() == null) {
                    listener.onUIRefresh(ACTION_GET_RECOMMEND_FOLLOW_LIST_FAILED, 0, null);
                    return;
                }

                mFollowList = (List) response.body();
                listener.onUIRefresh(ACTION_GET_RECOMMEND_FOLLOW_LIST_SUCCESS, 0, mFollowList);
            }

            @Override
            public void onFailure(Call<SmallVideoResponseEntity<FeedRowEntity>> call, Throwable t) {
                IActivityListener listener = getActivityListener();
                if (listener == null)
                    return;
                listener.onUIRefresh(ACTION_GET_RECOMMEND_FOLLOW_LIST_FAILED, 0, null);

            }
        });
    }

    /**
     * Returns the response of the latest accepted follow-list page, or null before the first one
     * succeeds and while a new runFollowList is pending.
     */
    public SubscribeAuthorFeedEntity getFollowListEntity() {
        return mSubscribeAuthorFeedEntity;
    }

    /**
     * Wraps one author in a one-element request list, which makes doSubscription report the
     * single-author actions carrying this author id.
     */
    public void doSubscriptionSmallVideo(final String authorId) {
        SubscriptionEntity.SubscriptionRequest subscriptionRequest =
                new SubscriptionEntity.SubscriptionRequest(2, authorId);
        List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>(1);
        subscriptionRequests.add(subscriptionRequest);
        doSubscription(subscriptionRequests);
    }

    public void doSubscription(final List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests) {
        // An empty request list sends nothing and raises no event.
        if (EntityUtils.isEmpty(subscriptionRequests))
            return;

        Call<SubscriptionEntity> call = CoreApi.get().subscribeAuthor(subscriptionRequests, 1);
        // Registers the call with CallLifecycleManager against this data's context before it is
        // enqueued.
        CallLifecycleManager.attachActivityLifecycle(getContext(), call);

        call.enqueue(new HttpCallback<SubscriptionEntity>() {

            @Override
            protected void onSuccess(Call<SubscriptionEntity> call, Response<SubscriptionEntity> response) {
                IActivityListener listener = getActivityListener();
                if (listener == null)
                    return;

                if (response != null && response.body() != null && response.body().getResult() == 1) {
                    // The event kind depends only on the request count: exactly one request
                    // reports the SINGLE action with that author id, any other count reports the
                    // BATCH action with no payload.
                    if (subscriptionRequests.size() == 1) {
                        listener.onUIRefresh(ACTION_SUBSCRIBE_SINGLE_SUCCESS, 0, subscriptionRequests.get(0).getAuthorId());
                    } else {
                        listener.onUIRefresh(ACTION_SUBSCRIBE_BATCH_SUCCESS, 0, null);
                    }
                } else {
                    if (subscriptionRequests.size() == 1) {
                        listener.onUIRefresh(ACTION_SUBSCRIBE_SINGLE_FAILED, 0, subscriptionRequests.get(0).getAuthorId());
                    } else {
                        listener.onUIRefresh(ACTION_SUBSCRIBE_BATCH_FAILED, 0, null);
                    }
                }
            }

            @Override
            protected void onFail(Call<SubscriptionEntity> call, HttpException httpException) {
                IActivityListener listener = getActivityListener();
                if (listener == null)
                    return;
                // Transport failures use the same single-or-batch choice as a rejected response.
                if (subscriptionRequests.size() == 1) {
                    listener.onUIRefresh(ACTION_SUBSCRIBE_SINGLE_FAILED, 0, subscriptionRequests.get(0).getAuthorId());
                } else {
                    listener.onUIRefresh(ACTION_SUBSCRIBE_BATCH_FAILED, 0, null);
                }
            }
        });
    }

    /**
     * 小视频取消关注
     */
    public void doUnsubscriptionSmallVideo(final String authorId) {
        // Builds the same one-element request list as doSubscriptionSmallVideo, but hands it to
        // doUnSubscription.
        SubscriptionEntity.SubscriptionRequest subscriptionRequest =
                new SubscriptionEntity.SubscriptionRequest(2, authorId);
        List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>(1);
        subscriptionRequests.add(subscriptionRequest);
        doUnSubscription(subscriptionRequests);
    }

    public void doUnSubscription(final List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests) {
        // A null or empty list returns before any request, so the get(0) calls in the callbacks
        // always have a first element.
        if (subscriptionRequests == null || subscriptionRequests.size() <= 0)
            return;

        Call<SubscriptionEntity> call = CoreApi.get().unSubscribeAuthor(subscriptionRequests, 2);
        CallLifecycleManager.attachActivityLifecycle(getContext(), call);

        call.enqueue(new HttpCallback<SubscriptionEntity>() {

            @Override
            protected void onSuccess(Call<SubscriptionEntity> call, Response<SubscriptionEntity> response) {
                IActivityListener listener = getActivityListener();
                if (listener == null)
                    return;

                // Failure is reported as UNSUBSCRIBE_SINGLE_FAILED with the first request's author
                // id, whatever the list size.
                if (response == null || response.body() == null || response.body().getResult() != 1) {
                    listener.onUIRefresh(ACTION_UNSUBSCRIBE_SINGLE_FAILED, 0, subscriptionRequests.get(0).getAuthorId());
                } else {
                    // Success raises an event only when exactly one author was sent; with two or
                    // more, no event is sent.
                    if (subscriptionRequests.size() == 1) {
                        listener.onUIRefresh(ACTION_UNSUBSCRIBE_SINGLE_SUCCESS, 0, subscriptionRequests.get(0).getAuthorId());
                    }
                }
            }

            @Override
            protected void onFail(Call<SubscriptionEntity> call, HttpException httpException) {
                IActivityListener listener = getActivityListener();
                if (listener == null)
                    return;

                // Transport failure reports the same event and payload as a rejected response.
                listener.onUIRefresh(ACTION_UNSUBSCRIBE_SINGLE_FAILED, 0, subscriptionRequests.get(0).getAuthorId());
            }
        });
    }

    // 描述为空时补充默认的作者描述
    private void supplementDesc(List<FeedRowEntity> list) {
        // Leaves an empty list untouched; otherwise each row's first card is changed in place.
        if (EntityUtils.isEmpty(list))
            return;
        for (FeedRowEntity entity : list) {
            // Only the first card of each row is checked; an empty or null subtitle is replaced
            // with the high_quality_author string from the application's resources.
            TinyCardEntity tinyCardEntity = entity.get(0);
            if (TextUtils.isEmpty(tinyCardEntity.getSubTitle())) {
                tinyCardEntity.setSubTitle(VApplication.getAppContext().getResources().getString(R.string.high_quality_author));
            }
        }
    }

    /**
     * Returns the field itself, so the caller sees later more-page appends and the class sees
     * changes the caller makes.
     */
    public List<FeedRowEntity> getFollowList() {
        return mFollowList;
    }


}
