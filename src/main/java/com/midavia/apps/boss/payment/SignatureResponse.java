package com.midavia.apps.boss.payment;

import com.google.gson.annotations.SerializedName;

/**
 * 支付中心-获取签名的响应
 *
 */

public class SignatureResponse {
    // err_code
    @SerializedName("err_code")
    public int errCode;
    // err_msg
    public String description;
    // 签名
    public String sign;
}
