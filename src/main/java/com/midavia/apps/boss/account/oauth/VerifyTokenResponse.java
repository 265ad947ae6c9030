/*
 * Gson model of the token check reply; OAuthUserAccountManager accepts only err_code 200 with
 * verify_result true.
 */
package com.midavia.apps.boss.account.oauth;

import com.google.gson.annotations.SerializedName;

public class VerifyTokenResponse {
    @SerializedName("err_code")
    public int errCode;
    @SerializedName("verify_result")
    public boolean verifyResult;
    public String description;
}
