/*
 * Keeps the VIP session state for the signed-in account: a token and pcode entry from the meta
 * request, and the asset entity fetched with them. getMeta fills mToken and mPcodeEntity.
 * getAssets reuses the in-memory assets while a per-account validity window stored through SPUtil
 * still holds; otherwise it requests them, fetching meta first when the token or pcode is missing.
 * An account-change listener clears cookies and all state through resetData and, for a non-null
 * account, fetches meta again with the OTT sync forced. regainTokenAndOpenId uses the pcode's
 * client id and redirect URL to drive the inherited OAuth token and open-id lookups.
 */
package com.pritenor.video.framework.boss;

import android.accounts.Account;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.bossinterface.OAuthInterface;
import com.pritenor.video.framework.boss.bossinterface.PcodeResponseInterface;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.boss.entity.VipMetaEntity;
import com.pritenor.video.framework.boss.entity.VipSyncOttEntity;
import com.pritenor.video.framework.boss.utils.SPUtil;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提供用户相关业务功能
 */
public class AccountBoss extends BaseBoss {
    private static final String TAG_ACCOUNT = "AccountBoss";
    /**
     * boss登录失败
     */
    public static final int BOSS_LOGIN_FAILED = 1;
    /**
     * boss校验失败
     */
    public static final int BOSS_CHECK_FAILED = 2;
    /**
     * 帐号未登录
     */
    public static final int ACCOUNT_NOT_LOGIN = 3;
    /**
     * boss查询未开通会员
     */
    public static final int NOT_HAVE_THE_ASSET = 4;

    /**
     * 是否为VIP用户
     */
    protected boolean isVipUser = false;
    /**
     * Starts true and becomes false only after a syncOtt response with a non-null body; resetData
     * leaves it unchanged.
     */
    protected boolean needSyncOtt = true;
    /**
     * token
     */
    protected String mToken;
    /**
     * 获取pcode 需要信息
     */
    protected VipMetaEntity.DataBean.PcodesBean mPcodeEntity;
    /**
     * 会员信息实体
     */
    protected VipAssetsEntity mAssetsEntity;
    /**
     * 是否强制刷新资产接口
     */
    protected boolean isForceSyncAssert = false;


    /**
     * Requests meta asynchronously. A failed request only logs, so neither callback is called on
     * that path.
     */
    public void getMeta(final AssetsRequestCallback assetsResponseCallback,
                        final PcodeResponseInterface pcodeResponseInterface, final boolean isForceSyncOtt) {
        CommonApi.get().getVipMeta().enqueue(new HttpCallback<VipMetaEntity>() {
            @Override
            protected void onSuccess(Call<VipMetaEntity> call, Response<VipMetaEntity> response) {
                Log.d("XXXXXX", "get meta success");
                Log.d(TAG_ACCOUNT, "get meta success");
                if (response == null) {
                    Log.d("XXXXXX", "get meta success but response null");
                    Log.d(TAG_ACCOUNT, "get meta response = null");
                    return;
                }
                VipMetaEntity entity = response.body();
                // A missing or empty pcode list clears both token and pcode and returns before any
                // callback, so a caller waiting on pcodeResponseInterface gets no answer.
                if (entity == null || entity.getData() == null || entity.getData().getPcodes() == null || entity.getData().getPcodes().size() <= 0) {
                    Log.d("XXXXXX", "get meta success but entity null");
                    Log.d(TAG_ACCOUNT, "meta entity = null");
                    mToken = null;
                    mPcodeEntity = null;
                    return;
                }
                // The token is stored before the pcode is read, so a token can be held while
                // mPcodeEntity is null.
                mToken = entity.getData().getToken();
                try {
                    // The list is non-empty here; if reading it throws, the error is reported and
                    // mPcodeEntity keeps whatever value it held before this response.
                    mPcodeEntity = entity.getData().getPcodes().get(0);
                } catch (Exception e) {
                    FReport.reportPcodeError(response.raw() != null ? response.raw().toString() : "", e.getMessage());
                }
                // With either value missing, neither the OTT sync nor the assets callback runs;
                // the pcode callback below can still fire if an older pcode is held.
                if (TextUtils.isEmpty(mToken) || mPcodeEntity == null) {
                    Log.d("XXXXXX", "get meta success but token || pcode null");
                    LogUtils.d(TAG_ACCOUNT, "meta data = null");
                } else {
                    // The sync runs only when the caller forces it and the Xiaomi account is
                    // logged in; its success then fetches assets with force, bypassing the cache
                    // window.
                    if (isForceSyncOtt && UserManager.getInstance().isLoginXiaomiAccount()) {
                        syncOtt(mToken, mPcodeEntity.getPcode(), new ISyncOttCInterface() {
                            @Override
                            public void onSuccess() {
                                // 登录XIAOMI的时候才能获取到权益信息
                                if (UserManager.getInstance().isLoginXiaomiAccount()) {
                                    // Login is checked again when the sync answers, since it may
                                    // have changed while the request was in flight.
                                    getAssets(assetsResponseCallback, true);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } else {
                        // Without a forced sync no asset request is made; the callback gets the
                        // in-memory entity, which stays null until getAssets has stored one.
                        if (assetsResponseCallback != null) {
                            assetsResponseCallback.onSuccess(mAssetsEntity);
                        }
                    }
                }

                // This runs as soon as the sync has been started, so the pcode callback fires
                // before the OTT sync and asset fetch complete.
                if (pcodeResponseInterface != null && mPcodeEntity != null) {
                    pcodeResponseInterface.onSuccess(mPcodeEntity);
                }
            }

            @Override
            protected void onFail(Call<VipMetaEntity> call, HttpException e) {
                Log.d(TAG_ACCOUNT, "get token fail");
            }
        });
    }

    /**
     * An empty token returns without calling the callback. On any successful HTTP answer the
     * callback's onSuccess runs, even when the body is null; only a non-null body clears
     * needSyncOtt.
     */
    protected void syncOtt(String token, String pcode, final ISyncOttCInterface callback) {
        if (TextUtils.isEmpty(token)) {
            LogUtils.d(TAG_ACCOUNT, "syncOtt,but token is empty!");
            return;
        }
        CommonApi.get().syncOtt(token, pcode).enqueue(new HttpCallback<VipSyncOttEntity>() {
            @Override
            protected void onSuccess(Call<VipSyncOttEntity> call, Response<VipSyncOttEntity> response) {
                if (response != null && response.body() != null) {
                    needSyncOtt = false;
                }
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onFail(Call<VipSyncOttEntity> call, HttpException e) {

            }
        });
    }

    interface ISyncOttCInterface {
        void onSuccess();

        void onFailed();
    }

    /**
     * A held pcode is returned synchronously. Otherwise meta is fetched without an assets callback
     * and without OTT sync, and the listener gets the field mPcodeEntity once meta reports one; if
     * meta yields no pcode, the listener is never called.
     */
    protected void getPcode(final PcodeResponseInterface pcodeResponseInterface) {
        if (mPcodeEntity != null) {
            if (pcodeResponseInterface != null) {
                pcodeResponseInterface.onSuccess(mPcodeEntity);
            }

            return;
        }

        getMeta(null, new PcodeResponseInterface() {
            @Override
            public void onSuccess(VipMetaEntity.DataBean.PcodesBean response) {
                if (pcodeResponseInterface != null) {
                    pcodeResponseInterface.onSuccess(mPcodeEntity);
                }
            }

            @Override
            public void onError(int error) {

            }
        }, false);
    }

    /**
     * On every account change all WebView cookies are removed and resetData clears tokens, pcode,
     * assets and stored values. Only a non-null account triggers a meta refresh with OTT sync
     * forced, which in turn force-fetches assets.
     */
    protected void addMiAccountUpdateListener() {
        UserManager.AccountUpdateListener accountUpdateListener = new UserManager.AccountUpdateListener() {

            @Override
            public void changeListener(Account account) {
                // removeAllCookies exists from API 21; older releases only offer the synchronous
                // removeAllCookie.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieManager.getInstance().removeAllCookie();
                }

                if (account != null) {
                    resetData();
                    // 更新token
                    getMeta(null, null, true);
                } else {
                    resetData();
                }
            }
        };
        UserManager.getInstance().registAccountUpdateListener(accountUpdateListener);
    }

    /**
     * 获取会员资产
     *
     * @param assetsResponseCallback 请求资产数据的回调
     * @param forceGetAssets         是否强制请求接口
     */
    public void getAssets(final AssetsRequestCallback assetsResponseCallback, boolean forceGetAssets) {
        // Forcing skips the cache check and goes straight to the network path.
        if (forceGetAssets) {
            //强制刷新资产
            LogUtils.d("XXXXXX", "get assets force");
            getAssets(assetsResponseCallback);
        } else {
            if (mAssetsEntity == null) {
                //首次
                getAssets(assetsResponseCallback);
                // No in-memory entity means nothing has been fetched in this session, so stored
                // times are not consulted.
                return;
            }
            // Both keys are suffixed with the account name, so each account keeps its own window.
            // They must match the keys written by the private getAssets.
            String account = UserManager.getInstance().getAccountName(FrameworkApplication.getAppContext());
            long validTime = SPUtil.getLong("VIP_ASSETS_VALID_TIME" + account);//资产有效期长度
            long getTime = SPUtil.getLong("VIP_ASSETS_GET_TIME" + account); //获取资产时间
            // A value of zero or below in either key, such as after resetData clears all stored
            // values, forces a refresh.
            if (validTime > 0 && getTime > 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                // Times are in seconds. Example: validTime 86400, getTime 1000. At now 90000,
                // elapsed 89000 exceeds 86400 and the assets are refetched; at now 50000, elapsed
                // 49000 keeps the cache.
                if (currentTime - getTime > validTime) {
                    //资产过期，需要请求服务刷新状态
                    LogUtils.d("XXXXXX", "get assets again because assets date");
                    getAssets(assetsResponseCallback);
                } else {
                    //没有过期
                    LogUtils.d("XXXXXX", "use cache assets");
                    // The cached path can mark the user as VIP when the due time is positive, but
                    // never clears the flag here.
                    if (mAssetsEntity != null && mAssetsEntity.getData() != null && mAssetsEntity.getData().getDuetime() > 0) {
                        setVipUser(true);
                    }
                    if (assetsResponseCallback != null) {
                        assetsResponseCallback.onSuccess(mAssetsEntity);
                    }
                }
            } else {
                getAssets(assetsResponseCallback);
            }
        }
    }

    /**
     * 获取会员资产
     */
    private void getAssets(final AssetsRequestCallback assetsResponseCallback) {
        // Without a token or pcode this refreshes meta first and requests assets once both are
        // held.
        if (TextUtils.isEmpty(mToken) || mPcodeEntity == null) {
            // Meta is fetched with no assets callback and no forced sync, so the asset request
            // resumes only through the pcode callback. If meta fails or lacks a pcode,
            // assetsResponseCallback never fires.
            getMeta(null, new PcodeResponseInterface() {
                @Override
                public void onSuccess(VipMetaEntity.DataBean.PcodesBean response) {
                    // getMeta calls the pcode callback whenever a pcode is held, even with an
                    // empty token. Without this check the recursion would go straight back to
                    // meta.
                    if (!TextUtils.isEmpty(mToken) && mPcodeEntity != null) {
                        getAssets(assetsResponseCallback);
                    }
                }

                @Override
                public void onError(int error) {

                }
            }, false);
        } else {
            CommonApi.get().getVipAssets(mToken, mPcodeEntity.getPcode()).enqueue(new HttpCallback<VipAssetsEntity>() {
                @Override
                protected void onSuccess(Call<VipAssetsEntity> call, Response<VipAssetsEntity> response) {
                    Log.d("XXXXXX", "get assets success");
                    Log.d(TAG_ACCOUNT, "get assets success");
                    // A missing body clears the cached entity and gives the caller no callback.
                    if (response == null || response.body() == null) {
                        Log.d("XXXXXX", "get assets success but body = null");
                        Log.d(TAG_ACCOUNT, "get assets success but body = null");
                        mAssetsEntity = null;
                    } else {
                        mAssetsEntity = response.body();
                        // Result 2002 drops this response and the token, then fetches meta again
                        // and repeats the asset request.
                        if (mAssetsEntity.getResult() == 2002) {
                            Log.d("XXXXXX", "get assets token overdue， get token again");
                            Log.d(TAG_ACCOUNT, "get assets token overdue， get token again");
                            // 需要重新获取token接口
                            mToken = null;
                            mAssetsEntity = null;
                            // With mToken now null, this call takes the meta branch above before
                            // asking for assets again.
                            getAssets(assetsResponseCallback);
                        } else if (mAssetsEntity.getData() == null) {
                            Log.d("XXXXXX", "get assets success but data = null");
                            Log.d(TAG_ACCOUNT, "get assets success but data = null");
                            // Clearing the entity makes the next public getAssets call go to the
                            // network.
                            mAssetsEntity = null;
                        } else {
                            // The server's expires value is stored as the window length that the
                            // public getAssets compares against elapsed seconds.
                            long expiresTime = response.body().getData().getExpires();
                            if (mAssetsEntity.getData().getDuetime() > 0) {
                                setVipUser(true);
                            }

                            String account = UserManager.getInstance().getAccountName(mContext.get());
                            SPUtil.putLong("VIP_ASSETS_VALID_TIME" + account, expiresTime);
                            // Stored in seconds so it can be subtracted directly from the current
                            // time in the cache check.
                            SPUtil.putLong("VIP_ASSETS_GET_TIME" + account, System.currentTimeMillis() / 1000);
                            if (assetsResponseCallback != null) {
                                assetsResponseCallback.onSuccess(mAssetsEntity);
                            }
                        }
                    }

                }

                @Override
                protected void onFail(Call<VipAssetsEntity> call, HttpException e) {
                    Log.d(TAG_ACCOUNT, "get assets onfail");
                }
            });
        }
    }
    /**
     * super.resetData runs first and may call regainTokenAndOpenId, which still sees the old
     * mPcodeEntity and answers from it synchronously. This class's fields are cleared only
     * afterwards.
     */
    @Override
    protected void resetData() {
        super.resetData();
        mToken = null;
        mPcodeEntity = null;
        mAssetsEntity = null;
        setVipUser(false);
    }

    /**
     * The activity is remembered weakly so the inherited resetData can run this again. With no
     * account nothing else happens. With an account, the pcode's client id and redirect URL start
     * the OAuth token lookup, and a token result is then used to fetch the open id.
     */
    @Override
    public void regainTokenAndOpenId(Activity activity) {
        mMainActivity = new WeakReference<Activity>(activity);
        // 还没有登陆帐号，不做任何处理
        if (!accountIsLogin()) {
            return;
        }
        if (mMainActivity.get() != null) {
            getPcode(new PcodeResponseInterface() {

                @Override
                public void onSuccess(VipMetaEntity.DataBean.PcodesBean response) {
                    if (response == null) {
                        Log.d(TAG_ACCOUNT, "pcode data = null");
                        return;
                    }

                    String cp = response.getCp();
                    final long clientid = response.getClientid();
                    String redirecturl = response.getRedirecturl();

                    // The client id is stored under the cp value, which is the key that
                    // getOpenId(String) and getAccessToken(String) read back; cps containing
                    // "iqiyi" are also stored under that fixed key.
                    SPUtil.putLong(cp, clientid);
                    if (!TextUtils.isEmpty(cp) && cp.contains("iqiyi")) {
                        SPUtil.putLong("iqiyi", clientid);
                    }
                    // If the activity has been collected by now, doQueryOAuthToken can still
                    // answer from its token cache but otherwise returns without a callback.
                    doQueryOAuthToken(mMainActivity.get(), clientid, redirecturl, new OAuthInterface() {

                        @Override
                        public void onOAuthCallBack(int type, String content) {
                            switch (type) {
                                // Type 1 is the access-token result. The token is passed as the
                                // open-id ticket with no listener, so the open id lands only in
                                // the shared caches.
                                case 1:// 取token
                                    doQueryOpenId(clientid, content, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onError(int error) {

                }
            });
        }
    }

    /**
     * Login is judged solely by whether UserManager returns an account.
     */
    protected boolean accountIsLogin() {
        // false 未登录, true 已登录
        return UserManager.getInstance().getAccount(FrameworkApplication.getAppContext()) != null;
    }

    protected String getUserId() {
        String userId = null;
        // 获取账号
        if (UserManager.getInstance().getAccount(FrameworkApplication.getAppContext()) != null) {
            userId = UserManager.getInstance().getAccount(FrameworkApplication.getAppContext()).name;
        }
        return userId;
    }

    public VipAssetsEntity getAssetsEntity() {
        return mAssetsEntity;
    }

    public String getToken() {
        return mToken;
    }

    public String getPcode() {
        // Returns an empty string, not null, when no pcode is held.
        return mPcodeEntity != null ? mPcodeEntity.getPcode() : "";
    }

    public boolean isVipUser() {
        return isVipUser;
    }

    public void setVipUser(boolean vipUser) {
        isVipUser = vipUser;
    }

    public boolean isNeedSyncOtt() {
        return needSyncOtt;
    }

    public void setForceSyncAssert(boolean forceSyncAssert) {
        isForceSyncAssert = forceSyncAssert;
    }

}
