/*
 * Process-wide static switches for small-video playback. Autoplay, the volume check, cache use and
 * comment use are plain in-memory fields that return to their initializers on each process start:
 * cache and comments start true, the others false. The H5 author-page choice is not cached and is
 * read from Settings on every call.
 */
package com.pritenor.video.framework.constant;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.FrameworkApplication;

public class SmallVideoConfig {

    private static boolean sIsAutoPlay;

    // 小视频静音播放
    private static boolean sIsCheckVolumeLow;

    private static boolean sUseCache = true;

    private static boolean sUseComments = true;
    private static boolean mSubscribeSwitch;

    public static boolean isAutoPlay() {
        return sIsAutoPlay;
    }

    public static void setAutoPlay(boolean isAutoPlay) {
        SmallVideoConfig.sIsAutoPlay = isAutoPlay;
    }

    public static boolean isCheckVolumeLow() {
        return sIsCheckVolumeLow;
    }

    public static void setIsCheckVolumeLow(boolean isCheckVolumeLow) {
        SmallVideoConfig.sIsCheckVolumeLow = isCheckVolumeLow;
    }

    public static boolean isUseCache() {
        return sUseCache;
    }

    public static void setUseCache(boolean useCache) {
        SmallVideoConfig.sUseCache = useCache;
    }

    public static boolean subscribeIsOpen() {
        return mSubscribeSwitch;
    }

    /**
     * 是否使用h5的作者主页
     */
    public static boolean useH5AuthorPage() {
        // Reads the setting through the application context on each call, so a changed setting
        // takes effect without restarting.
        return Settings.useSmallVideoAuthorPageH5(FrameworkApplication.getAppContext());
    }

    /**
     * 小视频是否使用自家评论组件
     */
    public static boolean useComments(){
        return sUseComments;
    }
}
