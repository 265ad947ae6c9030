/*
 * Models a local push response. Gson fills a switch flag, two notice payloads and an allowed time
 * window from snake_case JSON keys, on top of the fields inherited from ResponseEntity. Each
 * getter and setter reads or replaces its field directly, and the class is Serializable so it can
 * be written with Java serialization.
 */
package com.pritenor.video.core.entity.localpush;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.entity.PushCommonEntity;

import java.io.Serializable;

public class LocalPushEntity extends ResponseEntity implements Serializable {

    @SerializedName(value = "switch_open")
    private boolean switchOpen;

    /**
     * The notice and time-window objects stay null when their keys are absent, so callers must
     * null-check them before use.
     */
    @SerializedName(value = "active_notice")
    private PushCommonEntity activeNotice;

    @SerializedName(value = "normal_notice")
    private PushCommonEntity normalNotice;

    @SerializedName(value = "allow_time_region")
    private AllowTimeRegionEntity allowTimeRegion;

    public void setSwitchOpen(boolean switchOpen) {
        this.switchOpen = switchOpen;
    }

    public boolean isSwitchOpen() {
        return switchOpen;
    }

    public PushCommonEntity getActiveNotice() {
        return activeNotice;
    }

    public void setActiveNotice(PushCommonEntity activeNotice) {
        this.activeNotice = activeNotice;
    }

    public PushCommonEntity getNormalNotice() {
        return normalNotice;
    }

    public void setNormalNotice(PushCommonEntity normalNotice) {
        this.normalNotice = normalNotice;
    }

    public AllowTimeRegionEntity getAllowTimeRegion() {
        return allowTimeRegion;
    }

    public void setAllowTimeRegion(AllowTimeRegionEntity allowTimeRegion) {
        this.allowTimeRegion = allowTimeRegion;
    }

    /**
     * The text lists the two notices and the time window but leaves out switchOpen and every
     * inherited field.
     */
    @Override
    public String toString() {
        return "LocalPushEntity{" +
                "activeNotice=" + activeNotice +
                ", normalNotice=" + normalNotice +
                ", allowTimeRegion=" + allowTimeRegion +
                '}';
    }
}
