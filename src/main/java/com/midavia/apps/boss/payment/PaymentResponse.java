/*
 * Gson-mapped reply to a payment-center request. Only err_code is renamed, so every other field
 * binds to the JSON key spelled the same as the field.
 */
package com.midavia.apps.boss.payment;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 支付中心-支付请求响应
 *
 */

public class PaymentResponse {
    // 错误码
    @SerializedName("err_code")
    public int errCode;
    // 错误描述
    public String description;
    // 订单ID
    public String orderid;
    // 支付请求号
    public String requestid;
    // 支付ID
    public String payid;
    // 交易金额
    public String price;
    // 交易币种
    public String payment;
    // 交易类型
    public String type;
    // 交易状态
    public String status;
    // 创建时间
    public String createTime;
    // 支付完成时间
    public String payTime;
    // 订单更新时间
    public String updateTime;
    public String snapshot;
    // 用户ID
    public String userid;
    public String detail;
    public String cpNotified;
    // 父级ID
    public String parentid;
    // 是否为叶子节点
    public String isLeaf;
    public String ext1;
    public String ext2;

    /**
     * Builds a JSON string from 12 of the 20 fields, leaving out errCode, description, orderid,
     * payTime, snapshot, cpNotified, parentid and isLeaf. addProperty stores a null field as JSON
     * null rather than dropping the key.
     */
    public String getJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("userid", userid);
        obj.addProperty("requestid", requestid);
        obj.addProperty("payid", payid);
        obj.addProperty("price", price);
        obj.addProperty("payment", payment);
        obj.addProperty("type", type);
        obj.addProperty("status", status);
        obj.addProperty("createTime", createTime);
        obj.addProperty("updateTime", updateTime);
        obj.addProperty("detail", detail);
        obj.addProperty("ext1", ext1);
        obj.addProperty("ext2", ext2);
        return obj.toString();
    }
}
