/*
 * Gson-mapped style holding one float from the "radio" key, which keeps the inherited UNKNOW_FLOAT
 * default when the key is absent.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

public class BannerStyle extends BaseStyleEntity {

    /**
     * 宽高比,float
     */
    @SerializedName("radio")
    private float radio = UNKNOW_FLOAT;

    public float getRadio() {
        return radio;
    }

    public void setRadio(float radio) {
        this.radio = radio;
    }

}
