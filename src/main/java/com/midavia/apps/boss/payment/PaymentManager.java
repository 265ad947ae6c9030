/*
 * Runs payment, order and signature requests through a PaymentService and reports outcomes on the
 * main thread. Each of the five HTTP-backed methods checks its user inputs, captures mState and
 * hands the service an OkHttp Callback. That callback reads and parses the body with Gson and
 * posts the outcome through mHandler. Failures become numeric codes: 9001 for a transport failure
 * or non-success HTTP status, 9002 for an empty body, 9003 when parsing yields null, or else the
 * server's errCode. pay can chain into payComplete when the server reports no amount to pay, and
 * getDuoshouSecurity goes through SSOManager instead.
 */
package com.midavia.apps.boss.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.midavia.apps.boss.account.passport.SSOManager;
import com.midavia.apps.boss.appconfig.AppConfigModule;
import com.midavia.apps.boss.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PaymentManager {

    private static final String TAG = "PaymentManager";

    /**
     * Compared with errCode from the parsed body, separately from the HTTP status check
     * response.isSuccessful(); any other errCode is passed to onError unchanged.
     */
    private static final long ERROR_OK = 200;

    public interface SignCallback {
        void onSuccess(String sign);
        void onError(int err);
    }

    /**
     * onSuccess gets the orders array from OrderStatusResponse, which Gson leaves null when the
     * reply has no orders field.
     */
    public interface OrderStatusCallback {
        void onSuccess(JsonArray jsonArray);
        void onError(int err);
    }

    /**
     * onSuccess receives the two values from SSOManager's success callback, in order, as
     * activityId and secretCode.
     */
    public interface DuoshouResponse {
        void onSuccess(String activityId, String secretCode);
        void onError(int err);
    }

    /**
     * onPay fires when the server asks for a positive payment, leaving the caller to settle it;
     * onSuccess fires after payComplete succeeds, with the caller's order id.
     */
    public interface PaymentCallback {
        void onPay(PaymentResponse paymentResponse);
        void onSuccess(String orderId);
        void onError(int err);
    }

    private PaymentService mPaymentService;

    private String mState;
    /**
     * Bound to the main looper, so every result that comes from a network callback runs on the UI
     * thread; the 9004 checks in pay and payComplete call back directly on the caller's thread
     * instead.
     */
    private Handler mHandler;

    public PaymentManager(PaymentService paymentService) {
        // The service decides URLs and encoding; this class only sequences calls and maps results
        // to callbacks.
        mPaymentService = paymentService;

        // Responses are only delivered while the flag still matches the one saved at request time.
        mState = generateFlag();

        // Looper.getMainLooper() lets the manager be built on any thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the whole body as text, giving null if reading fails, then closes the body and
     * response either way. OkHttp allows a body to be read only once, so each response must pass
     * through here at most once.
     */
    private String getBody(Response response) {
        String stringRes;
        try {
            stringRes = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            stringRes = null;
        }

        response.body().close();
        response.close();

        return stringRes;
    }

    /**
     * Requires a non-empty userID and token, otherwise onError(9004) runs at once. Arguments reach
     * PaymentService.dopay shifted by name: extKey becomes orderId, accessToken becomes type (the
     * JSON body) and sig becomes extParam (the sign value).
     */
    public void pay(final String sender, final String userID, final String token, final String extKey, final String accessToken, final String sig, final PaymentCallback callback) {
        // Captured now so that a response arriving after mState changes is dropped silently, with
        // no callback at all.
        final String savedFlag = mState;
        if (!Utils.isEmpty(userID) && !Utils.isEmpty(token)) {
            // With the MainAppModule service, dopay parses accessToken as JSON before queueing, so
            // malformed input throws out of pay rather than reaching the callback.
            mPaymentService.dopay(sender, userID, token, extKey, accessToken, sig, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // onFailure covers transport errors such as timeouts or refused connections;
                    // the IOException itself is discarded.
                    if (TextUtils.equals(savedFlag, mState)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(9001);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (savedFlag.equals(mState)) {
                        // A non-success HTTP status skips the body and yields 9001, the same code
                        // as a transport failure.
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            // getBody has already closed the response, so nothing else closes it
                            // on this path.
                            String stringRes = getBody(response);
                            if (TextUtils.isEmpty(stringRes)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(9002);
                                        }
                                    }
                                });
                                return;
                            }

                            // Parsed on the OkHttp thread; only the decision and the callback run
                            // on the main thread.
                            final PaymentResponse result = gson.fromJson(stringRes, PaymentResponse.class);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.errCode == ERROR_OK) {
                                        // payment must be decimal integer text: "150" leads to
                                        // onPay with the full response, while "0" or a negative
                                        // value skips straight to payComplete with result.orderid.
                                        if (Integer.valueOf(result.payment) > 0) {
                                            if (callback != null) {
                                                callback.onPay(result);
                                            }
                                        } else {
                                            // Runs on the main thread and starts a second request
                                            // with a newly captured flag; its outcome reaches this
                                            // same callback as onSuccess(orderid) or onError.
                                            payComplete(sender, userID, token, result.orderid, callback);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(result.errCode);
                                        }
                                    }
                                }
                            });

                        } else {
                            // The body is never read on this path, so the response is closed here
                            // to release the connection.
                            response.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(9001);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Runs synchronously on the caller's thread, before any request is queued.
            if (callback != null) {
                callback.onError(9004);
            }
        }
    }

    /**
     * Confirms an order; on server errCode 200 the callback receives the orderID argument passed
     * in, not a value from the reply. An empty userID or token gives onError(9004) at once.
     */
    public void payComplete(String sender, String userID, String token, final String orderID, final PaymentCallback callback) {
        final String savedFlag = mState;
        if (!Utils.isEmpty(userID) && !Utils.isEmpty(token)) {
            mPaymentService.complete(sender, userID, token, orderID, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Ignore stale results.
                    if (TextUtils.equals(savedFlag, mState)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(9001);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Ignore stale results.
                    if (TextUtils.equals(savedFlag, mState)) {
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String stringRes = getBody(response);
                            // An empty or unreadable body ends here with 9002, before Gson is
                            // called.
                            if (TextUtils.isEmpty(stringRes)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(9002);
                                        }
                                    }
                                });
                                return;
                            }

                            final PaymentCompleteResponse res = gson.fromJson(stringRes, PaymentCompleteResponse.class);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (res.errCode == ERROR_OK) {
                                        if (callback != null) {
                                            // Reports the orderID passed into payComplete; when
                                            // pay chained here, it is the orderid from the dopay
                                            // reply.
                                            callback.onSuccess(orderID);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(res.errCode);
                                        }
                                    }
                                }
                            });

                        } else {
                            response.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(9001);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(9004);
            }
        }
    }

    /**
     * Fetches one order's status; payMethod goes out as the sign value. If userID or token is
     * empty, the method returns without calling the callback.
     */
    public void getOrderStatus(String sender, String userID, String token, String orderID, String payMethod, final OrderStatusCallback callback) {
        final String savedFlag = mState;
        if (!Utils.isEmpty(userID) && !Utils.isEmpty(token)) {
            mPaymentService.getOrderStatus(sender, userID, token, orderID, payMethod, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Ignore stale results.
                    if (TextUtils.equals(savedFlag, mState)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(9001);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Ignore stale results.
                    if (savedFlag.equals(mState)) {
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            // getBody returns null when reading fails, and Gson gives null for
                            // null input, which the check below reports as 9003.
                            final OrderStatusResponse result = gson.fromJson(getBody(response), OrderStatusResponse.class);
                            if (result != null && result.errCode == ERROR_OK) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(result.orders);
                                        }
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // Gives 9003 when no object was parsed, else the
                                            // server's errCode; e.g. a reply with err_code 404
                                            // yields onError(404).
                                            callback.onError(result == null ? 9003 : result.errCode);
                                        }
                                    }
                                });
                            }
                        } else {
                            response.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(9001);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getOrderStatus without an order id; orders arrives as the raw JSON array, and
     * an empty userID or token again skips the callback.
     */
    public void getOrderHistory(String sender, String userID, String token, String payMethod, final OrderStatusCallback callback) {
        final String savedFlag = mState;
        if (!Utils.isEmpty(userID) && !Utils.isEmpty(token)) {
            mPaymentService.getOrderHistory(sender, userID, token, payMethod, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Ignore stale results.
                    if (TextUtils.equals(savedFlag, mState)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(9001);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Ignore stale results.
                    if (savedFlag.equals(mState)) {
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            final OrderStatusResponse result = gson.fromJson(getBody(response), OrderStatusResponse.class);
                            if (result != null && result.errCode == ERROR_OK) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(result.orders);
                                        }
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(result == null ? 9003 : result.errCode);
                                        }
                                    }
                                });
                            }
                        } else {
                            response.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(9001);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike the other methods, the input check is on sender and token, and if either is empty
     * nothing is sent and no callback runs. data goes in the POST body, Base64-encoded by the
     * MainAppModule service, and the reply's sign field goes to onSuccess.
     */
    public void getSignature(String sender, String token, String data, final SignCallback callback) {
        final String savedFlag = mState;
        if (!Utils.isEmpty(sender) && !Utils.isEmpty(token)) {
            mPaymentService.getSignature(sender, token, data, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Ignore stale results.
                    if (TextUtils.equals(savedFlag, mState)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(9001);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Ignore stale results.
                    if (savedFlag.equals(mState)) {
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            final SignatureResponse result = gson.fromJson(getBody(response), SignatureResponse.class);
                            if (result != null && result.errCode == ERROR_OK) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(result.sign);
                                        }
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(result == null ? 9003 : result.errCode);
                                        }
                                    }
                                });
                            }
                        } else {
                            response.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(9001);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests a security code through SSOManager with activityId in the extra map, using
     * SSO_DUOSHOU_SERVICE_ID and SSO_DUOSHOU_API_URL. No flag is captured here, so results are
     * never dropped, and both outcomes are reposted to the main thread.
     */
    public void getDuoshouSecurity(Context appContext, String activityId, final DuoshouResponse callback) {
        EasyMap extra = new EasyMap<String, String>()
                .easyPut("activityId", activityId);

        SSOManager.getInstance(appContext).ssoLogin(null, AppConfigModule.SSO_DUOSHOU_SERVICE_ID, AppConfigModule.SSO_DUOSHOU_API_URL, extra, new SSOManager.SSOLoginCallback() {
            @Override
            public void onSuccess(final String rand, final String securityCode) {
                // Posting means the callback runs on the main thread in a later message, whichever
                // thread SSOManager calls back on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(rand, securityCode);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Seeds Random with the uptime in milliseconds and returns the decimal text of one long,
     * possibly negative; the result is never null, so savedFlag.equals cannot throw.
     */
    private String generateFlag() {
        Random random = new Random(SystemClock.uptimeMillis());
        return String.valueOf(random.nextLong());
    }
}
