/*
 * Supplies the account, payment and product managers, each wrapping an anonymous service object
 * that turns a method call into a GET or POST against AppConfigModule.API_BASE_URL. All services
 * share the one OkHttpClient made in the constructor and queue calls with enqueue, so the caller's
 * Callback gets the raw response on an OkHttp worker thread. Query values pass through
 * encodeString, except the uid or user_id value, which is always the AGREED_USER_ID constant. Each
 * provides method builds a fresh service and manager per call.
 */
package com.midavia.apps.boss.module;

import android.content.Context;
import android.util.Base64;

import com.midavia.apps.boss.account.UserAccountManager;
import com.midavia.apps.boss.account.UserAccountManagerBuilder;
import com.midavia.apps.boss.account.oauth.AccountService;
import com.midavia.apps.boss.appconfig.AppConfigModule;
import com.midavia.apps.boss.payment.PaymentManager;
import com.midavia.apps.boss.payment.PaymentService;
import com.midavia.apps.boss.product.ProductManager;
import com.midavia.apps.boss.product.ProductService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

// 主应用module相关配置
public class MainAppModule {

    private static final String TAG = "MainAppModule";

    /**
     * Content type for the dopay POST body, which is JSON text re-serialized by Gson.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type for the getSignature POST body, which carries Base64 text.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Sent as uid or user_id on every request that carries a user; it is appended without URL
     * encoding, so it must stay URL-safe.
     */
    private static final String AGREED_USER_ID = "Xiaomi_user";

    private final Context mAppContext;

    // 网络请求
    private final OkHttpClient defaultHttpClient;

    /**
     * The client is built here once, so every service returned by this instance shares one cache
     * directory, connection pool and set of timeouts.
     */
    public MainAppModule(Context context) {
        mAppContext = context;
        defaultHttpClient   = DataModule.provideOkHttpClient(mAppContext);
    }

    // 管理账户模块
    public UserAccountManager providesAccountManager() {

        // 实例化api属性
        AccountService accountService = new AccountService() {
            // Sends sender under the channel key, so sender "tv" and code "a b" give API_BASE_URL
            // + "/user/login?channel=tv&code=a+b".
            @Override
            public void loginByCredential(String sender, String code, Callback cb) {
                // the access token request url
                final String tokenUrl = AppConfigModule.API_BASE_URL + "/user/login" + "?channel=" + encodeString(sender) + "&code=" + encodeString(code);
                Request request = new Request.Builder()
                        .url(tokenUrl)
                        .build();
                // enqueue returns at once; cb later receives the response or an IOException on an
                // OkHttp dispatcher thread, not the main thread.
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // Unlike loginByCredential, channel and sender go under separate keys here, and the
            // token key carries accessToken.
            @Override
            public void loginBySenderUser(String sender, String channel, String extKey, String accessToken, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/user/login2"
                        + "?channel=" + encodeString(channel)
                        + "&sender=" + encodeString(sender)
                        + "&uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(accessToken)
                        ;
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // Verifies a stored token: GET /user/verify_token with the fixed uid and the encoded
            // token.
            @Override
            public void loginByAccessToken(String userId, String token, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/user/verify_token"
                        + "?uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token);
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // Same query shape as loginByAccessToken, against /user/list_assets.
            @Override
            public void getAssets(String userId, String token, Callback cb) {
                String url = AppConfigModule.API_BASE_URL + "/user/list_assets"
                        + "?uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token);
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }
        };

        // 账号管理器初始化
        UserAccountManagerBuilder builder = new UserAccountManagerBuilder();
        builder.setType(0);
        builder.setAppContext(mAppContext);
        builder.setApiClient(accountService);
        builder.setAppId(AppConfigModule.APP_ID);
        builder.setApiBaseUrl(AppConfigModule.API_BASE_URL);
        builder.setRedirectUrl(AppConfigModule.OAUTH_REDIRECT_URL);
        // The builder receives this service plus the app id, base URL and redirect URL from
        // AppConfigModule; a new manager is built on each call.
        UserAccountManager mUserAccountManager = builder.build();
        return mUserAccountManager;
    }


    // 支付模块
    public PaymentManager providesPaymentManager() {

        // 实例化api属性
        PaymentService paymentService = new PaymentService() {

            // Argument roles differ from their names: orderId goes out as msgId, extParam goes out
            // as sign, and type must be the text of a JSON object, which becomes the POST body.
            @Override
            public void dopay(String sender, String userId, String token, String orderId, String type, String extParam, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/pay/dopay"
                        + "?sender=" + encodeString(sender)
                        + "&uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token)
                        + "&msgId=" + encodeString(orderId)
                        + "&sign=" + encodeString(extParam)
                        ;

                // Parsing runs on the caller's thread before anything is queued, so a type that is
                // not a JSON object throws from dopay itself; Gson re-serializes it compactly,
                // e.g. { "a" : 1 } is sent as {"a":1}.
                JsonObject json = new JsonParser().parse(type).getAsJsonObject();
                RequestBody body = RequestBody.create(JSON, json.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // Confirms an order with a GET to /pay/complete; orderId keeps its own key here.
            @Override
            public void complete(String sender, String userId, String token, String orderId, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/pay/complete"
                        + "?sender=" + encodeString(sender)
                        + "&uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token)
                        + "&orderId=" + encodeString(orderId)
                        ;

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // payMethod is sent under the sign key, alongside the encoded orderId.
            @Override
            public void getOrderStatus(String sender, String userId, String token, String orderId, String payMethod, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/pay/order/status"
                        + "?sender=" + encodeString(sender)
                        + "&uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token)
                        + "&orderId=" + encodeString(orderId)
                        + "&sign=" + encodeString(payMethod)
                        ;

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // Same as getOrderStatus without an order id, against /pay/order/history.
            @Override
            public void getOrderHistory(String sender, String userId, String token, String payMethod, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/pay/order/history"
                        + "?sender=" + encodeString(sender)
                        + "&uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token)
                        + "&sign=" + encodeString(payMethod)
                        ;

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }

            // The URL carries only uid and token, and data travels as the POST body.
            @Override
            public void getSignature(String sender, String token, String data, Callback cb) {
                final String url = AppConfigModule.API_BASE_URL + "/pay/getSignature"
                        + "?uid=" + AGREED_USER_ID
                        + "&token=" + encodeString(token)
                        ;

                // Base64.DEFAULT wraps lines and ends with a newline, so "hi" becomes "aGk=\n";
                // getBytes uses the platform default charset.
                data = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);

                RequestBody body = RequestBody.create(TEXT, data);

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                defaultHttpClient.newCall(request).enqueue(cb);
            }
        };

        // PaymentManager parses this service's responses and reposts the results to the main
        // thread.
        PaymentManager paymentManager = new PaymentManager(paymentService);
        return paymentManager;
    }

    // 计费模块
    public ProductManager providesProductManager() {

        // 实例化api属性
        ProductService productService = new ProductService() {

            // Issues GET /products/strategy/generate for a single product id.
            @Override
            public void getProduct(String sender, String appId, String userId, String productId, Callback callback) {
                // These values are URL-encoded, and the userId
                // argument goes out as token.
                final String url = AppConfigModule.API_BASE_URL + "/products/strategy/generate"
                        + "?sender=" + encodeString(sender)
                        + "&user_id=" + AGREED_USER_ID
                        + "&token=" + encodeString(userId)
                        + "&product_id=" + encodeString(productId)
                        ;

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(callback);
            }

            @Override
            public void getProducts(String sender, String appId, String userId, String[] productIds, Callback callback) {
                // Repeats product_id once per id, so {"a","b"} gives &product_id=a&product_id=b;
                // an empty array adds nothing. Ids are URL-encoded.
                String where = "";
                // A null productIds array throws here, before any request is built.
                for (String productId : productIds) {
                    where += "&product_id=" + encodeString(productId);
                }
                // Here token precedes user_id, and the repeated product_id pairs come last, after
                // the fixed keys.
                final String url = AppConfigModule.API_BASE_URL + "/products/strategy/generate_multi"
                        + "?sender=" + encodeString(sender)
                        + "&token=" + encodeString(userId)
                        + "&user_id=" + AGREED_USER_ID
                        + where
                        ;

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                defaultHttpClient.newCall(request).enqueue(callback);
            }
        };

        ProductManager productManager = new ProductManager(productService);
        return productManager;
    }

    /**
     * URL-encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". If the charset were rejected,
     * it logs the trace and returns "", sending the parameter empty rather than failing.
     */
    private String encodeString(String str) {
        try {
            String encodeStr = URLEncoder.encode(str, "utf-8");
            return encodeStr;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
