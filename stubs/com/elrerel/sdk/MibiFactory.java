// Stand-in for the Mibi payment SDK factory (a billing service, not rebuilt). The IMibi it hands out
// always answers unpaid: no channel is supported, and every pay or deduct flow ends at once with
// RESULT_CANCELED on the calling activity's onActivityResult, as a pay screen left without paying.
package com.elrerel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Every getMibi call gives a new UnpaidMibi; its pay and deduct calls report a cancel, and the
 * rest answer false or do nothing.
 */
public final class MibiFactory {
    private static final String TAG = "MibiFactory";
    private static final int PAY_REQUEST_CODE = 424;

    public enum CHANNELS_TYPE { PAY, DEDUCT, SIGN_DEDUCT }

    private MibiFactory() {
    }

    public static IMibi getMibi(Context context) {
        return new UnpaidMibi();
    }

    private static final class UnpaidMibi implements IMibi {
        @Override
        public void release() {
        }

        @Override
        public void recharge(Activity activity, IMibiAccountProvider accountProvider) {
            cancel(activity, PAY_REQUEST_CODE);
        }

        @Override
        public void recharge(Activity activity, long amount, IMibiAccountProvider accountProvider, Bundle reservation) {
            cancel(activity, PAY_REQUEST_CODE);
        }

        @Override
        public void payForOrder(Activity activity, String orderId, IMibiAccountProvider accountProvider, Bundle reservation) {
            cancel(activity, PAY_REQUEST_CODE);
        }

        @Override
        public void deduct(Activity activity, String bid, IMibiAccountProvider accountProvider, Bundle reservation) {
            cancel(activity, deductRequestCode(reservation));
        }

        @Override
        public void signDeduct(Activity activity, String bid, IMibiAccountProvider accountProvider, Bundle reservation) {
            cancel(activity, deductRequestCode(reservation));
        }

        @Override
        public void gotoMiliCenter(Activity from, IMibiAccountProvider accountProvider) {
        }

        @Override
        public void requestChannels(Activity activity, CHANNELS_TYPE type, String page, long mili, int amount) {
        }

        @Override
        public boolean supportChannelPay(Context context, String channel) {
            return false;
        }

        @Override
        public boolean supportChannelDeduct(Context context, String channel) {
            return false;
        }

        @Override
        public boolean supportSignDeduct(Context context, String channel) {
            return false;
        }

        /**
         * A deduct reports under the reservation's deductRequestCode, e.g. 7 gives
         * onActivityResult(7, RESULT_CANCELED, null); a null bundle or missing key gives 424.
         */
        private static int deductRequestCode(Bundle reservation) {
            return reservation != null ? reservation.getInt("deductRequestCode", PAY_REQUEST_CODE) : PAY_REQUEST_CODE;
        }

        private static void cancel(final Activity activity, final int requestCode) {
            if (activity == null) {
                return;
            }
            // runOnUiThread runs at once on the main thread, so a pay started there is cancelled
            // before it returns; from other threads it is posted.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                                int.class, int.class, Intent.class);
                        onResult.setAccessible(true);
                        onResult.invoke(activity, requestCode, Activity.RESULT_CANCELED, null);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "cannot report the cancelled payment", e);
                    }
                }
            });
        }
    }
}
