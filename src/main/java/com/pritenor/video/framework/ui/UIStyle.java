/*
 * Holds a single integer style that starts at 0 and is returned by getStyle; the three
 * style-change callbacks do nothing here.
 */
package com.pritenor.video.framework.ui;

import com.pritenor.video.framework.impl.IUIStyle;

public class UIStyle implements IUIStyle {

    private int mStyle = 0;

    @Override
    public void setStyle(int style) {
        mStyle = style;
    }

    @Override
    public int getStyle() {
        return mStyle;
    }

    @Override
    public void onStyleChange(int style) {

    }

    @Override
    public void onStyleLight() {

    }

    @Override
    public void onStyleDark() {

    }

}
