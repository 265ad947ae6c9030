/*
 * Decides whether the current user may play a paid episode, and starts purchases, through the
 * MiVideoBossApi billing SDK. checkTheVideoIsPayable stores the activity, callback, media and
 * episode. checkVideo then either reports a free video or, after system-account and billing
 * logins, fetches the user's assets into MyUserAssetsResponse. That class picks a usable asset for
 * each payload and chains an access-token query and an open-id query before it reports success.
 * VIP status is cached in isVipUser, hasCheckedBoss and mVipAsset; the account listener registered
 * by init resets these flags. purchaseProduct either requests a system login or shows
 * PurchaseDialogFragment with one PurchaseInfo per payload.
 */
package com.pritenor.video.core.feature.bss;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.midavia.apps.boss.api.MiVideoBossApi;
import com.midavia.apps.boss.api.MiVideoBossPaymentCallback;
import com.midavia.apps.boss.api.ProductStrategies;
import com.midavia.apps.boss.api.UserAsset;
import com.midavia.apps.boss.api.UserAssetsResponse;
import com.midavia.apps.boss.api.UserLoginCallback;
import com.midavia.apps.boss.api.UserLogoutCallback;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.bss.minterface.IBossLoginCallback;
import com.pritenor.video.core.feature.bss.minterface.IBuyVipCallback;
import com.pritenor.video.core.feature.bss.minterface.ICheckAssetsCallback;
import com.pritenor.video.core.feature.bss.minterface.IQueryPcodeCallback;
import com.pritenor.video.core.feature.bss.minterface.IVipUserAssetsCallback;
import com.pritenor.video.core.feature.bss.view.PurchaseDialogFragment;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.bss.BssRootBase;
import com.pritenor.video.framework.bss.BssUtils;
import com.pritenor.video.framework.bss.SharePreferenceManager;
import com.pritenor.video.framework.bss.minterface.IQueryAccessTokenCallback;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Process-wide singleton. The fields it uses without declaring them here (mInstance, mCallback,
 * mHandler, isVipUser, hasCheckedBoss, hasCheckPayable, mMainActivity and the token maps) are
 * inherited from BssBase or its ancestors.
 */
public class BssManager extends BssBase {

    private static final String TAG = "BssManager";
    /**
     * Held weakly so the long-lived singleton does not keep a finished activity in memory; every
     * use must handle get() returning null.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Set by checkTheVideoIsPayable. checkIsVip reuses the media to repeat the asset check once
     * hasCheckPayable is true.
     */
    private MediaData.Media mMedia;
    private MediaData.Episode mEpisode;

    public static BssManager getInstance() {
        // Double-checked locking on BssRootBase.class. The cast on return holds only while
        // mInstance was created here as a BssManager.
        if (mInstance == null) {
            synchronized (BssRootBase.class) {
                if (mInstance == null) {
                    mInstance = new BssManager();
                }
            }
        }
        return (BssManager) mInstance;
    }

    public BssManager() {
        // Gives the inherited access-token and open-id maps fresh instances, so each new manager
        // starts with empty maps.
        mMapBssAccessToken = new HashMap();
        mMapBssOpenId = new HashMap();
    }

    public void init(Context context) {
        // Creates the SDK instance with a context first, so that the later getInstance() calls
        // without a context have an instance to return.
        MiVideoBossApi.getInstance(context);
        checkIsVip(context);
        final UserManager.AccountUpdateListener listener = new UserManager.AccountUpdateListener() {
            @Override
            public void changeListener(Account account) {
                // Cookies are cleared on every account change so web sessions of the previous
                // account do not carry over; removeAllCookies needs API 21, and older systems use
                // the older removeAllCookie.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieManager.getInstance().removeAllCookie();
                }
                invalidateData(account);
                // A new account triggers a fresh VIP check; a null account (logout) resets the VIP
                // flags and logs out of the SDK, and hasCheckPayable is cleared only if that
                // logout succeeds.
                if (account != null) {
                    checkIsVip(context);
                } else {
                    isVipUser = false;
                    hasCheckedBoss = false;
                    MiVideoBossApi.getInstance(context).logout(new UserLogoutCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, "logout.onSuccess: ");
                            hasCheckPayable = false;
                        }

                        @Override
                        public void onError(int i) {
                            LogUtils.d(TAG, "logout.onError: ");
                        }
                    });
                }
            }
        };
        // The listener is registered only on MIUI builds, so on other builds account changes never
        // reset the cached VIP state.
        if (AppMagicConfig.isForMiUi) {
            UserManager.getInstance().registAccountUpdateListener(listener);
        }
    }

    /**
     * Delegates to getVipAssetsOnly. A found VIP asset sets isVipUser, and if a payability check
     * already ran, the asset query for the stored media is repeated so the stored callback gets a
     * new result. Any failure marks the user as non-VIP.
     */
    public void checkIsVip(Context context) {
        getVipAssetsOnly(context, new IVipUserAssetsCallback() {
            @Override
            public void onSuccess(UserAsset userAsset) {
                if (userAsset != null) {
                    LogUtils.d(TAG, "userAsset: " + userAsset);
                    isVipUser = true;
                    if (hasCheckPayable) {
                        MiVideoBossApi.getInstance(FrameworkApplication.getAppContext()).getAssets(new MyUserAssetsResponse(mMedia));
                    }
                }
            }

            @Override
            public void onFailed(int error, String msg) {
                isVipUser = false;
            }
        });
    }

    public void checkTheVideoIsPayable(Activity activity, MediaData.Media media, MediaData.Episode episode, ICheckAssetsCallback iCheckAssetsCallback) {
        mActivity = new WeakReference<>(activity);
        mCallback = new WeakReference<>(iCheckAssetsCallback);
        mMedia = media;
        mEpisode = episode;
        checkVideo();
        // The flag is set after checkVideo, so it is true even when checkVideo finishes
        // synchronously with a free-video or not-logged-in result.
        hasCheckPayable = true;
    }

    @Override
    public void checkVideo() {
        // Only an episode flagged payable goes through billing; a null episode counts as free.
        // Expects mCallback to have been set by checkTheVideoIsPayable first.
        if (null != mEpisode && mEpisode.payable == true) {
            checkBossHasPurchase();
        } else {
            if (mCallback.get() != null) {
                mCallback.get().onFreeVideoCallback();
            }
        }
    }

    /**
     * Error codes reported here: 3 means no system account, 1 means billing login failed.
     * MyUserAssetsResponse adds 4 (nothing usable bought) and 2 (asset query failed).
     */
    private void checkBossHasPurchase() {
        if (mActivity.get() == null) return;
        Account account = UserManager.getInstance().getAccount(mActivity.get());
        if (account == null) {
            if (mCallback.get() != null) {
                mCallback.get().onError(3, "not login");
            }
            return;
        }
        checkBossLogin(mActivity.get(), new IBossLoginCallback() {
            @Override
            public void onSuccess() {
                //去检查各个资产
                MiVideoBossApi.getInstance(FrameworkApplication.getAppContext()).getAssets(new MyUserAssetsResponse(mMedia));
            }

            @Override
            public void onError(int i) {
                LogUtils.d(TAG, "checkBossHasPurchase.onError: i = " + i);
                if (mCallback.get() != null) {
                    mCallback.get().onError(1, "boss login failed errorcode = " + i);
                }
            }
        });
    }

    public void vipCenterBuy(Context context) {
        // The context must be an Activity because of the cast below; the handler bound to its main
        // looper is kept in the inherited mHandler.
        mHandler = new Handler(context.getMainLooper());
        PurchaseVipActivity.startActivityForResult((Activity) context);
    }

    public void checkOrderStatus(Intent intent, IBuyVipCallback iBuyVipCallback) {
        if (intent == null) return;
        String sender = intent.getStringExtra("sender");
        String orderId = intent.getStringExtra("orderid");
        String privateKey = intent.getStringExtra("private_key");
        // A missing try_time extra counts as one attempt; the overload receiving these values is
        // inherited.
        int tryTime = intent.getIntExtra("try_time", 1);
        checkOrderStatus(sender, orderId, privateKey, tryTime, iBuyVipCallback);
    }

    /**
     * 发起扣款操作
     * 同时回调里面会去获取到access_token
     * @param activity      调用扣款操作(后续页面跳转使用)
     * @param map           用于构建订单的参数
     * @param strategies    商品策略
     * @param cilentId      clientid
     * @param redirectUrl   redirectUrl
     */
    public void signAndPay(Activity activity, HashMap<String, String> map, ProductStrategies strategies, long cilentId, String redirectUrl, MiVideoBossPaymentCallback miVideoBossPaymentCallback) {
        // The order id is the device uid followed by the current millisecond clock digits, so
        // repeated purchases on one device get distinct ids.
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        String orderId = DeviceUtils.getUid(activity) + System.currentTimeMillis() ;
        // The steps run strictly in order: access token, then open id, then the store id built
        // from map, strategies and open id, then the SDK payment. An empty open id shows a toast
        // and stops before any payment.
        doQueryAccessToken(weakReference.get(), cilentId, redirectUrl, (String accessToken) -> {
            doQueryOpenId(cilentId, accessToken, openId -> {
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.getInstance().showToast(activity.getString(R.string.toast_user_info_error));
                    return;
                }
                String storeId = BssUtils.buildStringForOrder(map, strategies, openId);
                // The activity may have finished during the two network queries, in which case no
                // payment is started.
                if(weakReference.get() == null) return;
                MiVideoBossApi.getInstance().signAndPay(weakReference.get(), "midavia", orderId, storeId, "YOUR_PRIVATE_KEY", miVideoBossPaymentCallback);
            });
        });
    }


    /**
     * 在活动列表里面选取一个可用的活动
     * @param userAssets 用户的资产
     * @param payLoad 一个视频相关的信息
     */
    @Override
    public UserAsset getUsefullAsset(List<UserAsset> userAssets, MediaData.PayLoad payLoad) {
        //明码标价的情况
        if (TextUtils.equals(payLoad.purchase_type, "2")) {
            return getSingleAsset(userAssets, payLoad);
        }
        //包月的情况
        if (TextUtils.equals(payLoad.purchase_type, "1")) {
            return getVipAsset(userAssets);
        }
        // Any other purchase_type, including null, yields no asset.
        return null;
    }

    @Nullable
    private UserAsset getSingleAsset(List<UserAsset> assetsList, MediaData.PayLoad payLoad) {
        String pcode = payLoad.pcode;
        if (TextUtils.isEmpty(pcode)) {
            return null;
        }
        for (UserAsset userAsset : assetsList) {
            if (TextUtils.equals(String.valueOf(userAsset.getAssetId()), pcode) && !isTimeExpired(userAsset)) {
                return userAsset;
            }
        }
        return null;
    }

    /**
     * Last result of getVipAsset. getVipAssetsOnly replays it instead of querying again once
     * hasCheckedBoss is set.
     */
    private UserAsset mVipAsset;

    @Nullable
    public UserAsset getVipAsset(List<UserAsset> userAssets) {
        // Cleared first, so a list without a valid VIP asset also clears the cached value read by
        // getVipAssetsOnly.
        mVipAsset = null;
        //遍历资产列表，只要有一个有效的包月资产就可以了
        for (UserAsset userAsset : userAssets) {
            if (hasGetTheAsset(userAsset.getPurchaseType(), userAsset)) {
                mVipAsset = userAsset;
                return mVipAsset;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise it returns the unexpired
     * purchase-type "2" assets in input order, which may be an empty list.
     */
    public List<UserAsset> getAllUsefullSingleVideoAssets(List<UserAsset> userAssets) {
        List<UserAsset> usableAssets = null;
        if (userAssets != null && userAssets.size() > 0) {
            usableAssets = new ArrayList<>();
            for (UserAsset userAsset : userAssets) {
                if (TextUtils.equals(userAsset.getPurchaseType(), "2") && !isTimeExpired(userAsset))
                    usableAssets.add(userAsset);
            }
        }
        return usableAssets;
    }

    /**
     * The type is passed separately, but the shown caller passes the asset's own purchase type;
     * true only for type "1" that isExpired reports as still valid.
     */
    private boolean hasGetTheAsset(String type, UserAsset userAsset) {
        //checktype：1,表示包月/年的VIP用户,包月VIP
        if (type != null && TextUtils.equals("1", type) && !isTimeExpired(userAsset)) {
            return true;
        }
        return false;
    }


    public void purchaseProduct(Activity activity, MediaData.Media media, MediaData.Episode episode, AccountManagerCallback<Bundle> callback, IBssLoginListener bssLoginListener) {
        // The caller's callback runs first. A null result bundle then aborts; otherwise checkVideo
        // repeats the payability check with the stored media and episode rather than opening the
        // purchase dialog. getResult can throw when login is cancelled or fails, and that is
        // caught here.
        AccountManagerCallback<Bundle> loginListener = future -> {
            try {
                if (callback != null) {
                    callback.run(future);
                }
                Bundle bundle = future.getResult();
                if (bundle == null) {
                    return;
                }
                //需要在这里继续发起请求去
                checkVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // Replaces the inherited handler with one on this activity's main looper.
        mHandler = new Handler(activity.getMainLooper());
        // The account lookup prefers the activity stored by the last payability check and falls
        // back to the passed one. Login and the dialog always use the passed activity, and nothing
        // happens if both are null.
        if (mActivity != null && mActivity.get() != null) {
            Account account = UserManager.getInstance().getAccount(mActivity.get());
            if (account == null) {
                UserManager.getInstance().requestSystemLogin(activity, loginListener);
            } else {
                purchaseProductNow(activity, media, episode, bssLoginListener);
            }
        } else if (activity != null) {
            Account account = UserManager.getInstance().getAccount(activity);
            if (account == null) {
                UserManager.getInstance().requestSystemLogin(activity, loginListener);
            } else {
                purchaseProductNow(activity, media, episode, bssLoginListener);
            }
        }
    }

    /**
     * Builds one PurchaseInfo per payload. Missing payloads or a null episode show a toast
     * instead. The activity must be a FragmentActivity, and each clientid must parse as a long, or
     * Long.valueOf throws.
     */
    public void purchaseProductNow(Activity activity, MediaData.Media media, MediaData.Episode episode, IBssLoginListener bssLoginListener) {
        ArrayList<PurchaseInfo> purchasesList = new ArrayList<>();
        ArrayList<MediaData.PayLoad> payLoads = media.payloads;
        if (payLoads == null || payLoads.size() == 0 || episode == null) {
            ToastUtils.getInstance().showToast(R.string.products_info_error);
            return;
        }
        for (int i = 0; i < payLoads.size(); i++) {
            MediaData.PayLoad payLoad = payLoads.get(i);
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            HashMap<String, String> cp_accToken = new HashMap<>();
            // Each entry carries a single-pair map from its content provider to that payload's
            // access token.
            cp_accToken.put(payLoad.cp, payLoad.access_token);      //这里还须改进
            purchaseInfo.setClientId(Long.valueOf(payLoad.clientid))
                    .setRedircturl(payLoad.redirecturl)
                    .setPcode(payLoad.pcode)
                    .setVideoId(episode.id)
                    .setVideoName(episode.name)
                    .setCp_accesstoken(cp_accToken)
                    .setMediaId(media.id)
                    .setMediaName(media.title);
            purchasesList.add(purchaseInfo);
        }
        callDialogFragment((FragmentActivity) activity, purchasesList, bssLoginListener);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity saved its state,
     * where commit would throw. An empty list shows nothing.
     */
    private void callDialogFragment(FragmentActivity activity, ArrayList<PurchaseInfo> purchasesList, IBssLoginListener bssLoginListener) {
        if (purchasesList.size() > 0) {
            PurchaseDialogFragment purchaseDialogFragment = PurchaseDialogFragment.newInstance(purchasesList);
            purchaseDialogFragment.setBssLoginListener(bssLoginListener);
            activity.getSupportFragmentManager().beginTransaction().add(purchaseDialogFragment, "purchase_list_view").commitAllowingStateLoss();
        }
    }

    public void doQueryPcode(IQueryPcodeCallback iQueryPcodeCallback) {
        // Sends the request asynchronously with enqueue. On success the callback gets the body,
        // which may be null; on failure it gets null. A null callback is ignored.
        String url = NetConfig.getServerUrl() + "meta/pcode";
        Call<PcodeEntity> call = CoreApi.get().getPcodeInfo(url);
        call.enqueue(new HttpCallback<PcodeEntity>() {
            @Override
            protected void onSuccess(Call<PcodeEntity> call, Response<PcodeEntity> response) {
                if (response != null && iQueryPcodeCallback != null) {
                    iQueryPcodeCallback.onQueryPcodeCallback(response.body());
                }
            }
            @Override
            protected void onFail(Call<PcodeEntity> call, HttpException error) {
                LogUtils.d(TAG, "doQueryPcode.onFail: error = " + error);
                if (iQueryPcodeCallback != null) {
                    iQueryPcodeCallback.onQueryPcodeCallback(null);
                }
            }
        });
    }

    @Override
    public void doQueryTokenAndOpenId(final Activity activity) {
        // Runs only on MIUI builds and only for a logged-in user; the activity reference is also
        // kept in the inherited mMainActivity.
        if (!AppMagicConfig.isForMiUi) {
            return;
        }
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        mMainActivity = activityRef;
        if (activityRef.get() == null || !isLogin(activityRef.get())) {
            return;
        }
        //先查询去获取 pcode
        doQueryPcode(new IQueryPcodeCallback() {
            @Override
            public void onQueryPcodeCallback(PcodeEntity pcodeEntity) {
                if (pcodeEntity == null || pcodeEntity.data == null || pcodeEntity.data.size() == 0)
                    return;
                Activity main = activityRef.get();
                ArrayList<PcodeEntity.PcodeItem> data = pcodeEntity.data;
                // For each item, stores its client id in shared preferences under its cp name. A
                // cp containing a fixed substring is also stored under that substring as key. A
                // token query then starts while the activity is alive. Once the activity is gone
                // the loop stops, so later items are not saved either.
                for (PcodeEntity.PcodeItem item : data) {
                    String cp = item.cp;
                    long clientid = item.clientid;
                    String redirecturl = item.redirecturl;
                    SharePreferenceManager.saveReflect(activityRef.get(), cp, clientid);
                    if (!TextUtils.isEmpty(cp) && cp.contains("iqiyi")) {
                        SharePreferenceManager.saveReflect(activityRef.get(), "iqiyi", clientid);
                    }
                    if (main != null && !main.isFinishing()) {
                        doQueryAccessToken(main, clientid, redirecturl, new IQueryAccessTokenCallback() {
                            @Override
                            public void onQueryAccessTokenCallback(String accessToken) {
                                //暂时用不上
                                doQueryOpenId(clientid, accessToken, null);
                            }
                        });
                    } else {
                        break;
                    }
                }
            }
        });
    }

    /**
     * 检查是否已登录boss，未登录则发起登录
     */
    public void checkBossLogin(Context context, IBossLoginCallback callback) {
        // An existing SDK user calls onSuccess synchronously on this thread; otherwise the SDK
        // login flow runs and reports asynchronously.
        if (MiVideoBossApi.getInstance(context).getUser() != null) {
            callback.onSuccess();
        } else {
            if (context == null) return;
            MiVideoBossApi.getInstance(context).login(new UserLoginCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(int i) {
                    LogUtils.d(TAG, "checkBossLogin.onError: i = " + i);
                    callback.onError(i);
                }
            });
        }
    }

    /**
     * 检查用户是否为boss Vip，失败会做相应处理
     */
    public synchronized void getVipAssetsOnly(Context context, IVipUserAssetsCallback callback) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if ("V5".equals(MiuiUtils.getMIUIVersion())) {
            callback.onFailed(0, "miui version v5 is not support");
            return;
        }
        if (hasCheckedBoss) {
            callVipCheckCallback(mVipAsset, callback);
            return;
        }
        checkBossLogin(appContext, new IBossLoginCallback() {
            @Override
            public void onSuccess() {
                MiVideoBossApi.getInstance(appContext).getAssets(new UserAssetsResponse() {
                    @Override
                    public void onSuccess(List<UserAsset> list) {
                        // Set on both success and asset errors, so either answer is cached. A
                        // failed billing login leaves the flag unset, and the next call tries
                        // again.
                        hasCheckedBoss = true;
                        UserAsset vipAsset = getVipAsset(list);
                        // A list without a VIP asset does not set isVipUser back to false here;
                        // checkIsVip does that through the failure callback.
                        if (vipAsset != null) {
                            isVipUser = true;
                        }
                        callVipCheckCallback(vipAsset, callback);
                    }

                    @Override
                    public void onError(int i) {
                        hasCheckedBoss = true;
                        isVipUser = false;
                        LogUtils.d(TAG, "getAssets onError");
                        if (callback != null) {
                            callback.onFailed(i, "get assets failed!");
                        }
                    }
                });
            }

            @Override
            public void onError(int i) {
                if (callback != null) {
                    callback.onFailed(i, "boss login failed!");
                }
            }
        });
    }

    /**
     * Never passes a null asset to onSuccess; a missing asset becomes onFailed with code -1.
     */
    private void callVipCheckCallback(UserAsset asset, IVipUserAssetsCallback callback) {
        if (callback != null) {
            if (asset != null) {
                callback.onSuccess(asset);
            } else {
                callback.onFailed(-1, "vipAssets is null");
            }
        }
    }

    /**
     * Returns null without a system account, otherwise the account name.
     */
    public String getUserId(Context context) {
        String userId = null;
        Account account = UserManager.getInstance().getAccount(context);
        if (account != null) {
            userId = UserManager.getInstance().getAccount(context).name;
        }
        return userId;
    }

    /**
     * Handed to PurchaseDialogFragment, which reports login results through it.
     */
    public interface IBssLoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    /**
     * An inner class so it can read the manager's mCallback and mActivity. The media is captured
     * at construction, so a later checkTheVideoIsPayable call does not change which media a
     * pending reply checks.
     */
    class MyUserAssetsResponse implements UserAssetsResponse {

        private final MediaData.Media mMedia;

        public MyUserAssetsResponse(MediaData.Media media) {
            mMedia = media;
        }

        @Override
        public void onSuccess(List<UserAsset> list) {
            //修改标识符，表示去检测过Boss情况了
            hasCheckedBoss = true;
            if (list == null || list.size() == 0) {
                if (mCallback.get() != null) {
                    mCallback.get().onError(4, "user not buy anything");
                }
                return;
            }
            // Media without payloads ends here without any callback.
            if (mMedia == null || mMedia.payloads == null || mMedia.payloads.size() <= 0) {
                return;
            }
            // Walks payloads in order; cps must be at least as long as payloads because both share
            // the index. The first payload with a usable asset and a live activity starts the
            // token and open-id chain and stops the loop. Example: for payloads [A, B] where only
            // B has an asset, success is reported with B's cp; if neither has one, error 4 is
            // reported at i = 1.
            for (int i = 0; i < mMedia.payloads.size(); i++) {
                MediaData.PayLoad payLoad = mMedia.payloads.get(i);
                String cp = mMedia.cps.get(i).cp;
                UserAsset usableAsset = getUsefullAsset(list, payLoad);
                if (usableAsset != null && mActivity.get() != null) {
                    doQueryAccessToken(mActivity.get(), Long.valueOf(payLoad.clientid), payLoad.redirecturl, (String accessToken) -> {
                        doQueryOpenId(Long.valueOf(payLoad.clientid), accessToken, (String openId) -> {
                            if (mCallback.get() != null) {
                                LogUtils.d(TAG, "ICheckAssetsCallback.onSuccess");
                                mCallback.get().onSuccess(payLoad.cp, openId, accessToken);
                            }
                        });
                    });
                    break;
                } else {
                    // Also reached when an asset exists but the activity is gone, so that case on
                    // the last payload reports error 4 too.
                    if (i == mMedia.payloads.size() - 1) {
                        if (mCallback.get() != null) {
                            mCallback.get().onError(4, "user not buy the video or vip");
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int i) {
            // Marks the check as done even on failure, matching the success path.
            hasCheckedBoss = true;
            if (mCallback.get() != null) {
                mCallback.get().onError(2, "get boss assets failed,errorcode = " + i);
            }
        }
    }


}
