/*
 * Abstract base for a playable item whose title, ci, Uri and plugin id come from subclasses;
 * getExtra creates its string map on first use and never returns null.
 */
package com.pritenor.videoplayer.engine.model;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseUri {

    protected Map<String,String> mExtra;

    public Map<String,String> getExtra(){
        if (mExtra==null) {
            mExtra = new HashMap<>();
        }
        return mExtra;
    }

    public abstract String getTitle();

    public abstract int getCi();

    public abstract Uri getUri();

    public abstract String getPluginId();

}
