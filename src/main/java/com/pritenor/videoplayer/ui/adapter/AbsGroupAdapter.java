package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;

import com.pritenor.video.settings.BaseGroupAdapter;

import java.util.List;

/**
 * The group adapter of the player's lists, reached through getContext().
 */
public abstract class AbsGroupAdapter<T> extends BaseGroupAdapter<T> {
    public AbsGroupAdapter(Context context) {
        super(context);
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getGroup() {
        return mGroup;
    }
}
