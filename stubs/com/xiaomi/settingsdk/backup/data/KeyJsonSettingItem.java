// Stand-in for the MIUI settings cloud-backup SDK: one JSON value of a DataPackage.
package com.xiaomi.settingsdk.backup.data;

import org.json.JSONObject;

public class KeyJsonSettingItem {
    private final JSONObject mValue;

    KeyJsonSettingItem(JSONObject value) {
        mValue = value;
    }

    public JSONObject getValue() {
        return mValue;
    }
}
