/*
 * Base for payment and asset checks built on the boss API. checkOrderStatus polls the status of
 * one order: it matches the returned order by id, ignoring case, and reports success once its
 * notified flag is 1. Otherwise it re-polls through checkOrderStatusDelay with one fewer retry
 * left, and fails once the count reaches zero. Subclasses must assign mHandler before polling,
 * because every delayed retry is posted on it, and they supply the asset selection and video
 * check.
 */
package com.pritenor.video.core.feature.bss;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.midavia.apps.boss.api.MiVideoBossApi;
import com.midavia.apps.boss.api.Order;
import com.midavia.apps.boss.api.OrderStatusCallback;
import com.midavia.apps.boss.api.UserAsset;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.feature.bss.minterface.IBuyVipCallback;
import com.pritenor.video.core.feature.bss.minterface.ICheckAssetsCallback;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.bss.BssRootBase;
import com.pritenor.video.framework.bss.BssUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BssBase extends BssRootBase {

    private static final String TAG = "BssBase";

    public static final int BOSS_LOGIN_FAILED = 1;
    public static final int BOSS_CHECK_FAILED = 2;
    public static final int ACCOUNT_NOT_LOGIN = 3;
    public static final int NOT_HAVE_THE_ASSET = 4;
    /**
     * Held weakly so a pending check does not keep the callback object reachable.
     */
    protected WeakReference<ICheckAssetsCallback> mCallback;
    protected Handler mHandler;


    /**
     * True when UserManager returns an account for the given context.
     */
    protected boolean isLogin(Context ctx) {
        return UserManager.getInstance().getAccount(ctx) != null;
    }


    /**
     * Callers pass a positive retry count. Each retry decrements it, and reaching zero calls
     * onFailed(0, ""). With retry_times 3 the order is queried three times, and the fourth call
     * fails at once. A negative count moves away from zero and never reaches this stop.
     */
    protected void checkOrderStatus(final String sender, final String orderid, final String privatekey, final int retry_times, final IBuyVipCallback callback) {

        if (retry_times == 0 || TextUtils.isEmpty(orderid)) {
            Log.d(TAG, "retry_times:" + retry_times +", orderid:" + orderid);
            callback.onFailed(0, "");
            return;
        }

        MiVideoBossApi.getInstance(FrameworkApplication.getAppContext()).getOrderStatus(
                sender,
                orderid,
                privatekey,
                new OrderStatusCallback() {

                    @Override
                    public void onSuccess(List<Order> returns) {

                        if (returns == null || returns.size() == 0) {
                            Log.e(TAG, "Why the return is empty?");
                            return;
                        }

                        Order toFind = null;
                        for (int i = 0; i < returns.size(); ++i) {
                            Order tmp = returns.get(i);
                            if (tmp == null) {
                                continue;
                            }

                            // orderid is non-empty here, because the guard above returns first, so
                            // the comparison cannot throw on it.
                            if (orderid.equalsIgnoreCase(tmp.getOrderid())) {
                                toFind = tmp;
                                break;
                            }
                        }

                        if (toFind != null) {

                            if (1 == toFind.getCpNotified()) {
                                //成功

                                callback.onSuccess();
                            } else {
                                //尚未通知，稍后重试

                                checkOrderStatusDelay(sender, orderid, privatekey, retry_times, callback);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        Log.d(TAG, "getOrderStatus  onError");
                        // An error waits 100 ms, and checkOrderStatusDelay adds another 300 ms, so
                        // an error retry starts about 400 ms later and still uses up one retry.
                        // mHandler is used directly here without a null check.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkOrderStatusDelay(sender, orderid, privatekey, retry_times, callback);
                            }
                        }, 100);
                    }
                }
        );
    }

    /**
     * When mHandler is null no retry is scheduled, so the callback is never called.
     */
    private void checkOrderStatusDelay(final String sender, final String orderid, final String privatekey, final int retry_times, final IBuyVipCallback callback) {

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkOrderStatus(sender, orderid, privatekey, retry_times - 1, callback);
                }
            }, 300);
        }
    }


    /**
     * For a start time of 1000 s and a duration of 3600 s, the timestamp checked is 4600 s.
     */
    protected boolean isTimeExpired(UserAsset asset) {
        //StartTime + Duration 为到期时间(以秒为单位)
        //当前时间大于到期时间，则过期
        long timeStamp = asset.getStartTime() + asset.getDuration();
        boolean ret = BssUtils.isTimeExpired(timeStamp, BssUtils.Unit.SECOND);
        return ret;
    }

    protected abstract void checkVideo();

    /**
     * Implemented by subclasses; it receives the user's assets and the media payload and returns
     * one UserAsset.
     */
    protected abstract UserAsset getUsefullAsset(List<UserAsset> assets, MediaData.PayLoad payload);

}
