/*
 * Wraps a video client's membership and purchase requests behind one shared instance: product
 * lookup, order creation, order history, auto-renewal signing, polling of order and signing
 * status, and the check of whether an episode may be played. Most request methods first test the
 * token field. When it is empty they call getMeta and send the real request only from its success
 * callback. Order and history calls also rerun getMeta and repeat themselves when the server
 * answers with result 2002. The playability check keeps its activity, callback, media and episode
 * in fields, so checkTheVideoIsPayable must run before checkVideo, and a later call overwrites the
 * state of an earlier one.
 */
package com.pritenor.video.framework.boss;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.bossinterface.CheckAssetsInterface;
import com.pritenor.video.framework.boss.bossinterface.IGetProductInterface;
import com.pritenor.video.framework.boss.bossinterface.OAuthInterface;
import com.pritenor.video.framework.boss.bossinterface.OnAutoSigningListener;
import com.pritenor.video.framework.boss.bossinterface.OnBossCallback;
import com.pritenor.video.framework.boss.bossinterface.OnCreateOrderListener;
import com.pritenor.video.framework.boss.bossinterface.OnGetOrderHistoryListener;
import com.pritenor.video.framework.boss.bossinterface.OnOrderStatusListener;
import com.pritenor.video.framework.boss.bossinterface.PcodeResponseInterface;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningStatusEntity;
import com.pritenor.video.framework.boss.entity.VipMetaEntity;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;
import com.pritenor.video.framework.boss.entity.VipOrderStatusEntity;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;
import com.pritenor.video.framework.boss.entity.VipRecordEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Single shared manager whose token, pcode, assets and OAuth maps are the AccountBoss fields it
 * extends. Each request reads them at the moment it is built, so their value then decides what is
 * sent.
 */
public class NewBossManager extends AccountBoss {

    private static final String TAG = "NewBossManager";
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    protected static volatile NewBossManager mInstance;
    /**
     * Polling limit for status checks. The public getOrderStatus replaces it from FEntitys each
     * time it runs, and the public getSignStatus reads it as it stands, so it stays 10 until the
     * first order-status poll.
     */
    private int mMaxRetryCount = 10;
    /**
     * Passed to runOnUIHandler between order-status retries. It is also refreshed from FEntitys by
     * the public getOrderStatus.
     */
    private int mRetryInterval = 300;
    /**
     * Observers kept in registration order with duplicates allowed. getObserves hands out this
     * same list, so callers see and can change it directly.
     */
    private List<OnObserveListener> mObserves = new LinkedList<>();
    /**
     * Weak references so a pending check does not keep the screen or its callback alive. The check
     * steps call get() each time because either may have been cleared by then.
     */
    protected WeakReference<CheckAssetsInterface> mCallback;
    private WeakReference<Activity> mActivity;
    private MediaData.Media mMedia;
    private MediaData.Episode mEpisode;
    private boolean mhaveInitialized;

    /**
     * Private so that getInstance is the only way to obtain the manager; the token and open id
     * maps start empty here.
     */
    private NewBossManager() {
        mMapBssAccessToken = new HashMap<>();
        mMapBssOpenId = new HashMap<>();
    }

    /**
     * The unsynchronized first test keeps later calls cheap. The second test inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static NewBossManager getInstance() {
        if (mInstance == null) {
            synchronized (NewBossManager.class) {
                if (mInstance == null) {
                    mInstance = new NewBossManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The flag is set before the metadata request starts, so haveInitialized reports true even
     * while that request is running or if it fails.
     */
    public void init() {
        mhaveInitialized = true;
        getMeta(null, null, true);
        addMiAccountUpdateListener();
    }

    public boolean haveInitialized() {
        return mhaveInitialized;
    }

    /**
     * When no pcode is cached yet, it is fetched first and the product request is chained onto
     * that result. A null pcode or a pcode error ends in onGetProductFailed, and no product
     * request is sent.
     */
    public void getProducts(final OnBossCallback callback, final IGetProductInterface getProductCallback) {

        if (mPcodeEntity == null) {
            getPcode(new PcodeResponseInterface() {
                @Override
                public void onSuccess(VipMetaEntity.DataBean.PcodesBean pcodesBean) {
                    if (pcodesBean == null) {
                        Log.d(TAG, "pcode data is not valid");
                        if (getProductCallback != null) {
                            getProductCallback.onGetProductFailed();
                        }
                        return;
                    }
                    getProductsInner(callback, pcodesBean.getPcode(), getProductCallback);
                }

                @Override
                public void onError(int errCode) {
                    if (getProductCallback != null) {
                        getProductCallback.onGetProductFailed();
                    }
                }
            });
        } else {
            getProductsInner(callback, mPcodeEntity.getPcode(), getProductCallback);
        }
    }

    private void getProductsInner(final OnBossCallback callback, String pCode, final IGetProductInterface getProductCallback) {
        // The product ids go out as a JSON array string, so a pcode of abc becomes ["abc"].
        String pids = "[\"" + pCode + "\"]";
        CommonApi.get().getProducts(pids).enqueue(new HttpCallback<VipProductsEntity>() {

            @Override
            protected void onSuccess(Call<VipProductsEntity> call, Response<VipProductsEntity> response) {
                Log.d(TAG, "onSuccess");
                // Any non-null response reaches both callbacks even when its body is null, so
                // onGetProducts may be passed null.
                if (response == null) {
                    Log.d(TAG, "get products = null");
                    if (getProductCallback != null) {
                        getProductCallback.onGetProductFailed();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onGetProducts(response.body());
                }
                if (getProductCallback != null) {
                    getProductCallback.onGetProductSuccess();
                }
            }

            @Override
            protected void onFail(Call<VipProductsEntity> call, HttpException e) {
                Log.d(TAG, "get products onFail");
                if (getProductCallback != null) {
                    getProductCallback.onGetProductFailed();
                }
            }
        });
    }

    /**
     * With a token already held the order is created at once. Otherwise getMeta runs first and the
     * order goes out only from its success callback, so the listener hears nothing if getMeta
     * reports an error.
     */
    public void createOrder(final String productInfo, final OnCreateOrderListener callback) {
        if (!TextUtils.isEmpty(mToken)) {
            getOrder(productInfo, callback);
        } else {
            getMeta(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity entity) {
                    getOrder(productInfo, callback);
                }

                @Override
                public void onError(int error) {
                }
            }, null, false);
        }
    }

    private void getOrder(final String productInfo, final OnCreateOrderListener callback) {
        // mToken is read when the request is built, which is why getOrder is reached only after a
        // token is present or getMeta has succeeded.
        CommonApi.get().createOrder(productInfo, mToken).enqueue(new HttpCallback<VipOrderEntity>() {

            @Override
            protected void onSuccess(Call<VipOrderEntity> call, Response<VipOrderEntity> response) {
                Log.d(TAG, "create order success");
                // A missing response or body returns without calling either listener method, so
                // the caller gets no answer.
                if (response == null || response.body() == null) {
                    Log.d(TAG, "response data = null");
                    return;
                }
                // Result 2002 is handled as an expired token, as the log says: getMeta runs again
                // and getOrder repeats with the token then held. Each 2002 answer starts another
                // round, and no counter limits them.
                if (response.body().getResult() == 2002) {
                    Log.d(TAG, "get order token overdue, get token again");
                    getMeta(new AssetsRequestCallback() {
                        @Override
                        public void onSuccess(VipAssetsEntity entity) {
                            getOrder(productInfo, callback);
                        }

                        @Override
                        public void onError(int error) {
                        }
                    }, null, false);
                } else {
                    if (callback != null) {
                        callback.onCreateOrderSuccess(response.body());
                    }
                }

            }

            @Override
            protected void onFail(Call<VipOrderEntity> call, HttpException e) {
                Log.d(TAG, "create order fail");
                if (callback != null) {
                    callback.onCreateOrderFail(e);
                }
            }
        });
    }

    /**
     * Same token-first pattern as createOrder: history is fetched directly when a token exists,
     * otherwise only after getMeta succeeds.
     */
    public void getOrderHistory(final OnGetOrderHistoryListener callback) {
        if (!TextUtils.isEmpty(mToken)) {
            getHistory(callback);
        } else {
            getMeta(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity entity) {
                    getHistory(callback);
                }

                @Override
                public void onError(int error) {
                }
            }, null, false);
        }
    }

    private void getHistory(final OnGetOrderHistoryListener callback) {
        // Asks for page 1 with a page size of 10000, so the history arrives in one response.
        CommonApi.get().getOrderHistory(mToken, 1, 10000).enqueue(new HttpCallback<VipRecordEntity>() {

            @Override
            protected void onSuccess(Call<VipRecordEntity> call, Response<VipRecordEntity> response) {
                if (response == null || response.body() == null) {
                    Log.d(TAG, "get order history data = null");
                    return;
                }
                // Same expired-token handling as getOrder: result 2002 reruns getMeta and then
                // getHistory itself.
                if (response.body().getResult() == 2002) {
                    Log.d(TAG, "get assets token overdue， get token again");
                    getMeta(new AssetsRequestCallback() {
                        @Override
                        public void onSuccess(VipAssetsEntity entity) {
                            getHistory(callback);
                        }

                        @Override
                        public void onError(int error) {

                        }
                    }, null, false);
                } else {
                    if (callback != null) {
                        callback.onGetOrderSuccess(response.body());
                    }
                }
            }

            @Override
            protected void onFail(Call<VipRecordEntity> call, HttpException e) {
                if (callback != null) {
                    callback.onGetOrderFail();
                }
            }
        });
    }

    /**
     * Token-first pattern again: the signing request is sent directly when a token exists,
     * otherwise only after getMeta succeeds.
     */
    public void autoSigning(final String pid, final OnAutoSigningListener autoSigningListener) {
        if (!TextUtils.isEmpty(mToken)) {
            autoRenewSigning(pid, autoSigningListener);
        } else {
            getMeta(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity entity) {
                    autoRenewSigning(pid, autoSigningListener);
                }

                @Override
                public void onError(int error) {
                }
            }, null, false);
        }
    }

    private void autoRenewSigning(String pid, final OnAutoSigningListener autoSigningListener) {
        CommonApi.get().autoSigning(mToken, pid).enqueue(new HttpCallback<VipAutoSigningEntity>() {

            @Override
            protected void onSuccess(Call<VipAutoSigningEntity> call, Response<VipAutoSigningEntity> response) {
                // Empty responses end without a callback. Network failures reach onAutoSigningFail
                // with the exception.
                if (response == null || response.body() == null) {
                    Log.d(TAG, "auto renew data = null");
                    return;
                }
                if (autoSigningListener != null) {
                    autoSigningListener.onAutoSigningSuccess(response.body());
                }
            }

            @Override
            protected void onFail(Call<VipAutoSigningEntity> call, HttpException e) {
                if (autoSigningListener != null) {
                    autoSigningListener.onAutoSigningFail(e);
                }
            }
        });
    }

    /**
     * Polls one order until its status is decided. count is how many retries have already been
     * made, and each retry is a fresh call with count + 1.
     */
    private void getOrderStatus(final OnOrderStatusListener listener, final String order_id, final int maxRetryCount, final int count) {
        CommonApi.get().getOrderStatus(mToken, order_id, getPcode()).enqueue(new HttpCallback<VipOrderStatusEntity>() {
            @Override
            protected void onSuccess(Call<VipOrderStatusEntity> call, Response<VipOrderStatusEntity> response) {
                Log.d("XXXXXX", "getOrderStatus count: " + count);
                if (response == null || response.body() == null) {
                    Log.d(TAG, "get order status data = null");
                    return;
                }
                VipOrderStatusEntity entity = response.body();
                Log.d("XXXXXX", "order status: " +entity.getStatus());
                // Status 3 reports true and status 2 reports false, both with type 1, while
                // signing results use type 2. Any other status is polled again until the retry
                // limit.
                if (entity.getStatus() == 3) {
                    Log.d("XXXXXX", "getOrderStatus success");
                    listener.onStatus(1, true);
                } else if (entity.getStatus() == 2) {
                    Log.d("XXXXXX", "getOrderStatus cancel");
                    listener.onStatus(1, false);
                } else {
                    // retryGetOrderStatus returns true only once the limit is reached. So failure
                    // is reported a single time, on the last attempt, and not on attempts that
                    // schedule a retry.
                    if (retryGetOrderStatus(count, maxRetryCount, listener, order_id)) {
                        Log.d("XXXXXX", "getOrderStatus fail");
                        listener.onStatus(1, false);
                    }
                }
            }

            @Override
            protected void onFail(Call<VipOrderStatusEntity> call, HttpException e) {
                // A network failure is retried the same way as an undecided status rather than
                // being reported at once.
                if (retryGetOrderStatus(count, maxRetryCount, listener, order_id)) {
                    listener.onStatus(1, false);
                }
            }
        });
    }

    /**
     * Example with maxRetryCount 10: counts 0 through 9 each schedule a rerun with count + 1 and
     * return false. The call made with count 10 returns true, so at most 11 requests go out before
     * the caller reports failure.
     */
    private boolean retryGetOrderStatus(int count, final int maxRetryCount, final OnOrderStatusListener listener, final String order_id) {
        if (count < maxRetryCount) {
            // The rerun is handed to runOnUIHandler together with mRetryInterval, so the polls are
            // spaced rather than fired back to back.
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    Log.d("XXXXXX", "getOrderStatus again");
                    getOrderStatus(listener, order_id, maxRetryCount, count + 1);
                }
            }, mRetryInterval);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when there is no listener or no token, so no status is reported in those cases.
     * The retry limit and interval are reloaded from FEntitys on every call, which also changes
     * the limit later used by getSignStatus.
     */
    public void getOrderStatus(final OnOrderStatusListener listener, final String order_id) {
        if (listener == null || TextUtils.isEmpty(mToken)) {
            return;
        }
        mMaxRetryCount = FEntitys.getBossRequestMaxRetryCount();
        mRetryInterval = FEntitys.getBossRequestInterval();
        getOrderStatus(listener, order_id, mMaxRetryCount, 0);
    }

    /**
     * Polls the signing status. Result 1 reports success with type 2; any other result asks again
     * until count reaches maxRetryCount.
     */
    private void getSignStatus(final OnOrderStatusListener listener, final String order_id, final int maxRetryCount, final int count) {
        CommonApi.get().autoSigningStatus(mToken, order_id, getPcode()).enqueue(new HttpCallback<VipAutoSigningStatusEntity>() {
            @Override
            protected void onSuccess(Call<VipAutoSigningStatusEntity> call, Response<VipAutoSigningStatusEntity> response) {
                Log.d("XXXXXX", "getSignStatus count: " + count);
                if (response == null || response.body() == null) {
                    Log.d(TAG, "auto signing status data = null");
                    return;
                }
                VipAutoSigningStatusEntity entity = response.body();
                if (entity.getResult() == 1) {
                    Log.d("XXXXXX", "getSignStatus success");
                    listener.onStatus(2, true);
                } else {
                    if (count < maxRetryCount) {
                        Log.d("XXXXXX", "getSignStatus again");
                        // Unlike order polling, this retry is sent at once from the response
                        // callback, with no interval between attempts.
                        getSignStatus(listener, order_id, maxRetryCount, count + 1);
                    } else {
                        Log.d("XXXXXX", "getSignStatus fail");
                        listener.onStatus(2, false);
                    }
                }
            }

            @Override
            protected void onFail(Call<VipAutoSigningStatusEntity> call, HttpException e) {
                // A network failure ends polling immediately with false instead of retrying.
                listener.onStatus(2, false);
            }
        });

    }

    /**
     * Uses the current mMaxRetryCount field, so the limit depends on whether getOrderStatus has
     * already refreshed it from FEntitys.
     */
    public void getSignStatus(final OnOrderStatusListener listener, String deductionId) {
        if (listener == null) {
            return;
        }
        getSignStatus(listener, deductionId, mMaxRetryCount, 0);
    }

    /**
     * Stores the screen, callback, media and episode in fields because the checks that follow the
     * network calls read them from there, not from parameters.
     */
    public void checkTheVideoIsPayable(Activity activity, MediaData.Media media, MediaData.Episode episode, CheckAssetsInterface cai) {

        mActivity = new WeakReference<>(activity);
        mCallback = new WeakReference<>(cai);
        mMedia = media;
        mEpisode = episode;
        checkVideo();
    }

    /**
     * Can be called on its own to repeat the check with the state stored by the last
     * checkTheVideoIsPayable call. A null episode is treated as free.
     */
    public void checkVideo() {
        // 1.视频是否免费
        if (mEpisode == null || !mEpisode.payable) {
            if (mCallback.get() != null) {
                mCallback.get().onFreeVideoCallback();
            }
            return;
        }
        // 2.是收费资源， 要发送请求检测用户是否购买影片或者是否是vip用户
        checkBossHasPurchase();
    }

    /**
     * Returns with no callback once the activity is gone, since no screen is left to answer.
     */
    private void checkBossHasPurchase() {
        // 2.1 当前activity已经被回收则不再检测
        if (mActivity.get() == null) {
            return;
        }
        UserManager.getInstance();
        // 2.2 未登录账号
        if (UserManager.getAccount(mActivity.get()) == null) {
            if (mCallback.get() != null) {
                mCallback.get().onError(3, "not login");
            }
            return;
        }

        // 2.3 后台同步账号
        if (TextUtils.isEmpty(mToken) || isNeedSyncOtt()) {
            // getMeta runs when there is no token or isNeedSyncOtt asks for a sync; otherwise only
            // the assets are fetched. Both paths send error code 4 when the entity or its data is
            // null, and continue to checkIsVip otherwise.
            getMeta(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity entity) {
                    if (entity == null || entity.getData() == null) {
                        if (mCallback.get() != null) {
                            mCallback.get().onError(4, "user not buy anything");
                        }
                        return;
                    }
                    checkIsVip();
                }

                @Override
                public void onError(int code) {

                }
            }, null, true);
        } else {
            // 2.4 本地已经同步过用户账号直接检测是否购买该影片或者是VIP用户
            getAssets(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity entity) {
                    if (entity == null || entity.getData() == null) {
                        if (mCallback.get() != null) {
                            mCallback.get().onError(4, "user not buy anything");
                        }
                        return;
                    }
                    checkIsVip();
                }

                @Override
                public void onError(int code) {

                }
            }, isForceSyncAssert);
        }
    }

    /**
     * Walks the payloads in order and acts on the first one the user holds membership for. An
     * empty or missing payload list returns without calling the callback at all.
     */
    private void checkIsVip() {
        if (mMedia == null || mMedia.payloads == null || mMedia.payloads.size() <= 0) {
            return;
        }
        for (int i = 0; i < mMedia.payloads.size(); i++) {
            final MediaData.PayLoad payload = mMedia.payloads.get(i);
            // 1. 用户是vip
            if (hasVipForVideo(payload) && mActivity.get() != null) {

                // Parses clientid as a long and requests an OAuth token for it. On code 1 it
                // requests the open id with that token. Only code 2 from that second step reports
                // onSuccess with the payload's cp, the open id and the token; any other code ends
                // with no callback.
                doQueryOAuthToken(mActivity.get(), Long.valueOf(payload.clientid), payload.redirecturl, new OAuthInterface() {
                    @Override
                    public void onOAuthCallBack(int code, String token) {
                        if (code == 1) {
                            doQueryOpenId(Long.valueOf(payload.clientid), token, new OAuthInterface() {
                                @Override
                                public void onOAuthCallBack(int code, String openid) {
                                    if (code == 2 && mCallback.get() != null) {
                                        LogUtils.d(TAG, "ICheckAssetsCallback.onSuccess");
                                        mCallback.get().onSuccess(payload.cp, openid, token);
                                    }
                                }
                            });
                        }
                    }
                });
                // Stops the loop, so at most one payload starts the OAuth chain.
                return;
            }
            // 2. 用户不是VIP，则会把payloads都判断一遍，直到最后一个才回调onError()
            if (i == (mMedia.payloads.size() - 1)) {
                if (mCallback.get() != null) {
                    mCallback.get().onError(4, "user not buy the video or vip");
                }
            }
        }
    }

    /**
     * Type "2" never counts. Type "1" counts only when the assets data has a due time above 0. Any
     * other type, or missing assets, returns false; for example, type 1 with due time 0 gives
     * false.
     */
    private boolean hasVipForVideo(MediaData.PayLoad payload) {

        if (TextUtils.equals(payload.purchase_type, "2")) {
            return false;
        }

        if (TextUtils.equals(payload.purchase_type, "1")
                && mAssetsEntity != null
                && mAssetsEntity.getData() != null) {
            if (mAssetsEntity.getData().getDuetime() > 0) {
                return true;
            }
        }


        return false;
    }

    public List<OnObserveListener> getObserves() {

        return mObserves;
    }

    /**
     * Appends without checking for duplicates, so a listener registered twice is kept twice.
     */
    public void register(OnObserveListener observerListener) {
        mObserves.add(observerListener);
    }

    public void clearObserves() {
        mObserves.clear();
    }

    /**
     * Callback pair for the entries in mObserves. This class only stores them, and whoever walks
     * getObserves decides when each method fires.
     */
    public interface OnObserveListener {
        void onObserve();

        void onObserveFail();
    }

}
