/*
 * Read-only asset record bound from JSON. Some fields take their snake_case key from
 * @SerializedName, while purchase_type and the others bind by their own names. ext stays a raw
 * JsonObject, read as text or by key.
 */
package com.midavia.apps.boss.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class UserAsset {

    @SerializedName("asset_id")
    private int assetId;
    @SerializedName("asset_name")
    private String assetName;
    @SerializedName("asset_count")
    private double assetCount;
    private String type;
    @SerializedName("start_time")
    private long startTime;
    private int duration;
    /**
     * No annotation, so this binds from the key "purchase_type" itself.
     */
    private String purchase_type;
    private JsonObject ext;

    public int getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public double getAssetCount() {
        return assetCount;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getPurchaseType() {
        return purchase_type;
    }

    /**
     * Returns null, not "null" text, when the JSON had no ext.
     */
    public String getExt() {
        if (ext != null) {
            return ext.toString();
        } else {
            return null;
        }
    }

    /**
     * A missing key yields "" here, not null as in ProductStrategies. A missing ext, which getExt
     * also tolerates, yields "" as a missing key does.
     */
    public String getExtEntry(String key){
        if(ext != null && ext.has(key)){
            // A key present with JSON null also yields "", as a missing key does.
            if (ext.get(key)!=null && !ext.get(key).isJsonNull()) {
                return ext.get(key).getAsString();
            }else{
                return "";
            }
        }
        return "";
    }
}
