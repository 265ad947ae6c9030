/*
 * Wraps one ConfigEntity that Gson reads from the "config" key; toString prints it through
 * ConfigEntity's own toString, or prints "null" when the key was absent.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.core.entity.localpush.ConfigEntity;

import java.io.Serializable;

public class PushCommonEntity implements Serializable {

    @SerializedName(value = "config")
    private ConfigEntity config;

    public ConfigEntity getConfig() {
        return config;
    }

    public void setConfig(ConfigEntity config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "PushCommonEntity{" +
                "config=" + config +
                '}';
    }
}
