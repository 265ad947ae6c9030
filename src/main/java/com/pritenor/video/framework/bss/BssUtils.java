/*
 * Static helpers for the bss flow: an expiry check for second or millisecond timestamps, a
 * fen-to-unit price string, a guarded preference write, and a builder that turns product strategy
 * JSON into the order string with client info attached.
 */
package com.pritenor.video.framework.bss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.midavia.apps.boss.api.ProductStrategies;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class BssUtils {
    public enum Unit {
        SECOND,
        MILLSECOND
    }
    private static final String TAG = "BssUtils";

    /**
     * A timestamp counts as expired once the clock has passed it; an equal time is still valid. A
     * null unit returns true. E.g. 1700000000 in SECOND becomes 1700000000000 ms before the
     * comparison.
     */
    public static boolean isTimeExpired(long time, Unit unit) {
        if (unit != Unit.SECOND && unit != Unit.MILLSECOND) {
            return true;
        }
        long timeInMills;
        if (unit == Unit.SECOND) {
            timeInMills = time * 1000L;
        } else {
            timeInMills = time;
        }

        if (System.currentTimeMillis() <= timeInMills) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Divides an integer fen string by 100 as a float: "1999" gives "19.99" and "100" gives "1.0".
     * Empty, non-numeric or out-of-int-range input returns "0".
     */
    public static String transformToMibi(String priceInfen) {
        if (TextUtils.isEmpty(priceInfen)) {
            return "0";
        }
        try {
            float price = Integer.valueOf(priceInfen) * 1.0f / 100;
            return String.valueOf(price);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return "0";
    }

    /**
     * Writes nothing unless the context and all four strings are non-empty, so a null account name
     * leaves storage untouched.
     */
    public static void saveToSharePreference(Context context, String accountName, String keyType, String clientId, String value) {
        if (context == null ||
                TextUtils.isEmpty(accountName) ||
                TextUtils.isEmpty(keyType) ||
                TextUtils.isEmpty(clientId) ||
                TextUtils.isEmpty(value)) {
            return;
        }
        SharePreferenceManager.save(context, accountName, keyType, clientId, value);
    }

    /**
     * Parses the strategy JSON. When extParams holds a non-empty value under the pay flag key, it
     * sets product.ext.cp_callback_url to the product's callback URL with that value appended, so
     * base "cb" and flag "7" give "cb7". It then adds description "ok", err_code 200 and
     * client_info.open_id, and serializes the result.
     */
    public static String buildStringForOrder(HashMap<String, String> extParams, ProductStrategies strategies, String openId) {
        String ret = null;

        JsonObject object = new JsonParser().parse(strategies.getJsonString()).getAsJsonObject();
        if (extParams != null && extParams.size() > 0 && extParams.containsKey("funshion_pay")) {
            String flag = extParams.get("funshion_pay");
            if (!TextUtils.isEmpty(flag)) {
                JsonObject product = object.getAsJsonObject("product");
                JsonObject extObject = product.getAsJsonObject("ext");
                String newUrl = strategies.getProduct().getCpCallbackUrl() + flag;
                extObject.addProperty("cp_callback_url", newUrl);
            }
        }
        object.addProperty("description", "ok");
        object.addProperty("err_code", 200);
        JsonObject clientInfo = new JsonObject();
        clientInfo.addProperty("open_id", openId);
        object.add("client_info", clientInfo);
        ret = object.toString();
        return ret;
    }
}
