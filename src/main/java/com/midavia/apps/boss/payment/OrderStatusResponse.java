/*
 * Gson target for order status and history replies: err_code fills errCode and orders stays raw
 * JSON.
 */
package com.midavia.apps.boss.payment;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class OrderStatusResponse {
    @SerializedName("err_code")
    public int errCode;
    public String description;
    public JsonArray orders;
}
