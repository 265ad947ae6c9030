/*
 * Holds a time window as two integers, read by Gson from the JSON keys from_time and end_time.
 */
package com.pritenor.video.core.entity.localpush;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AllowTimeRegionEntity implements Serializable {

    @SerializedName(value = "from_time")
    public int fromTime;

    @SerializedName(value = "end_time")
    public int endTime;
}
