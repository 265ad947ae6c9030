/*
 * Gives one entry point for login, asset and product queries, order lookups, recharge and payment,
 * using account, product and payment managers that all come from one MainAppModule. Variants that
 * take no userId or token read the current user, and they fail with BOSS_ERROR_NO_USER when nobody
 * is logged in. On error 1002 those variants log out, log in again and repeat the call once with
 * retry turned off. Variants given explicit credentials never retry. A payment runs in steps: the
 * PaymentManager creates the order, the onPay step builds a sender JSON and a matching parameter
 * string, the server signs that string, and the result goes to PaymentProxy.doCreateOrder. One
 * shared instance lives in sInstance and is set up through init or getInstance(Context).
 */
package com.midavia.apps.boss.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavia.apps.boss.account.UserAccount;
import com.midavia.apps.boss.account.UserAccountCallback;
import com.midavia.apps.boss.account.UserAccountManager;
import com.midavia.apps.boss.account.UserAccountUpdateListener;
import com.midavia.apps.boss.account.UserAssetsCallback;
import com.midavia.apps.boss.account.exception.UserAccountException;
import com.midavia.apps.boss.appconfig.AppConfigModule;
import com.midavia.apps.boss.module.MainAppModule;
import com.midavia.apps.boss.payment.PaymentManager;
import com.midavia.apps.boss.payment.PaymentProxy;
import com.midavia.apps.boss.payment.PaymentResponse;
import com.midavia.apps.boss.product.ProductManager;
import com.midavia.apps.boss.util.RSASignature;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public operation reports through a caller-supplied callback, not a return value, and checks
 * every callback for null before calling it.
 */
public class MiVideoBossApi implements MiVideoBossApiInterface {
    /**
     * The error codes are consecutive from 0: UNKNOWN=0, NO_USER=1, SIGN=2, UNKNOWN_MONEY=3,
     * SERVER=4, INVALID_USER=5. Callbacks also receive raw codes passed up from the managers, such
     * as 1002, so a caller can see values outside this range.
     */
    public static int BOSS_ERROR_UNKNOWN = 0;

    public static int BOSS_ERROR_NO_USER = BOSS_ERROR_UNKNOWN + 1;

    public static int BOSS_ERROR_SIGN = BOSS_ERROR_NO_USER + 1;

    public static int BOSS_ERROR_UNKNOWN_MONEY = BOSS_ERROR_SIGN + 1;

    public static int BOSS_ERROR_SERVER = BOSS_ERROR_UNKNOWN_MONEY + 1;

    public static int BOSS_ERROR_INVALID_USER = BOSS_ERROR_SERVER + 1;

    /**
     * The same constant fills both "sender" and "marketType" in the sender JSON and in the signed
     * parameter string, so those two places always agree.
     */
    private static final String SENDER = "125";

    /**
     * This field and the other manager fields are filled once in the constructor from mMainModule
     * and are never reassigned.
     */
    private UserAccountManager mUserAccountManager;

    private ProductManager mProductManager;

    private MainAppModule mMainModule;

    private PaymentManager mPaymentManager;

    /**
     * Sets a static flag on AppConfigModule, so it affects every instance. Call it before logging
     * in for the setting to be in force during login.
     */
    public static void loginDebugMode(boolean isDebug) {
        AppConfigModule.SSO_DEBUG = isDebug;
    }

    public interface onResult {
        void onResult(String json);
    }

    /**
     * All three managers come from the same MainAppModule, so they share whatever state that
     * module keeps for the given context.
     */
    public MiVideoBossApi(Context context) {
        mMainModule = new MainAppModule(context);
        mPaymentManager = mMainModule.providesPaymentManager();
        mProductManager = mMainModule.providesProductManager();
        mUserAccountManager = mMainModule.providesAccountManager();
    }

    /**
     * Stays null until init or getInstance(Context) runs. getInstance() with no arguments returns
     * null before then.
     */
    static MiVideoBossApi sInstance;

    /**
     * Creates the instance only on the first call and ignores the context on any later call.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new MiVideoBossApi(context);
        }
    }

    public static MiVideoBossApi getInstance() {
        return sInstance;
    }

    /**
     * Uses double-checked locking on the class object so only one instance is built. It passes the
     * application context so the singleton never keeps an Activity alive.
     */
    public static MiVideoBossApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MiVideoBossApi.class) {
                if (sInstance == null) {
                    init(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * 登录
     *
     * @param callback 登录回调
     */
    public void login(final UserLoginCallback callback) {

        // When a user is already logged in, success is reported at once and the account manager is
        // not called.
        if (null != getUser()) {
            if (null != callback) {
                callback.onSuccess();
            }
            return;
        }

        mUserAccountManager.login(new UserAccountCallback() {
            @Override
            public void onSuccess() {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(UserAccountException e) {
                if (null != callback) {
                    // The exception's type is passed on as the error code, so callers see the
                    // manager's own codes and not the BOSS_ERROR constants.
                    callback.onError(e.getType());
                }
            }
        });
    }

    /**
     * 登录
     */
    @Override
    public void login(Activity activity, final UserLoginCallback callback) {

        // Same short-circuit as the login overload above, but a login that is needed runs with the
        // given Activity.
        if (null != getUser()) {
            if (null != callback) {
                callback.onSuccess();
            }
            return;
        }

        mUserAccountManager.login(activity, new UserAccountCallback() {
            @Override
            public void onSuccess() {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(UserAccountException e) {
                if (null != callback) {
                    callback.onError(e.getType());
                }
            }
        });
    }

    /**
     * 退出登录
     *
     * @param callback 登出回调
     */
    @Override
    public void logout(final UserLogoutCallback callback) {
        // With no account manager, the call fails at once with BOSS_ERROR_UNKNOWN.
        if (null == mUserAccountManager) {
            if (null != callback) {
                callback.onError(BOSS_ERROR_UNKNOWN);
            }
            return;
        }

        mUserAccountManager.logout(new UserAccountCallback() {
            @Override
            public void onSuccess() {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(UserAccountException e) {
                if (null != callback) {
                    callback.onError(e.getType());
                }
            }
        });
    }

    /**
     * Used only by the 1002 retry paths, which pass retry=false on to the account manager's
     * logout.
     */
    private void logout(boolean retry, final UserLogoutCallback callback) {
        if (null == mUserAccountManager) {
            if (null != callback) {
                callback.onError(BOSS_ERROR_UNKNOWN);
            }
            return;
        }

        mUserAccountManager.logout(retry, new UserAccountCallback() {
            @Override
            public void onSuccess() {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(UserAccountException e) {
                if (null != callback) {
                    callback.onError(e.getType());
                }
            }
        });
    }

    /**
     * 获取用户资产信息
     *
     * @param callback 回调
     */
    @Override
    public void getAssets(final UserAssetsResponse callback) {
        // Uses the current user and allows one re-login retry on error 1002.
        getAssets(true, callback);
    }

    /**
     * 获取用户资产信息
     *
     * @param userId      用户userId
     * @param accessToken 校验token
     * @param callback    回调
     */
    @Override
    public void getAssets(String userId, String accessToken, final UserAssetsResponse callback) {
        // Explicit credentials turn retry off, so error 1002 goes straight to the callback.
        getAssets(userId, accessToken, false, callback);
    }

    /**
     * 获取用户资产信息
     *
     * @param retry    用户失效时是否重新登录后重试
     * @param callback 回调
     */
    private void getAssets(final boolean retry, final UserAssetsResponse callback) {
        // Reads the current user each time it is called. A retry after re-login therefore picks up
        // the new userId and access token.
        if (null == getUser()) {
            if (null != callback) {
                callback.onError(BOSS_ERROR_NO_USER);
            }
            return;
        }

        getAssets(getUser().getUserId(), getUser().getAccessToken(), retry, callback);
    }

    /**
     * 获取用户资产信息
     *
     * @param userId      用户userId
     * @param accessToken 校验token
     * @param autoVerfiy  用户失效时是否重新登录后重试
     * @param callback    回调
     */
    private void getAssets(final String userId, final String accessToken,
                           final boolean autoVerfiy, final UserAssetsResponse callback) {

        String sign = sign("1", "2", "3", "4", "5");

        // The asset array comes back as JSON and parseUserAsset turns it into UserAsset objects
        // before the callback gets it.
        mUserAccountManager.getAsset(userId, accessToken, new UserAssetsCallback() {
            @Override
            public void onSuccess(JsonArray assets) {
                if (null != callback) {
                    callback.onSuccess(parseUserAsset(assets));
                }
            }

            @Override
            public void onFailure(int error) {
                // Error 1002 with retry on starts the sequence logout, then login, then
                // getAssets(false, ...). Passing false stops a second 1002 from looping.
                if (error == 1002 && autoVerfiy) {
                    logout(false, new UserLogoutCallback() {
                        @Override
                        public void onSuccess() {
                            login(new UserLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    getAssets(false, callback);
                                }

                                @Override
                                public void onError(int error) {
                                    if (null != callback) {
                                        callback.onError(error);
                                    }
                                }
                            });
                        }

                        // If the logout in the retry path fails, the callback gets
                        // BOSS_ERROR_INVALID_USER and not the logout's own code.
                        @Override
                        public void onError(int error) {
                            if (null != callback) {
                                callback.onError(BOSS_ERROR_INVALID_USER);
                            }
                        }
                    });
                } else {
                    // Any other error, or a 1002 with retry off, is passed through unchanged.
                    if (null != callback) {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * 获取可售卖的产品
     *
     * @param callback 回调
     */
    @Override
    public void getProducets(String appId, String[] string, ProductStrategiesResponse callback) {
        // Uses the current user and allows one re-login retry on error 1002, like the asset query.
        getProducets(appId, string, true, callback);
    }

    /**
     * 获取可售卖的产品
     *
     * @param callback 回调
     */
    @Override
    public void getProducets(String appId, String userId, String accessToken, String[] string, ProductStrategiesResponse callback) {
        // The variant with explicit credentials never retries.
        getProducets(appId, userId, accessToken, string, false, callback);
    }

    private void getProducets(String appId, String[] string, boolean retry, ProductStrategiesResponse callback) {
        if (null == getUser()) {
            if (null != callback) {
                callback.onError(BOSS_ERROR_NO_USER);
            }
            return;
        }

        // Reads the user from the account manager directly, which gives the same value getUser
        // returns once the null check above has passed.
        getProducets(appId, mUserAccountManager.user().getUserId(), mUserAccountManager.user().getAccessToken(), string, retry, callback);
    }

    private void getProducets(final String appId, final String userId, final String accessToken, final String[] string, final boolean autoVerify, final ProductStrategiesResponse callback) {
        // The ProductCallback result goes through parseProductStrategies, so each
        // ProductStrategies also holds its own raw JSON.
        mProductManager.getProduct(appId, userId, accessToken, string, new ProductManager.ProductCallback() {

            @Override
            public void onSuccess(JsonArray data) {
                if (null != callback) {
                    callback.onSuccess(parseProductStrategies(data));
                }
            }

            @Override
            public void onFailure(int error) {
                // The retry follows the asset query: logout, login, then the current-user variant
                // again with retry false. appId and the product id array are carried through
                // unchanged.
                if (error == 1002 && autoVerify) {
                    logout(false, new UserLogoutCallback() {
                        @Override
                        public void onSuccess() {
                            login(new UserLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    getProducets(appId, string, false, callback);
                                }

                                @Override
                                public void onError(int error) {
                                    if (null != callback) {
                                        callback.onError(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int error) {
                            if (null != callback) {
                                callback.onError(BOSS_ERROR_INVALID_USER);
                            }
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * @return 当前登录的用户
     */
    @Override
    public UserAccount getUser() {
        // Returns null both when the manager is missing and when no user is logged in. Every
        // current-user variant in this class relies on that check.
        if (null == mUserAccountManager) {
            return null;
        }

        return mUserAccountManager.user();
    }

    /**
     * 同步购买业务方道具
     *
     * @param appId    数聚账号中申请到的应用ID
     * @param msgId    支付订单号
     * @param order    支付详情
     * @param sign     为商家对消息的签名
     * @param callback 支付结果回调，建议写成弱引用
     */
    @Override
    public void pay(Activity context, String appId, String msgId, String order, String sign, final MiVideoBossPaymentCallback callback) {

        // Without a logged-in user, the payment fails at once with BOSS_ERROR_NO_USER.
        if (getUser() == null) {
            if (callback != null) {
                callback.onPayFailed(BOSS_ERROR_NO_USER);
            }

            return;
        }

        // Reads the current user's userId and access token and passes them to the
        // explicit-credential pay.
        pay(context, appId, getUser().getUserId(), getUser().getAccessToken(), msgId, order, sign, callback);
    }

    /**
     * 同步购买业务方道具
     *
     * @param appId       数聚账号中申请到的应用ID
     * @param userId      用户userId
     * @param accessToken
     * @param msgId       支付订单号
     * @param order       支付详情
     * @param sign        为商家对消息的签名
     * @param callback    支付结果回调
     */
    @Override
    public void pay(final Activity activity, final String appId, final String userId, final String accessToken, final String msgId, String order, String sign, final MiVideoBossPaymentCallback callback) {

        // The callback is held only weakly from here on. If the caller drops it, results from the
        // later asynchronous steps are silently discarded.
        final WeakReference<MiVideoBossPaymentCallback> callbackWeakReference = new WeakReference<>(callback);
        // The PaymentManager calls onSuccess or onError for a final result, or onPay when the
        // order still has to be signed and handed to PaymentProxy.
        mPaymentManager.pay(appId, userId, accessToken, msgId, order, sign, new PaymentManager.PaymentCallback() {

            @Override
            public void onSuccess(String orderId) {
                if (callbackWeakReference.get() != null) {
                    callbackWeakReference.get().onPaySuccess(orderId);
                }
            }

            @Override
            public void onError(int error) {
                if (callbackWeakReference.get() != null) {
                    callbackWeakReference.get().onPayFailed(error);
                }
            }

            // Builds the sender JSON from the server's PaymentResponse and a parameter string with
            // the same fields. It then asks the server to sign that string before starting the
            // order.
            @Override
            public void onPay(final PaymentResponse response) {

                // Divides createTime by 1000 with integer division, for example "1700000000123"
                // becomes 1700000000. A non-numeric value throws NumberFormatException.
                long createTime = Long.valueOf(response.createTime) / 1000;
                // payment is parsed as a whole number and goes into both orderFee and the signed
                // string.
                long payment = Long.valueOf(response.payment);
                final String orderId = response.orderid;
                // Expects userId to contain an underscore followed by digits. For example "abc_42"
                // gives the numeric id 42, which is the second part after splitting on "_".
                long xiaomiId = Long.valueOf(userId.split("_")[1]);
                String region = "CN";
                // Stays empty unless response.detail is JSON with a "product" object. If that
                // parse fails, the order description is signed as empty.
                String ordeDesc = "";

                try {
                    JSONObject tmpOrder = new JSONObject(response.detail);
                    JSONObject odj = tmpOrder.optJSONObject("product");
                    if (odj != null) {
                        // getString throws when "product" has no "name". That JSONException is
                        // caught below and ordeDesc stays empty.
                        ordeDesc = odj.getString("name");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON keys here must match the keys in paymentParam, because the server's
                // signature over that string is attached to this object.
                JsonObject senderObj = new JsonObject();
                senderObj.addProperty("msgId", orderId);
                senderObj.addProperty("xiaomiId", xiaomiId);
                senderObj.addProperty("sender", SENDER);
                senderObj.addProperty("marketType", SENDER);
                senderObj.addProperty("orderId", orderId);
                senderObj.addProperty("orderFee", payment);
                senderObj.addProperty("orderDesc", ordeDesc);
                senderObj.addProperty("createTime", createTime);


                // -1 means "no expireTime". The signed string adds it only when it is 0 or more.
                int expireTime = -1;
                String paymentParam = "";
                String notifyUrl = "";
                String returnUrl = "";

                // gitfCard holds the value and flag records whether the key was present, so
                // useGiftcard=false is still signed when it is given.
                boolean gitfCard = false;
                boolean flag = false;
                try {
                    // response.ext1 must be JSON. If it fails to parse, none of the optional keys
                    // are added and region stays "CN".
                    JSONObject ext = new JSONObject(response.ext1);
                    if (ext.has("notifyUrl")) {

                        notifyUrl = ext.optString("notifyUrl");
                        senderObj.addProperty("notifyUrl", notifyUrl);
                    }

                    if (ext.has("expireTime")) {
                        // Divides the value by 1000 with integer division, so 900000 becomes 900.
                        // This value goes into both the JSON and the signed string.
                        expireTime = ext.optInt("expireTime") / 1000;
                        senderObj.addProperty("expireTime", expireTime);
                    }


                    if (ext.has("returnUrl")) {
                        returnUrl = ext.optString("returnUrl");
                        senderObj.addProperty("returnUrl", returnUrl);
                    }

                    if (ext.has("useGiftcard")) {

                        gitfCard = ext.optBoolean("useGiftcard");
                        senderObj.addProperty("useGiftcard", gitfCard);
                        flag = true;
                    }


                    // region is not added inside this block but once below, so the JSON always has
                    // a region, "CN" by default.
                    if (ext.has("region")) {
                        region = ext.optString("region");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Added after the ext1 parse so that a failed parse still leaves the default
                // region in place.
                senderObj.addProperty("region", region);


                // The string the server signs. Keys appear in alphabetical order, and the optional
                // ones (expireTime, notifyUrl, returnUrl, useGiftcard) appear only when senderObj
                // got them too, so both carry the same fields. Example:
                // createTime=1700000000&marketType=125&msgId=A1&orderDesc=VIP&orderFee=1500&orderId=A1&region=CN&sender=125&xiaomiId=42
                // follows the path prefix.
                paymentParam = "/api/bill/miuiPay.do" + "createTime=" + createTime +
                        (expireTime >= 0 ? "&expireTime=" + expireTime : "") +
                        "&marketType=" + SENDER +
                        "&msgId=" + orderId +
                        (TextUtils.isEmpty(notifyUrl) ? "" : "&notifyUrl=" + notifyUrl) +
                        "&orderDesc=" + ordeDesc +
                        "&orderFee=" + payment +
                        "&orderId=" + orderId +
                        "&region=" + region +
                        (TextUtils.isEmpty(returnUrl) ? "" : "&returnUrl=" + returnUrl) +
                        "&sender=" + SENDER +
                        (flag ? "&useGiftcard=" + gitfCard : "") +
                        "&xiaomiId=" + xiaomiId;

                // The server signs paymentParam with the same user credentials. Order creation
                // goes ahead only after this call succeeds.
                mPaymentManager.getSignature(userId, accessToken, paymentParam, new PaymentManager.SignCallback() {
                    @Override
                    public void onSuccess(String signature) {
                        // An empty or null signature fails the payment with BOSS_ERROR_SIGN, and
                        // doCreateOrder is never called.
                        if (TextUtils.isEmpty(signature)) {
                            if (callbackWeakReference.get() != null) {
                                callbackWeakReference.get().onPayFailed(BOSS_ERROR_SIGN);
                            }
                            return;
                        }

                        // Each "=" becomes ".", so a signature "abc==" is sent as "abc..".
                        // senderSign is added last, after all the signed fields.
                        String newSignature = signature.replace("=", ".");
                        senderObj.addProperty("senderSign", newSignature);

                        String string = senderObj.toString();

                        if (callbackWeakReference.get() != null) {
                            // Only starts when the caller's callback still exists. The listener
                            // reports back under response.orderid, which is the same value as
                            // orderId here.
                            PaymentProxy.doCreateOrder(activity, orderId, string, getPaymentListener(response.orderid, callbackWeakReference.get()));
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // A signing failure passes the server's error code straight to the caller.
                        if (callbackWeakReference.get() != null) {
                            callbackWeakReference.get().onPayFailed(errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步购买业务方道具
     *
     * @param appId      数聚账号中申请到的应用ID
     * @param msgId      支付订单号
     * @param order      支付详情
     * @param privateKey queue_key 对应的私钥
     * @param callback   支付结果回调
     */
    @Override
    public void signAndPay(Activity activity, String appId, String msgId, String order, String privateKey, MiVideoBossPaymentCallback callback) {

        // Without a logged-in user, the payment fails at once with BOSS_ERROR_NO_USER.
        if (getUser() == null) {
            if (callback != null) {
                callback.onPayFailed(BOSS_ERROR_NO_USER);
            }

            return;
        }

        signAndPay(activity, appId, getUser().getUserId(), getUser().getAccessToken(), msgId, order, privateKey, callback);
    }

    /**
     * 同步购买业务方道具
     *
     * @param appId      数聚账号中申请到的应用ID
     * @param userId     用户ID
     * @param token      校验token
     * @param msgId      支付订单号
     * @param order      支付详情
     * @param privateKey queue_key 对应的私钥
     * @param callback   支付结果回调
     */
    @Override
    public void signAndPay(Activity activity, String appId, String userId, String token, String msgId, String order, String privateKey, MiVideoBossPaymentCallback callback) {
        // Signs locally with the caller's private key through RSASignature. The helper returns
        // null if signing throws.
        String sign = sign(appId, userId, token, msgId, order, privateKey);

        // Null and empty signatures both fail with BOSS_ERROR_SIGN before any network call is
        // made.
        if (TextUtils.isEmpty(sign)) {
            if (null != callback) {
                callback.onPayFailed(BOSS_ERROR_SIGN);
            }

            return;
        }

        // The locally made signature is passed to pay as the merchant sign.
        pay(activity, appId, userId, token, msgId, order, sign, callback);
    }

    /**
     * 获得订单当前状态
     *
     * @param appId
     * @param orderId
     * @param key
     * @param callback
     */
    @Override
    public void getOrderStatus(String appId, String orderId, String key, OrderStatusCallback callback) {
        // Uses the current user and allows one re-login retry on error 1002.
        getOrderStatus(appId, orderId, key, true, callback);
    }

    /**
     * 获得订单当前状态
     *
     * @param appId
     * @param userId
     * @param token
     * @param orderId
     * @param key
     * @param callback
     */
    @Override
    public void getOrderStatus(String appId, String userId, String token, String orderId, String key, OrderStatusCallback callback) {
        // The variant with explicit credentials never retries.
        getOrderStatus(appId, userId, token, orderId, key, false, callback);
    }

    /**
     * 获得订单当前状态
     *
     * @param appId
     * @param orderId
     * @param key
     * @param retry
     * @param callback
     */
    private void getOrderStatus(String appId, String orderId, String key, boolean retry, OrderStatusCallback callback) {
        // Without a logged-in user, the callback gets BOSS_ERROR_NO_USER and the status query is
        // skipped.
        if (null == getUser()) {
            if (null != callback) {
                callback.onError(BOSS_ERROR_NO_USER);
            }
            return;
        }

        getOrderStatus(appId, getUser().getUserId(), getUser().getAccessToken(), orderId, key, retry, callback);
    }

    /**
     * 获得订单当前状态
     *
     * @param appId
     * @param userId
     * @param token
     * @param orderId
     * @param key
     * @param retry
     * @param callback
     */
    public void getOrderStatus(final String appId, final String userId, final String token, String orderId, final String key, final boolean retry, final OrderStatusCallback callback) {
        // Signs appId, userId, token and orderId with the given key. If RSASignature throws, sign
        // is null and is still sent to the PaymentManager.
        String sign = sign(appId, userId, token, orderId, key);
        mPaymentManager.getOrderStatus(appId, userId, token, orderId, sign, new PaymentManager.OrderStatusCallback() {

            @Override
            public void onSuccess(JsonArray data) {

                // Each element must be a JSON object. It is turned back into a string and mapped
                // to Order by Gson, in the server's order.
                Gson gson = new Gson();
                List<Order> orders = new ArrayList<>();
                for (JsonElement element : data) {
                    Order order = gson.fromJson(element.getAsJsonObject().toString(), Order.class);
                    orders.add(order);
                }

                if (null != callback) {
                    callback.onSuccess(orders);
                }
            }

            @Override
            public void onError(int error) {
                // On error 1002 with retry on, the retry logs out, logs in and queries again with
                // the current user and retry false. orderId is captured from the enclosing call.
                if (error == 1002 && retry) {
                    logout(false, new UserLogoutCallback() {
                        @Override
                        public void onSuccess() {
                            login(new UserLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    getOrderStatus(appId, orderId, key, false, callback);
                                }

                                @Override
                                public void onError(int error) {
                                    if (null != callback) {
                                        callback.onError(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int error) {
                            if (null != callback) {
                                callback.onError(BOSS_ERROR_INVALID_USER);
                            }
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.onError(error);
                    }
                }
            }
        });
    }


    /**
     * 获取用户订单信息
     *
     * @param appId
     * @param key
     * @param callback
     */
    @Override
    public void getOrderHistory(String appId, String key, OrderStatusCallback callback) {
        // Uses the current user and allows one re-login retry on error 1002.
        getOrderHistory(appId, key, true, callback);
    }

    /**
     * 获取用户订单信息
     *
     * @param appId
     * @param userId
     * @param token
     * @param key
     * @param callback
     */
    @Override
    public void getOrderHistory(String appId, String userId, String token, String key, OrderStatusCallback callback) {
        // The variant with explicit credentials never retries.
        getOrderHistory(appId, userId, token, key, false, callback);
    }

    /**
     * 获取用户订单信息
     *
     * @param appId
     * @param key
     * @param retry
     * @param callback
     */
    private void getOrderHistory(String appId, String key, boolean retry, OrderStatusCallback callback) {
        if (null == getUser()) {
            if (null != callback) {
                callback.onError(BOSS_ERROR_NO_USER);
            }
            return;
        }

        // Reads userId and access token again at call time, so a retry after re-login signs with
        // the new token.
        getOrderHistory(appId, getUser().getUserId(), getUser().getAccessToken(), key, retry, callback);
    }

    /**
     * 获取用户订单信息
     *
     * @param appId
     * @param userId
     * @param token
     * @param key
     * @param retry
     * @param callback
     */
    private void getOrderHistory(final String appId, final String userId, final String token, final String key, final boolean retry, final OrderStatusCallback callback) {
        // Signs appId, userId and token with the key. No order id is included because the query
        // covers the user's whole history.
        String sign = sign(appId, userId, token, key);
        mPaymentManager.getOrderHistory(appId, userId, token, sign, new PaymentManager.OrderStatusCallback() {

            @Override
            public void onSuccess(JsonArray data) {

                Gson gson = new Gson();
                List<Order> orders = new ArrayList<>();
                // Elements that are not JSON objects make getAsJsonObject throw. Order objects are
                // otherwise built the same way as in getOrderStatus.
                for (JsonElement element : data) {
                    Order order = gson.fromJson(element.getAsJsonObject().toString(), Order.class);
                    orders.add(order);
                }

                if (null != callback) {
                    callback.onSuccess(orders);
                }
            }

            @Override
            public void onError(int error) {
                // Runs the same logout, login and retry-once sequence as the other current-user
                // queries.
                if (error == 1002 && retry) {
                    logout(false, new UserLogoutCallback() {
                        @Override
                        public void onSuccess() {
                            login(new UserLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    getOrderHistory(appId, key, false, callback);
                                }

                                @Override
                                public void onError(int error) {
                                    if (null != callback) {
                                        callback.onError(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int error) {
                            if (null != callback) {
                                callback.onError(BOSS_ERROR_INVALID_USER);
                            }
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * 添加用户信息更新监听器
     *
     * @param callback
     */
    @Override
    public void addUserUpdateListener(UserAccountUpdateListener callback) {
        // Listeners are held by the account manager, so removeUserUpdateListener must get the same
        // instance to take one off.
        mUserAccountManager.addOnAccountUpdatedListener(callback);
    }

    /**
     * 移除用户信息更新监听器
     *
     * @param callback
     */
    @Override
    public void removeUserUpdateListener(UserAccountUpdateListener callback) {
        mUserAccountManager.removeOnAccountUpdatedListener(callback);
    }

    /**
     * 构造充值产品
     *
     * @param context
     */
    @Override
    public void recharge(final Activity context, final String appId, final String userId, final String token, final RechargeResponse holder, final MiVideoBossPaymentCallback callback) {
        // Builds a row with a number field and a unit label, then shows it in a dialog. The
        // caller's holder supplies msgId, order and sign for the chosen amount.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params1);
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // The margins are in raw pixels, not dp, so their on-screen size depends on screen
        // density.
        params.setMarginStart(20);
        params.setMarginEnd(20);
        // TYPE_CLASS_NUMBER keeps input to digits, which the Long.valueOf below needs.
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMarginEnd(20);
        textView.setText("元");
        layout.addView(editText, params);
        layout.addView(textView, textViewParams);

        new AlertDialog.Builder(context)
                .setTitle("充值")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field fails with BOSS_ERROR_UNKNOWN_MONEY and leaves the dialog
                        // flow with no order built.
                        if (TextUtils.isEmpty(editText.getEditableText().toString())) {
                            if (null != callback) {
                                callback.onPayFailed(BOSS_ERROR_UNKNOWN_MONEY);
                            }
                            return;
                        }

                        // A string of digits too long for a long makes Long.valueOf throw
                        // NumberFormatException.
                        long cashNumber = Long.valueOf(editText.getEditableText().toString());

                        // Converts the amount typed in the dialog to hundredths before building
                        // the product: typing 15 gives a product price of 1500.
                        long pCash = cashNumber * 100;
                        String order = buildProduct(pCash);
                        // The holder builds the final order asynchronously. Payment starts only
                        // when it calls onReady, using the holder's msgId, order detail and sign.
                        holder.onResult(order, new OnPayHolderReady() {
                            @Override
                            public void onReady(MiVideoBossPaymentHolder holder) {
                                // The anonymous callback's parameter hides the outer holder, so
                                // these fields come from the MiVideoBossPaymentHolder given to
                                // onReady.
                                pay(context, appId, userId, token, holder.msgId, holder.orderDetail, holder.sign, callback);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 构造充值产品
     *
     * @param context
     */
    @Override
    public void recharge(final Activity context, final String appId, final String userId, final String token, final String msgId, final String privateKey, final MiVideoBossPaymentCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params1);
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMarginStart(20);
        params.setMarginEnd(20);
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMarginEnd(20);
        textView.setText("元");
        layout.addView(editText, params);
        layout.addView(textView, textViewParams);

        new AlertDialog.Builder(context)
                .setTitle("充值")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field fails with BOSS_ERROR_UNKNOWN_MONEY before anything is
                        // signed.
                        if (TextUtils.isEmpty(editText.getEditableText().toString())) {
                            if (null != callback) {
                                callback.onPayFailed(BOSS_ERROR_UNKNOWN_MONEY);
                            }
                            return;
                        }

                        long cashNumber = Long.valueOf(editText.getEditableText().toString());

                        // As in the other recharge, 15 becomes a price of 1500.
                        long pCash = cashNumber * 100;
                        String order = buildProduct(pCash);

                        // Here the product is reshaped by buildOrder and signed locally with
                        // privateKey through signAndPay. No caller holder is involved.
                        signAndPay(context, appId, userId, token, msgId, buildOrder(order), privateKey, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * 获取多手安全口令
     *
     * @param context
     * @param callback
     */
    public void getDuoshouSecurity(Context context, String appid, final DuoshouSecurityCallback callback) {
        // The callback is held weakly, so a caller that has gone away gets neither onSuccess nor
        // onError.
        final WeakReference<DuoshouSecurityCallback> callbackWeakReference = new WeakReference<DuoshouSecurityCallback>(callback);
        PaymentManager.DuoshouResponse duoshouResponse = new PaymentManager.DuoshouResponse() {
            @Override
            public void onSuccess(String sessionCode, String sessionSign) {
                if (callbackWeakReference.get() != null) {
                    callbackWeakReference.get().onSuccess(sessionCode, sessionSign);
                }
            }

            @Override
            public void onError(int error) {
                if (callbackWeakReference.get() != null) {
                    callbackWeakReference.get().onError(error);
                }
            }
        };

        // The PaymentManager does the work asynchronously and reports through duoshouResponse.
        mPaymentManager.getDuoshouSecurity(context, appid, duoshouResponse);
    }


    /**
     * 签名appID 与 order 并得到sign签名
     *
     * @param appId      应用ID
     * @param userId     用户userId
     * @param token      校验token
     * @param msgId      支付订单号
     * @param order      支付详情
     * @param privateKey queue_key 对应的私钥
     * @return 签名，失败时为null
     */
    private String sign(String appId, String userId, String token, String msgId, String order, String privateKey) {
        // Starts as null so that any exception from RSASignature gives a null result, which the
        // callers then check for.
        String sign = null;
        try {
            sign = RSASignature.signOrder(appId, userId, token, msgId, order, privateKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 签名并得到sign签名
     *
     * @param appId   应用ID
     * @param userId  用户userId
     * @param token   校验token
     * @param orderId 订单id
     * @param key     queue_key 对应的私钥
     * @return 签名，失败时为null
     */
    private String sign(String appId, String userId, String token, String orderId, String key) {
        // Same pattern as the six-argument sign: exceptions are printed and null is returned.
        String sign = null;
        try {
            sign = RSASignature.signOrder(appId, userId, token, orderId, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 签名并得到sign签名
     *
     * @param appId  应用ID
     * @param userId 用户userId
     * @param token  校验token
     * @param key    queue_key 对应的私钥
     * @return 签名，失败时为null
     */
    private String sign(String appId, String userId, String token, String key) {
        String sign = null;
        // The four-argument form is used by order history, which has no order id to sign.
        try {
            sign = RSASignature.signOrder(appId, userId, token, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 构造一个充值用的产品信息
     *
     * @return
     */
    private String buildProduct(long price) {
        // Produces
        // {"err_code":200,"description":"OK","product":{"product_id":1,"name":"cash","duration":10,"price":<price>},"strategies":[]}.
        // The price is passed in hundredths, for example 1500.
        String result;

        JsonObject rootJson = new JsonObject();
        rootJson.addProperty("err_code", 200);
        rootJson.addProperty("description", "OK");

        JsonObject productJson = new JsonObject();
        productJson.addProperty("product_id", 1);
        productJson.addProperty("name", "cash");
        productJson.addProperty("duration", 10);
        productJson.addProperty("price", price);

        rootJson.add("product", productJson);

        // strategies is always an empty array because a recharge product carries none.
        rootJson.add("strategies", new JsonArray());

        result = rootJson.toString();

        return result;
    }

    /**
     * 根据产品获取产品信息
     *
     * @param product
     * @return
     */
    private String buildOrder(String product) {
        String result;
        try {
            // Re-parses the product JSON and copies only "product" and "strategies" into a new
            // root with err_code 200 and description "OK".
            JSONObject productJson = new JSONObject(product);
            JSONObject rootJson = new JSONObject();
            rootJson.put("err_code", 200);
            rootJson.put("description", "OK");

            JSONObject productInfo = new JSONObject();
            // The new JSONObject made on the line above is replaced right away. When "product" is
            // missing, optJSONObject gives null and put leaves the key out.
            productInfo = productJson.optJSONObject("product");

            rootJson.put("product", productInfo);
            // A missing "strategies" array gives null, so the key is left out of the result.
            rootJson.put("strategies", productJson.optJSONArray("strategies"));

            result = rootJson.toString();

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the input is not valid JSON. signAndPay then gets a null order to
        // sign.
        return null;
    }

    /**
     * Gson maps each array element to a UserAsset, keeping the server's order.
     */
    private List<UserAsset> parseUserAsset(JsonArray array) {
        Gson gson = new Gson();
        List<UserAsset> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(gson.fromJson(array.get(i), UserAsset.class));
        }

        return list;
    }

    /**
     * Keeps the raw JSON of each element next to the parsed fields, so callers can read fields the
     * class does not map.
     */
    private List<ProductStrategies> parseProductStrategies(JsonArray array) {
        Gson gson = new Gson();
        List<ProductStrategies> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            ProductStrategies strategies = gson.fromJson(array.get(i), ProductStrategies.class);
            // Gson returns null for a JSON null element. An empty ProductStrategies keeps the list
            // the same length as the array.
            if (null == strategies) {
                strategies = new ProductStrategies();
            }

            // Throws IllegalStateException when the element is not a JSON object, including a JSON
            // null.
            strategies.setJson(array.get(i).getAsJsonObject().toString());
            list.add(strategies);
        }

        return list;
    }

    /**
     * Returns an object for PaymentProxy.doCreateOrder to report the order result to. That is a
     * dynamic proxy, the caller's callback itself, or null.
     */
    public Object getPaymentListener(final String orderId, final MiVideoBossPaymentCallback callback) {

        try {
            // When MiuiUtils.isXMS() is false, a proxy for PaymentProxy's listener interface is
            // built. Otherwise the callback is handed over as it is.
            if (!MiuiUtils.isXMS()) {
                // A null listener class means no proxy can be built, so null is returned.
                Class<?> listener = PaymentProxy.getPaymentManagerListener();
                if (null == listener) {
                    return null;
                }
                // The handler matches method names without regard to case. Every call, matched or
                // not, returns null.
                return Proxy.newProxyInstance(listener.getClassLoader(), new Class[]{listener}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // onSuccess reports the orderId captured here. Any arguments the payment
                        // side passes are ignored.
                        if ("onSuccess".equalsIgnoreCase(method.getName())) {
                            if (null != callback) {
                                callback.onPaySuccess(orderId);
                            }
                        } else if ("onFailed".equalsIgnoreCase(method.getName())) {
                            if (null != callback) {
                                // A failure always reports code 0, which equals
                                // BOSS_ERROR_UNKNOWN, whatever the payment side gave.
                                callback.onPayFailed(0);
                            }
                        }

                        return null;
                    }
                });
            }

            // Reached only when MiuiUtils.isXMS() is true, so the callback itself serves as the
            // listener.
            return callback;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when building the proxy throws. The exception is printed and doCreateOrder gets
        // null.
        return null;
    }
}
