package com.pritenor.video.framework.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows another view in the main view's place (same parent, index and layout params) and back.
 */
public class ViewSwitcher {

    private final View mMainView;
    private View mCustomView;

    public ViewSwitcher(View mainView) {
        mMainView = mainView;
    }

    public void showMainView() {
        removeCustomView();
        mMainView.setVisibility(View.VISIBLE);
    }

    /** A null view leaves the main view hidden with nothing in its place. */
    public void showCustomView(View customView) {
        removeCustomView();
        mMainView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        if (customView == null || parent == null) return;
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        parent.addView(customView, parent.indexOfChild(mMainView), mMainView.getLayoutParams());
        mCustomView = customView;
    }

    private void removeCustomView() {
        if (mCustomView != null && mCustomView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
        }
        mCustomView = null;
    }
}
