/*
 * Gson model of a product query reply. ProductManager uses productStrategies only when errCode is
 * 200.
 */
package com.midavia.apps.boss.product;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * 产品相关响应
 *
 */

public class ProductResponse {
    @SerializedName("err_code")
    public int errCode;

    public String description;

    @SerializedName("product_strategies")
    public JsonArray productStrategies;

}
