package com.pritenor.videoplayer.ui.widget;

import android.content.Context;

/**
 * The group adapter of the player's episode lists: settings.BaseGroupAdapter plus the playing
 * episode, which each list marks in its own way.
 */
public abstract class BaseGroupAdapter<T> extends com.pritenor.video.settings.BaseGroupAdapter<T> {
    public BaseGroupAdapter(Context context) {
        super(context);
    }

    public void setSelectedEpisode(int episode) {
    }
}
