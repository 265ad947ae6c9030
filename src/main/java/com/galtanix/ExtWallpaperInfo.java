/*
 * Holds the key-value pairs parsed from an entry's ex JSON as a HashMap of strings, with typed
 * getters and setters over fixed keys. ChargingActivity has Gson fill it, then reads the colours,
 * album id, item actions, tags and link type through the getters. toString serialises the map back
 * to JSON.
 */
package com.galtanix;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Every value is stored as a string, so structured data such as the item actions is kept as a JSON
 * string inside the map.
 */
public class ExtWallpaperInfo extends HashMap<String, String> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Json definition:
     * "title_color": "#ffffffff", //标题颜色
     * "content_color": "#ffffffff", //文字说明颜色
     * "share_src_color": "#ffffffff", //来源颜色
     * "water_mark_color": "#ffffffff", //cp颜色
     */
    public String getTitleColor() {
        return this.get("title_color");
    }

    public void setTitleColor(String titleColor) {
        this.put("title_color", titleColor);
    }

    public String getContentColor() {
        return this.get("content_color");
    }

    public void setContentColor(String contentColor) {
        this.put("content_color", contentColor);
    }

    public String getShareSourceColor() {
        return this.get("share_src_color");
    }

    public void setShareSourceColor(String shareSrcColor) {
        this.put("share_src_color", shareSrcColor);
    }

    public String getWaterMarkColor() {
        return this.get("water_mark_color");
    }

    public void setWaterMarkColor(String waterMarkColor) {
        this.put("water_mark_color", waterMarkColor);
    }

    public void setAlbumId(String albumId) {
        this.put("album_id", albumId);
    }

    public String getAlbumId() {
        return this.get("album_id");
    }

    /**
     * Stores the list as JSON text. getItemActions returns that text unparsed, and
     * ChargingActivity parses it back into ItemAction objects.
     */
    public void setItemActions(List<ItemAction> itemActions) {
        Gson gson = new Gson();
        this.put("item_actions", gson.toJson(itemActions));
    }

    public String getItemActions() {
        return this.get("item_actions");
    }

    public void setTags(String tags) {
        this.put("tag_list", tags);
    }

    public String getTags() {
        return this.get("tag_list");
    }

    public void setLinkType(String linkType) {
        this.put("link_type", linkType);
    }

    public String getLinkType() {
        return this.get("link_type");
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
