/*
 * Starts payment of an existing order along one of two paths, chosen by MiuiUtils.isXMS(). One
 * path calls a system PaymentManager class by reflection. The other uses an IMibi obtained from
 * MibiFactory. getPaymentManager and getPaymentManagerListener find the reflective classes: they
 * pick the package by whether Utils.getMIUIVersion() equals "V5" and fall back to the other
 * package if needed. Every failure is caught and printed, so doCreateOrder gives its caller no
 * error.
 */
package com.midavia.apps.boss.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.midavia.apps.boss.api.MiVideoBossPaymentCallback;
import com.midavia.apps.boss.util.Utils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.elrerel.sdk.IMibi;
import com.elrerel.sdk.MibiFactory;

/**
 * 支付器代理
 *
 */

public class PaymentProxy {
    private static final String TAG = "PaymentProxy";

    public static void doCreateOrder(Activity context, String paymentId, String orderInfo, Object listener) {
        try {
            Log.d(TAG, "paymentId = " + paymentId);
            if (!MiuiUtils.isXMS()) {
                Class<?> paymentManager = getPaymentManager();
                Class<?> listenerClazz = getPaymentManagerListener();
                // The static get(Context) returns the manager instance. If either class lookup
                // returned null, the NullPointerException lands in the catch below.
                Object instance = paymentManager.getMethod("get", Context.class).invoke(null, context);
                // The listener must be an instance of the resolved PaymentListener type; otherwise
                // invoke throws and the payment is skipped without notice. This path passes no
                // extra Bundle.
                paymentManager.getMethod("payForOrder", new Class[]{Activity.class, String.class, String.class, Bundle.class, listenerClazz})
                        .invoke(instance, context, paymentId, orderInfo, null, listener);
            } else {
                // 支付回调
                if (listener != null && listener instanceof MiVideoBossPaymentCallback) {
                    ((MiVideoBossPaymentCallback) listener).onCallbackOrderId(paymentId);
                }
                // xms的支付 , 获取mibi控制器
                IMibi mibi = MibiFactory.getMibi(context);
                // On this path the order id travels in a Bundle under "paymentId". The callback
                // above has already received the id before payment starts.
                Bundle bundle = new Bundle();
                bundle.putString("paymentId", paymentId);
                mibi.payForOrder(context, orderInfo, null, bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Class<?> getPaymentManager() {
        Class clazz = null;
        try {
            // The version match ignores case, so "v5" also selects the miui.net package. A failed
            // first lookup retries with the other package, and null is returned only when both
            // fail.
            if ("V5".equalsIgnoreCase(Utils.getMIUIVersion())) {
                clazz = Class.forName("miui.net.PaymentManager");
            } else {
                clazz = Class.forName("miui.payment.PaymentManager");
            }
        } catch (Exception e) {
            try {
                if ("V5".equalsIgnoreCase(Utils.getMIUIVersion())) {
                    clazz = Class.forName("miui.payment.PaymentManager");
                } else {
                    clazz = Class.forName("miui.net.PaymentManager");
                }
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            e.printStackTrace();
        }
        return clazz;
    }

    public static Class<?> getPaymentManagerListener() {
        Class clazz = null;
        try {
            // Resolves the nested listener interface using the same version rule and fallback
            // order as getPaymentManager.
            if ("V5".equalsIgnoreCase(Utils.getMIUIVersion())) {
                clazz = Class.forName("miui.net.PaymentManager$PaymentListener");
            } else {
                clazz = Class.forName("miui.payment.PaymentManager$PaymentListener");
            }
        } catch (Exception e) {
            try {
                if ("V5".equalsIgnoreCase(Utils.getMIUIVersion())) {
                    clazz = Class.forName("miui.payment.PaymentManager$PaymentListener");
                } else {
                    clazz = Class.forName("miui.net.PaymentManager$PaymentListener");
                }
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            e.printStackTrace();
        }
        return clazz;
    }
}
