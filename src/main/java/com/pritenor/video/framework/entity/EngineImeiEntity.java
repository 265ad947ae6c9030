/*
 * Plain serializable holder of a name and an IMEI string, set and read through setters and getters
 * with no checks, so either may be null.
 */
package com.pritenor.video.framework.entity;

import java.io.Serializable;

/**
 * A named IMEI of the factory (manufacture) mode list.
 */
public class EngineImeiEntity implements Serializable {

    private String name;
    private String imei;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
