/*
 * Gson-mapped response that carries the list of guide settings under the JSON key guide_setting
 * and the tab they belong to under tab_id, and is Serializable so it can be passed or stored as
 * one object.
 */
package com.pritenor.video.core.feature.maskview.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;
import java.util.List;

public class GuideSettingListEntity extends ResponseEntity implements Serializable {
    @SerializedName("guide_setting")
    private List<GuideSettingEntity> guideSettings;

    @SerializedName("tab_id")
    private String tabId;

    public List<GuideSettingEntity> getGuideSettings() {
        return guideSettings;
    }

    public void setGuideSettings(List<GuideSettingEntity> guideSettings) {
        this.guideSettings = guideSettings;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
