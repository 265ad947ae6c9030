/*
 * Product lookups whose results arrive through an OkHttp Callback. ProductManager calls only
 * getProducts, passing the caller's id array.
 */
package com.midavia.apps.boss.product;

import okhttp3.Callback;

/**
 * 产品相关服务
 *
 */

public interface ProductService {
    public void getProduct(String userId, String appId, String devAccessToken,
                                 String productId, Callback callback);

    public void getProducts(String userId, String appId, String devAccessToken,
                            String[] productIds, Callback callback);
}
