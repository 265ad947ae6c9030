/*
 * Swaps a main view for a loading, error, empty or caller-supplied view through a ViewSwitcher,
 * inflating default layouts for loading and error when none is given. Click listeners are stored
 * per type and attached at switch time, so a listener set after a switch affects only later
 * switches.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pritenor.video.framework.R;
import com.pritenor.video.framework.utils.ViewSwitcher;

import java.util.HashMap;
import java.util.Map;

public class UIViewSwitcher {

    private LayoutInflater mInflater;
    private ViewSwitcher mViewSwitcher;
    private Map<ViewType, View.OnClickListener> mListenerMap;

    public UIViewSwitcher(Context context, View mainView) {
        mListenerMap = new HashMap<>();
        mViewSwitcher = new ViewSwitcher(mainView);
        mInflater = LayoutInflater.from(context);
    }

    public void switchView(ViewType type) {
        switchView(type, null);
    }

    public void switchView(ViewType type, View customView) {
        // The main view gets no listener and needs no inflation.
        if (type == ViewType.MAIN_VIEW) {
            mViewSwitcher.showMainView();
            return;
        }
        // EMPTY_VIEW has no default layout, so without a custom view null is passed on.
        if (customView == null) {
            if (type == ViewType.LOADING_VIEW) {
                // A new view is inflated on each switch with no parent, so the layout root's
                // layout_ attributes are not applied.
                customView = mInflater.inflate(R.layout.ui_default_loading, null);
            } else if (type == ViewType.ERROR_VIEW) {
                customView = mInflater.inflate(R.layout.ui_default_error, null);
            }
        }

        View.OnClickListener listener = mListenerMap.get(type);
        if (customView != null && listener != null) {
            customView.setOnClickListener(listener);
        }
        mViewSwitcher.showCustomView(customView);
    }

    public void setOnClickListener(ViewType type, View.OnClickListener listener) {
        mListenerMap.put(type, listener);
    }

    public enum ViewType {
        MAIN_VIEW,
        LOADING_VIEW,
        ERROR_VIEW,
        EMPTY_VIEW
    }
}
