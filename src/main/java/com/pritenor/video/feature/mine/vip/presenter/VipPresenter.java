/*
 * Connects VIP screen requests to the boss manager, the user manager and the core API, and turns
 * their asynchronous callbacks into calls on one UI listener. Each request method starts the work
 * and returns at once. Results arrive later, either through this class's own callback
 * implementations or through anonymous callbacks, and each is forwarded only if a listener is set.
 * The listener field is the only shared state, so setOnVipUIRefreshListener has to run before any
 * request whose result should reach the UI. Errors from the asset and feed requests are logged or
 * ignored and are not forwarded.
 */
package com.pritenor.video.feature.mine.vip.presenter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.feature.mine.vip.listener.OnVipUIRefreshListener;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.bossinterface.IGetProductInterface;
import com.pritenor.video.framework.boss.bossinterface.OnAutoSigningListener;
import com.pritenor.video.framework.boss.bossinterface.OnBossCallback;
import com.pritenor.video.framework.boss.bossinterface.OnCreateOrderListener;
import com.pritenor.video.framework.boss.bossinterface.OnOrderStatusListener;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningEntity;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class VipPresenter implements OnBossCallback,
        OnCreateOrderListener,
        UserManager.OnGetUserInfoCallback,
        OnAutoSigningListener,
        OnOrderStatusListener {

    private static final String TAG = "VipPresenter";

    /**
     * Each result callback checks this for null, so results that arrive before it is set, or after
     * it is set to null, are dropped.
     */
    private OnVipUIRefreshListener mUIRefreshListener;

    public VipPresenter() {
    }

    public void setOnVipUIRefreshListener(OnVipUIRefreshListener uiRefreshListener) {
        mUIRefreshListener = uiRefreshListener;
    }

    /**
     * 获取Vip中心 产品列表
     */
    public void getVipProduct(IGetProductInterface provider) {
        // Passes itself as the callback, so the product list comes back through onGetProducts.
        NewBossManager.getInstance().getProducts(this, provider);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // The answer comes back through onSuccess or onFail below.
        UserManager.getInstance().getUserInfo(this);
    }

    /**
     * 获取VIP 到期时间
     */
    public void getVipTime() {
        // Failures are ignored, so the UI receives no expiry time when the assets request fails.
        NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
            @Override
            public void onSuccess(VipAssetsEntity data) {
                updateVipTime(data);
            }

            @Override
            public void onError(int code) {
            }
        }, true);
    }

    /**
     * 更新 VIP资产 后获取VIP信息回调接口
     */
    public void updateVipAssets() {
        NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
            @Override
            public void onSuccess(VipAssetsEntity data) {

                Log.d("XXXXXX", "updateVipAssets");
                // The time reaches the UI before onObserveCallback, so whatever that callback
                // notifies already sees the updated value.
                updateVipTime(data);

                if (mUIRefreshListener != null) {
                    mUIRefreshListener.onObserveCallback();
                }
            }

            @Override
            public void onError(int code) {

            }
        }, true);
    }

    @SuppressLint("SimpleDateFormat")
    private void updateVipTime(VipAssetsEntity data) {

        // Missing assets data ends the method here without notifying the UI.
        if (data == null || data.getData() == null) {
            Log.d(TAG, "getVipTime but vip data = null");
            return;
        }

        long duetime = data.getData().getDuetime();
        // An expiry of zero or below leaves this empty, and the UI then receives an empty string
        // instead of a date.
        String vipTime = "";

        if (duetime > 0) {
            // Formats with the device's default locale and time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The expiry is in seconds and Date takes milliseconds, so 1,500 becomes 1,500,000.
            Date curDate = new Date(duetime * 1000);
            vipTime = df.format(curDate);
        }

        Log.d("XXXXXX", vipTime);

        if (mUIRefreshListener != null) {
            mUIRefreshListener.onGetVipTime(vipTime);
        }
    }

    /**
     * 获取支付订单信息
     */
    public void createOrder(String productId) {
        Log.d("XXXXXX", "get order info");
        // The result comes back through onCreateOrderSuccess or onCreateOrderFail.
        NewBossManager.getInstance().createOrder(productId, this);
    }

    /**
     * 自动订购签约
     */
    public void autoSigning(String productId) {
        // The result comes back through onAutoSigningSuccess or onAutoSigningFail.
        NewBossManager.getInstance().autoSigning(productId, this);
    }

    /**
     * 获取vip首页feed
     */
    public void getVipHomeFeed() {
        CoreApi.get().getVipHomeFeed().
                enqueue(new HttpCallback<ChannelEntity>() {

                    @Override
                    protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                        Log.d(TAG, "get home feed success");

                        if (response != null
                                && response.body() != null
                                && response.body().getList() != null
                                && response.body().getList().size() > 0) {


                        } else {
                            Log.d(TAG, "feed data = null");
                        }

                        // The body is forwarded even when the check above found it null or empty,
                        // so the UI receives both cases.
                        if (mUIRefreshListener != null) {
                            mUIRefreshListener.onGetVipHomeFeed(response.body());
                        }
                    }

                    @Override
                    protected void onFail(Call<ChannelEntity> call, HttpException e) {
                        // Failures are only logged and the UI is not told.
                        Log.d(TAG, "get home feed error");
                    }
                });
    }

    /**
     * 获取签约状态
     */
    public void getSignStatus(String signId) {
        // The result comes back through onStatus.
        NewBossManager.getInstance().getSignStatus(this, signId);
    }

    /**
     * 获取订单状态
     */
    public void getOrderStatus(String orderId) {
        NewBossManager.getInstance().getOrderStatus(this, orderId);
    }

    @Override
    public void onGetProducts(VipProductsEntity entity) {
        if (mUIRefreshListener != null) {
            mUIRefreshListener.onVipProductsRefresh(entity);
        }
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        if (mUIRefreshListener != null) {
            mUIRefreshListener.onVipAccountGetUserInfo(userInfo);
        }
    }

    /**
     * A blank UserInfo is passed on failure, so the UI always receives a non-null object.
     */
    @Override
    public void onFail() {
        if (mUIRefreshListener != null) {
            mUIRefreshListener.onVipAccountGetUserInfo(new UserInfo());
        }
    }

    @Override
    public void onCreateOrderSuccess(VipOrderEntity orderEntity) {
        Log.d("XXXXXX", "get order info success");

        if (mUIRefreshListener != null) {
            // Success passes a null exception, and the failure path below passes null data.
            mUIRefreshListener.onCreateOrder(true, orderEntity, null);
        }
    }

    @Override
    public void onCreateOrderFail(HttpException e) {
        Log.d("XXXXXX", "get order info fail");

        if (mUIRefreshListener != null) {
            mUIRefreshListener.onCreateOrder(false, null, e);
        }
    }

    @Override
    public void onAutoSigningSuccess(VipAutoSigningEntity data) {
        Log.d("XXXXXX", "get sign info success");

        if (mUIRefreshListener != null) {
            mUIRefreshListener.onAutoSign(true, data, null);
        }
    }

    @Override
    public void onAutoSigningFail(HttpException e) {
        Log.d("XXXXXX", "get sign info fail");

        if (mUIRefreshListener != null) {
            mUIRefreshListener.onAutoSign(false, null, e);
        }
    }


    @Override
    public void onStatus(int type, boolean status) {

        // Type 1 reports that an order finished and type 2 that auto-signing finished; any other
        // type is ignored, and the status is passed on unchanged.
        if (type == 1) {
            if (status) {
                if (mUIRefreshListener != null) {
                    mUIRefreshListener.onOrderFinish(true);
                }
            } else {
                if (mUIRefreshListener != null) {
                    mUIRefreshListener.onOrderFinish(false);
                }
            }
        } else if (type == 2) {
            if (status) {
                if (mUIRefreshListener != null) {
                    mUIRefreshListener.onAutoSignFinish(true);
                }

            } else {
                if (mUIRefreshListener != null) {
                    mUIRefreshListener.onAutoSignFinish(false);
                }
            }
        }

    }
}
