package com.pritenor.video.feature.usergrowth;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

/**
 * The user's account-binding answer ("user_bind"): which kind of binding the user has, 0 for none.
 */
public class UserEntity extends ResponseEntity {
    @SerializedName("bind_type")
    private int bingType;

    public int getBingType() {
        return bingType;
    }
}
