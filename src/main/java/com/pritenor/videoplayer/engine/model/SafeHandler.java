package com.pritenor.videoplayer.engine.model;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A handler holding its target weakly, so pending posts do not keep the target alive.
 */
public class SafeHandler<T> extends Handler {
    private final WeakReference<T> mReference;

    public SafeHandler(T object, Looper looper) {
        super(looper);
        mReference = new WeakReference<>(object);
    }

    public T getReference() {
        return mReference.get();
    }
}
