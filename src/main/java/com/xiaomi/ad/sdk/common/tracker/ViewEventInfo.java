/*
 * Carries the screen coordinates of a click's touch-down and touch-up points.
 */
package com.xiaomi.ad.sdk.common.tracker;

public class ViewEventInfo {

    public int clickDownX;
    public int clickDownY;
    public int clickUpX;
    public int clickUpY;

}
