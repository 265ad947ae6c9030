/*
 * Carries the startup response as Gson reads it: experiment flags, ranking categories, the
 * SwitchTabEntity switch set, exit-list cards and their refs, a local-push config, a desktop card
 * and API address entries. Most collections and the switch set are initialised, so their getters
 * return empty objects rather than null when a key is missing.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.framework.entity.NetEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartupEntity extends PageEntity<TinyCardEntity> implements Serializable {

    @SerializedName(value = "eid")
    private String eid;

    @SerializedName("ab_plus_open")
    private int abPlusOpen = 0;

    @SerializedName("draw_frames")
    private int drawFrames = 0;

    /**
     * No default, so this is null when the key is missing.
     */
    @SerializedName("ranking_categories")
    private List<RankCategoryBean> categoryBeans;

    @SerializedName("switch_tab")
    private SwitchTabEntity switchTab = new SwitchTabEntity();

    /**
     * The PageEntity list here is the "exit_list" cards, which getList returns and setList
     * replaces.
     */
    @SerializedName("exit_list")
    private List<TinyCardEntity> list = new ArrayList<>();

    @SerializedName("exit_refs")
    private Set<String> exitRefs = new HashSet<>();

    /**
     * Also has no default, so it is null when "local_notice" is absent.
     */
    @SerializedName("local_notice")
    private LocalPushEntity localPushEntity;

    /**
     * No default, unlike the collections, so getDesktop returns null when "desktop_Info" is
     * missing; the key has a capital I.
     */
    @SerializedName("desktop_Info")
    private TinyCardEntity desktop;

    /**
     * Has no annotation, so under Gson's default naming it is read from a key named "iconPath";
     * otherwise only setIconPath fills it.
     */
    private String iconPath;

    @SerializedName(value = "api_ips")
    private List<NetEntity> ips = new ArrayList<>();

    public List<NetEntity> getIps() {
        return ips;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public int getAbPlusOpen() {
        return abPlusOpen;
    }

    public void setAbPlusOpen(int abPlusOpen) {
        this.abPlusOpen = abPlusOpen;
    }

    public int getDrawFrames() {
        return drawFrames;
    }

    public SwitchTabEntity getSwitchTab() {
        return switchTab;
    }

    public void setSwitchTab(SwitchTabEntity switchTab) {
        this.switchTab = switchTab;
    }

    @Override
    public List<TinyCardEntity> getList() {
        return list;
    }

    @Override
    public void setList(List<TinyCardEntity> list) {
        this.list = list;
    }

    public Set<String> getExitRefs() {
        return exitRefs;
    }

    public void setExitRefs(Set<String> exitRefs) {
        this.exitRefs = exitRefs;
    }

    public LocalPushEntity getLocalPushEntity() {
        return localPushEntity;
    }

    public TinyCardEntity getDesktop() {
        return desktop;
    }

    public void setDesktop(TinyCardEntity desktop) {
        this.desktop = desktop;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public List<RankCategoryBean> getCategoryBeans() {
        return categoryBeans;
    }

    public void setCategoryBeans(List<RankCategoryBean> categoryBeans) {
        this.categoryBeans = categoryBeans;
    }
}
