package com.pritenor.video.framework.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler of the app's own: on the given looper (the current thread's by default), with an
 * optional callback.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.myLooper());
    }

    public WeakHandler(Looper looper) {
        super(looper);
    }

    public WeakHandler(Handler.Callback callback) {
        super(Looper.myLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
