/*
 * Requests product strategies for a set of product ids through an injected ProductService and
 * reports them to a ProductCallback. getProduct checks the app id and token, then hands the
 * service an OkHttp Callback. That callback reads the body with getBody, parses it into
 * ProductResponse and picks out the array with getProductArray. Every network outcome is posted to
 * a main-looper Handler, so ProductCallback runs on the main thread. Each request captures the
 * flag made by generateFlag, and a reply is dropped when mState no longer matches that captured
 * flag.
 */
package com.midavia.apps.boss.product;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.midavia.apps.boss.util.Constant;
import com.midavia.apps.boss.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 产品管理
 *
 */

public class ProductManager {
    /**
     * This is the success code inside the response body, not the HTTP status. It is compared with
     * ProductResponse.errCode, which widens to long.
     */
    private static final long ERROR_OK = 200;

    private ProductService mProductService;
    private Handler mHandler;
    private String mState;

    /**
     * onFailure receives either a local code from Constant (9001, 9002 or 9004) or the server's
     * own err_code.
     */
    public interface ProductCallback {
        void onSuccess(JsonArray products);
        void onFailure(int code);
    }


    public ProductManager(ProductService service) {
        //初始化控制器
        mProductService = service;
        //生成标志位
        mState = generateFlag();
        //获取主Handler，用于线程切换
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void getProduct(String userId, String appId, String devAccessToken,
                              String[] productIds, final ProductCallback callback) {
        //保存当前的flag
        final String savedFlag = mState;
        // Only appId and the token are checked. This failure is reported synchronously on the
        // caller's thread, unlike the posted results below.
        if (Utils.isEmpty(appId) || Utils.isEmpty(devAccessToken)) {
            if (callback != null) {
                callback.onFailure(Constant.SERVER_ERROR_NO_USER);
            }
            return;
        }
        //获取商品
        mProductService.getProducts(userId, appId, devAccessToken, productIds, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //当前生效的是否是当前请求
                if (!savedFlag.equals(mState)) {
                    return;
                }
                //服务器错误直接下发callbak
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(Constant.SERVER_ERROR_HTTP_FAILED);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                //当前生效的是否是当前请求
                if (!savedFlag.equals(mState)) {
                    return;
                }
                //获取商品信息，解析
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    //获取body
                    String content = getBody(response);
                    //解析
                    if (TextUtils.isEmpty(content)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //回调客户端
                                if (callback != null) {
                                    callback.onFailure(Constant.SERVER_ERROR_HTTP_NO_BODY);
                                }
                            }
                        });
                        return;
                    }
                    //解析
                    final ProductResponse res;
                    try {
                        // Malformed JSON reports 9001, the same code as a transport failure. res
                        // is final so the posted Runnable can read errCode.
                        res = gson.fromJson(content, ProductResponse.class);
                    } catch (JsonParseException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //回调客户端
                                if (callback != null) {
                                    callback.onFailure(Constant.SERVER_ERROR_HTTP_FAILED);
                                }
                            }
                        });
                        return;
                    }
                    //获取商品
                    final JsonArray productArray = getProductArray(res);

                    //回调
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //回调客户端
                            if (productArray != null) {
                                if (callback != null) {
                                    callback.onSuccess(productArray);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(res.errCode);
                                }
                            }
                        }
                    });
                } else {
                    response.body().close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //回调客户端
                            if (callback != null) {
                                callback.onFailure(Constant.SERVER_ERROR_HTTP_FAILED);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * 获取商品
     *
     * @param res
     * @return
     */
    private JsonArray getProductArray(ProductResponse res) {
        JsonArray productArray = null;
        if (res.errCode == ERROR_OK) {
            productArray = res.productStrategies;
        }
        return productArray;
    }

    /**
     * 从Response中获取body的内容
     *
     * @param response 请求的响应
     * @return body的字符串内容
     */
    private String getBody(Response response) {
        String ret = null;
        try {
            // Reads the whole body as a string. The close below runs whether or not reading
            // succeeded.
            ret = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        response.body().close();
        return ret;
    }

    /**
     * 生产唯一的flag，用于区别本次操作
     *
     * @return
     */
    private String generateFlag() {
        //开机以来的毫秒数
        long uptimeMills = SystemClock.uptimeMillis();
        //生成随机数
        Random random = new Random(uptimeMills);
        // A Random seeded with uptime is deterministic, so two managers created in the same uptime
        // millisecond get the same flag.
        return String.valueOf(random.nextLong());
    }
}
