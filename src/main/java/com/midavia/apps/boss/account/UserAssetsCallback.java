/*
 * Delivers asset lookup results as a JsonArray or an integer failure code.
 */
package com.midavia.apps.boss.account;

import com.google.gson.JsonArray;

public interface UserAssetsCallback {
    void onSuccess(JsonArray assets);
    void onFailure(int code);
}
