// Stand-in for the MIUI settings cloud-backup SDK: the settings of one backup, keyed JSON values,
// packed to and from one JSON object.
package com.xiaomi.settingsdk.backup.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * fromJson throws JSONException when any value is not a JSON object; a repeated key in addKeyJson
 * replaces the earlier value.
 */
public class DataPackage {
    private final Map<String, KeyJsonSettingItem> mItems = new LinkedHashMap<>();

    public void addKeyJson(String key, JSONObject value) {
        mItems.put(key, new KeyJsonSettingItem(value));
    }

    public KeyJsonSettingItem get(String key) {
        return mItems.get(key);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, KeyJsonSettingItem> entry : mItems.entrySet()) {
            json.put(entry.getKey(), entry.getValue().getValue());
        }
        return json;
    }

    public static DataPackage fromJson(JSONObject json) throws JSONException {
        DataPackage dataPackage = new DataPackage();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dataPackage.addKeyJson(key, json.getJSONObject(key));
        }
        return dataPackage;
    }
}
