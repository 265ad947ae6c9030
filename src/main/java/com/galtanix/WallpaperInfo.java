package com.galtanix;

import java.io.Serializable;
import java.util.List;

/**
 * One lock-screen wallpaper item as the lock-screen provider sends it (JSON field names are the
 * field names). The *ColorValue fields and the ad flag are worked out on this side by
 * ChargingActivity.adjustWallpapers.
 */
public class WallpaperInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String title;
    public String content;
    public String cp;
    public String wallpaperUri;
    public String landingPageUrl;
    public String authority;
    /** Extra JSON, read as an ExtWallpaperInfo. */
    public String ex;
    public String albumId;
    public boolean like;
    public boolean supportLike;
    public List<ItemAction> actions;
    public List<String> taglist;
    /** 0 none, 1 or 2 as the ex "link_type" says. */
    public int linkType;

    public int titleColorValue;
    public int contentColorValue;
    public int cpColorValue;
    public int fromColorValue;

    private boolean isAd;

    public void setIsAd() {
        isAd = true;
    }

    public boolean isAd() {
        return isAd;
    }
}
