/*
 * Base for data helpers that keep only weak references to a Context and an IActivityListener, so a
 * helper does not keep its page alive. Either getter can return null once its referent is
 * collected, so callers must check the result.
 */
package com.pritenor.video.framework.ext;

import android.content.Context;

import com.pritenor.video.framework.impl.IActivityListener;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public abstract class BaseData {
    private WeakReference<Context> mContext;
    private WeakReference<IActivityListener> mListener;

    protected BaseData(Context context, IActivityListener listener) {
        this.mContext = new WeakReference<>(context);
        this.mListener = new WeakReference<>(listener);
    }

    protected IActivityListener getActivityListener() {
        if(mListener == null) return null;
        return mListener.get();
    }

    protected Context getContext() {
        if(mContext == null) return null;
        return mContext.get();
    }

}
