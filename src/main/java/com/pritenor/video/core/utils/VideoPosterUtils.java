/*
 * Shows a video poster in an ImageView. A local video gets its thumbnail through a shared
 * thumbnail task pool, and any other source is loaded from the poster URL by the image loader.
 */
package com.pritenor.video.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.pritenor.video.framework.imageloader.ImgUtils;

public class VideoPosterUtils {

    /**
     * 显示视频海报
     *
     * @param context
     * @param imageView 海报控件
     * @param posterUrl 海报地址
     * @param videoSrc  视频来源
     */
    public void loadPoster(Context context, ImageView imageView, String posterUrl, String videoSrc) {
        // The match ignores case, so "LOCAL" also counts; any other value, including null, takes
        // the URL branch.
        if ("local".equalsIgnoreCase(videoSrc)) {  // 本地视频
            loadThumbnailByMiCodec(context, posterUrl, imageView);
        } else {
            ImgUtils.loadmineImage(imageView, posterUrl);
        }
    }

    public void loadThumbnailByMiCodec(Context context, String path, ImageView imageView) {
        // Queues the path and view on a single pool instance built from the context, so the
        // thumbnail loads later, not in this call.
        ThumbnailTaskPool.getInstance(context).pushBackTask(path, imageView);
    }
}
