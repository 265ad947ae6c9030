/*
 * Pairs a source string with a resolution level and gives the pair value equality on both fields,
 * so instances can be used as keys or deduplicated in collections.
 */
package com.pritenor.videoplayer.engine.model;

import android.text.TextUtils;

public class OnlineEpisodeSource {
    private String mSource;
    private int mResolution;

    public OnlineEpisodeSource(String source, int resolution) {
        mSource = source;
        mResolution = resolution;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public int getResolution() {
        return mResolution;
    }

    public void setResolution(int resolution) {
        this.mResolution = resolution;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OnlineEpisodeSource)) {
            return false;
        }
        OnlineEpisodeSource vs = (OnlineEpisodeSource)obj;
        // TextUtils.equals treats two null sources as equal, so null-source pairs with the same
        // resolution match.
        if (!TextUtils.equals(mSource, vs.mSource) || mResolution != vs.mResolution) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = mSource == null ? 0 : mSource.hashCode();
        // For a null source and resolution 2, the hash is 31 * 0 + 2 = 2. Equal objects share a
        // hash because both fields feed it.
        result = 31 * result + mResolution;
        return result;
    }
}
