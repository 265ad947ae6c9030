/*
 * Gson target for the /pay/complete reply; PaymentManager reads only errCode from it, and getJson
 * turns the order fields back into JSON text.
 */
package com.midavia.apps.boss.payment;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class PaymentCompleteResponse {
    /**
     * Named err_code in the reply; PaymentManager compares it against 200.
     */
    @SerializedName("err_code")
    public int errCode;
    public String description;
    public String userid;
    public String requestid;
    public String payid;
    public String price;
    public String payment;
    public String type;
    public String status;
    public String createTime;
    public String updateTime;
    public String detail;
    public String ext1;
    public String ext2;
    public String orderId;

    /**
     * Writes every field except errCode and description, in declaration order, so an orderId set
     * through setOrderId appears as the last key.
     */
    public String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("userid", userid);
        json.addProperty("requestid", requestid);
        json.addProperty("payid", payid);
        json.addProperty("price", price);
        json.addProperty("payment", payment);
        json.addProperty("type", type);
        json.addProperty("status", status);
        json.addProperty("createTime", createTime);
        json.addProperty("updateTime", updateTime);
        json.addProperty("detail", detail);
        json.addProperty("ext1", ext1);
        json.addProperty("ext2", ext2);
        json.addProperty("orderId", orderId);
        return json.toString();
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
