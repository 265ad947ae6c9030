/*
 * Two public string constants, each holding a fixed key value.
 */
package com.pritenor.video.core.feature.h5;

public class H5Constants {

    public static final String UI_MYTASK = "ui_mytask";
    public static final String UI_SET_TITLE_COLOR = "UI_SET_TITLE_COLOR";
}
