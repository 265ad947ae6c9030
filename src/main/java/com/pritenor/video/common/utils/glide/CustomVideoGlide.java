/*
 * Loads a video's locally cached thumbnail image into an ImageView with Glide. Thumbnail files
 * live in one cache directory, each named from MD5.encode of the video path plus ".thumb", and
 * getVideoThumbnail finds them through createThumbFilePath, so any caller using that method gets
 * the same name. The into overloads each fill in defaults and end in the seven-argument version,
 * which looks up the cached path and then configures and starts the request.
 */
package com.pritenor.video.common.utils.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.midavia.apps.boss.util.MD5;
import com.pritenor.video.common.R;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class CustomVideoGlide {

    private static final String TAG = "CustomVideoGlide";

    public static void into(String filePath, ImageView imageView, RequestListener<Bitmap> listener) {
        // Uses R.color.default_image_color as the placeholder shown while loading.
        into(filePath, imageView, R.color.default_image_color, listener);
    }

    public static void into(String filePath, ImageView imageView, int resourceId, RequestListener<Bitmap> listener) {
        // Width and height of 0 make the full version skip its size override.
        into(filePath, 0, 0, resourceId, imageView, listener);
    }

    /**
     * Builds the name from FileUtils.getFileName rather than MD5.encode and roots it in the
     * external cache dir, so it looks in a different place than getVideoThumbnail(String); returns
     * the path only if that file exists, else an empty string.
     */
    private static String getVideoThumbnail(Context context, String filePath) {
        //缓存到本地的缩略图存放路径
        String cachePath = getThumbCachePath(context);
        //创建缓存地址
        new File(cachePath).mkdirs();
        //创建一个缩略图的文件路径
        String thumbFilePath = cachePath + FileUtils.getFileName(filePath) + ".thumb";
        return new File(thumbFilePath).exists() ? thumbFilePath : "";
    }

    private static String getThumbCachePath(Context context) {
        return context.getExternalCacheDir() + "/thumb/";
    }


    @SuppressLint("CheckResult")
    public static void into(String filePath, int width, int height, int emptyResourceId, ImageView imageView, RequestListener<Bitmap> listener) {
        // Passes hasAnim as true, so these callers also get the 0.1 thumbnail request.
        into(filePath, width, height, emptyResourceId, imageView, listener, true);
    }

    @SuppressLint("CheckResult")
    public static void into(String filePath, int width, int height, int emptyResourceId, ImageView imageView, final RequestListener<Bitmap> listener, boolean hasAnim) {
        // An empty path is logged and no request is made, so the view keeps whatever it already
        // shows.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.e(TAG, "filePath is empty");
            return;
        }

        // Yields the cached file path, or an empty string when no thumbnail file exists yet; the
        // request below is made with that value either way.
        String thumbUrl = getVideoThumbnail(filePath);

        WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(imageView);
        RequestBuilder<Bitmap> builder = Glide.with(new WeakReference<>(imageView.getContext()).get())
                .asBitmap()
                .load(thumbUrl)
                .placeholder(emptyResourceId)
                .listener(listener)
                .dontAnimate();

        // The override applies only when both sizes are positive, so for example 320 by 0 is not
        // applied at all.
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }

        // thumbnail(0.1f) adds a request for the same source at one tenth of the target size,
        // shown until the full load finishes; dontAnimate above stays in effect either way.
        if (hasAnim) {
            builder.thumbnail(0.1f);
        }

        // DATA caches the unmodified source data on disk, not the resized bitmap.
        builder
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imageViewWeakReference.get());
    }


    public static String getVideoThumbnail(String filePath) {
        // Empty input returns an empty string before any directory is created.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String thumbUrl = "";
        //缓存到本地的缩略图存放路径
        String cachePath = getThumbCachePath();
        //创建缓存地址
        new File(cachePath).mkdirs();
        //创建一个缩略图的文件路径
        String thumbFilePath = createThumbFilePath(filePath);
        if (new File(thumbFilePath).exists()) {
            thumbUrl = thumbFilePath;
        }
        return thumbUrl;
    }

    private static String getThumbCachePath() {
        return FrameworkConfig.PATH_THUMBNAIL_IMAGES;
    }

    /**
     * Creates the cache directory as a side effect, so the returned path can be written at once;
     * the FrameworkConfig directory string is concatenated directly, so it must end with a
     * separator.
     */
    public static String createThumbFilePath(String filePath) {
        //缓存到本地的缩略图存放路径
        String cachePath = getThumbCachePath();
        //创建缓存地址
        new File(cachePath).mkdirs();
        //创建一个缩略图的文件路径
        return cachePath + MD5.encode(filePath) + ".thumb";
    }
}
