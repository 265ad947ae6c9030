/*
 * Holds the header's visibility flags, all shown by default; buildHeaderStyle(true) hides the
 * comment, sub and point parts, while false keeps all three shown.
 */
package com.pritenor.video.feature.detail.ui;

public class HeaderStyle {
    public boolean isShowComment = true;
    public boolean isShowSub = true;
    public boolean isShowPoint = true;
    public boolean isWaterMelon = true;

    public static HeaderStyle buildHeaderStyle(boolean isWaterMelon) {
        HeaderStyle headerStyle = new HeaderStyle();
        headerStyle.isWaterMelon = isWaterMelon;
        if (isWaterMelon) {
            headerStyle.isShowComment = false;
            headerStyle.isShowSub = false;
            headerStyle.isShowPoint = false;
        }
        return headerStyle;
    }
}
