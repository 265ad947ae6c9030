package com.pritenor.video.core.feature.maskview.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown on the mask, placed beside the highlighted target.
 */
public interface Component {
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater, String group, int count);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
