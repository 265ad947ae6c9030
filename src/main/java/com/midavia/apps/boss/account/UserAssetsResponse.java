/*
 * Gson-mapped asset response: the JSON key err_code fills errCode, while description and assets
 * map by field name.
 */
package com.midavia.apps.boss.account;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class UserAssetsResponse {
    @SerializedName("err_code")
    public int errCode;
    public String description;
    public JsonArray assets;
}
