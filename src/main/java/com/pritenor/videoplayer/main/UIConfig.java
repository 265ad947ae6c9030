/*
 * Integer codes 0 to 5 naming video size styles, plain ints rather than an enum, so any int
 * compiles where one is expected.
 */
package com.pritenor.videoplayer.main;

public class UIConfig {
    public static final int VIDEO_SIZE_STYLE_AUTO = 0;
    public static final int VIDEO_SIZE_STYLE_FULL_SCREEN = 1;
    public static final int VIDEO_SIZE_STYLE_ADAPT_WIDTH = 2;
    public static final int VIDEO_SIZE_STYLE_ADAPT_HEIGHT = 3;
    public static final int VIDEO_SIZE_STYLE_16_9 = 4;
    public static final int VIDEO_SIZE_STYLE_4_3 = 5;
}
