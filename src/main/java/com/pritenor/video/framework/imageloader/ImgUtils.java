package com.pritenor.video.framework.imageloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide. Resource ids of 0 mean none: placeholder while loading,
 * fallback for an empty URL, error when the load fails. A GIF keeps its source data in the disk
 * cache and reports to the GIF listener, other images to the plain listener.
 */
public class ImgUtils {

    public static void load(ImageView view, String url) {
        load(view, url, 0, 0, 0, false, null, null, null);
    }

    public static void load(ImageView view, String url, int placeholder) {
        load(view, url, placeholder, 0, 0, false, null, null, null);
    }

    public static void load(ImageView view, String url, boolean isGif) {
        load(view, url, 0, 0, 0, isGif, null, null, null);
    }

    public static void load(ImageView view, String url, int placeholder, boolean isGif) {
        load(view, url, placeholder, 0, 0, isGif, null, null, null);
    }

    public static void load(ImageView view, String url, RequestListener<Drawable> listener) {
        load(view, url, 0, 0, 0, false, null, listener, null);
    }

    public static void load(ImageView view, String url, boolean isGif, RequestListener<Drawable> listener) {
        load(view, url, 0, 0, 0, isGif, null, listener, listener);
    }

    public static void load(ImageView view, String url, boolean isGif, RequestListener<Drawable> listener,
                            RequestListener<Drawable> gifListener) {
        load(view, url, 0, 0, 0, isGif, null, listener, gifListener);
    }

    public static void load(ImageView view, String url, int placeholder, int fallback, int error, boolean isGif) {
        load(view, url, placeholder, fallback, error, isGif, null, null, null);
    }

    public static void load(ImageView view, String url, int placeholder, int fallback, int error, boolean isGif,
                            RequestOptions options, RequestListener<Drawable> listener,
                            RequestListener<Drawable> gifListener) {
        if (view == null) return;
        RequestOptions requestOptions = new RequestOptions().format(GlideModuleConfig.getDecodeFormat());
        if (placeholder != 0) requestOptions = requestOptions.placeholder(placeholder);
        if (fallback != 0) requestOptions = requestOptions.fallback(fallback);
        if (error != 0) requestOptions = requestOptions.error(error);
        if (isGif) requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        if (options != null) requestOptions = requestOptions.apply(options);
        try {
            RequestBuilder<Drawable> builder = Glide.with(view)
                    .load(TextUtils.isEmpty(url) ? null : url)
                    .apply(requestOptions);
            RequestListener<Drawable> current = isGif ? gifListener : listener;
            if (current != null) {
                builder = builder.listener(current);
            }
            builder.into(view);
        } catch (IllegalArgumentException e) {
            // Glide refuses loads for a destroyed activity; nothing is shown then.
            e.printStackTrace();
        }
    }

    /** A poster of the Mine page: cropped to the view. */
    public static void loadmineImage(ImageView view, String url) {
        load(view, url, 0, 0, 0, false, RequestOptions.centerCropTransform(), null, null);
    }
}
