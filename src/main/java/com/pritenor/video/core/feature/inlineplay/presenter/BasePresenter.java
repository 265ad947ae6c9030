package com.pritenor.video.core.feature.inlineplay.presenter;

import android.content.Context;

/**
 * Holds the presenter's context, and the view it drives between attachView and detachView.
 */
public class BasePresenter<V> {
    private final Context mContext;
    protected V mViewRef;

    public BasePresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void attachView(V view) {
        mViewRef = view;
    }

    public void detachView() {
        mViewRef = null;
    }
}
