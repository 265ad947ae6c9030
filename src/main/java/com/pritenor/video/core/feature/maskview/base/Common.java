/*
 * Package-private helpers for the mask view: one gives a component's view mask layout params
 * carrying its offsets, anchor and fit position; the other turns a view's window position into a
 * rectangle relative to the mask origin.
 */
package com.pritenor.video.core.feature.maskview.base;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

class Common {

    static View componentToView(LayoutInflater inflater, Component component, String group, int count) {
        View view = component.getView(inflater, group, count);
        MaskView.LayoutParams lp = new MaskView.LayoutParams(MaskView.LayoutParams.WRAP_CONTENT, MaskView.LayoutParams.WRAP_CONTENT);
        lp.offsetX = component.getXOffset();
        lp.offsetY = component.getYOffset();
        lp.targetAnchor = component.getAnchor();
        lp.targetParentPosition = component.getFitPosition();
        view.setLayoutParams(lp);
        return view;
    }

    static Rect getViewAbsRect(View view, int maskX, int maskY) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect absRect = new Rect();
        absRect.set(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
        // A 100x50 view at window (30, 200), with the mask at (0, 80), yields (30, 120, 130, 170).
        absRect.offset(-maskX, -maskY);
        return absRect;
    }
}
