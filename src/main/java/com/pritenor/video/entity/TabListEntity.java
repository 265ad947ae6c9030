/*
 * Adapts a tab response to the paging base class. The generic getList and setList read and write
 * the tab_list field, so PageEntity code sees the tabs as its page items, while eid and guide_list
 * are carried alongside.
 */
package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingListEntity;

import java.io.Serializable;
import java.util.List;

public class TabListEntity extends PageEntity<TabEntity> implements Serializable {

    @SerializedName("tab_list")
    private List<TabEntity> tabList;

    @SerializedName("eid")
    private String eid;

    @SerializedName("guide_list")
    private List<GuideSettingListEntity> guideSettingList;

    /**
     * Returns the stored list itself, null when tab_list was absent.
     */
    @Override
    public List<TabEntity> getList() {
        return this.tabList;
    }

    @Override
    public void setList(List<TabEntity> list) {
        this.tabList = list;
    }


    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }


    public List<GuideSettingListEntity> getGuideSettingList() {
        return guideSettingList;
    }

    public void setGuideSettingList(List<GuideSettingListEntity> guideSettingList) {
        this.guideSettingList = guideSettingList;
    }
}
