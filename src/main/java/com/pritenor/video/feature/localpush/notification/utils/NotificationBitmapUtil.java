/*
 * Loads notification images with Glide from a URL or a drawable resource and hands the decoded
 * bitmap to a BitmapCallback, or a Throwable to an ErrorCallback. Each load is built and started
 * from a task on the IO thread pool, so callers get results later, never as a return value. The
 * option builders pair WHTransformation with RoundedCornersDesTransformation for large and small
 * images, and callers can pass those options to the URL overload. toMainThread lets a callback
 * that receives a bitmap off the UI thread forward it to the UI handler. getRoundedCornerBitmap is
 * a standalone canvas version of corner rounding.
 */
package com.pritenor.video.feature.localpush.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.feature.localpush.ErrorCallback;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.ThreadPoolManager;

public class NotificationBitmapUtil {
    private static final String TAG = "com.pritenor.video.feature.localpush.notification.utils.NotificationBitmapUtil";

    /**
     * 获取圆角图片
     *
     * @param bitmap 原始图片
     * @param pixels 圆角弧度
     * @return 圆角图片，创建失败时返回原始图片
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        // output starts as the source so that if allocation or drawing throws, the caller gets the
        // original bitmap back instead of null.
        Bitmap output = bitmap;
        try {
            // 创建一个新的和SRC长度宽度一样的位图
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            // 抗锯齿
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // No transfer mode yet, so the rounded rectangle is drawn plainly and becomes the
            // opaque mask for the next draw.
            paint.setXfermode(null);
            // 先画出圆角矩形
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            // SRC_IN：只画出与圆角矩形相交的部分
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Under SRC_IN, source pixels survive only where the rounded rectangle left alpha, so
            // the corners stay transparent; the same rect for source and destination means no
            // scaling.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        return output;
    }


    /**
     * 获取图片
     */
    public static void prepareImage(Context context, String logoUrl, BitmapCallback callback, ErrorCallback errorCallback) {
        // Passing null options leaves only the DATA disk cache strategy set below.
        prepareImage(context, null, logoUrl, callback, errorCallback);
    }

    /**
     * 获取图片
     */
    public static void prepareImage(Context context, BaseRequestOptions<?> options, String logoUrl, BitmapCallback callback,
                                    ErrorCallback errorCallback) {
        // The method returns at once; exactly which callback runs, and on which thread, is decided
        // by Glide once the request completes.
        ThreadPoolManager.getIOThreadPoolExecutor().execute(() -> {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .load(logoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            if (options != null) {
                // Options such as those from getBigImageRequestOptions add the cropping and
                // rounding transformations here.
                requestBuilder.apply(options);
            }
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    LogUtils.i(TAG, "onResourceReady() called with: resource = " + Thread.currentThread().getName());
                    callback.onNext(bitmap);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // A cleared target is reported through the error path with the message
                    // onLoadCleared.
                    errorCallback.onError(new Throwable("onLoadCleared"));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    errorCallback.onError(new Throwable("onLoadFailed"));
                }
            });
        });
    }

    /**
     * 大图
     */
    public static RequestOptions getBigImageRequestOptions(Context context) {
        // getDimension returns pixels, and the value is truncated to int before the multiply by
        // six. On a density where dp_1 is 2.75 px, the radius is 2 * 6 = 12 px, not 16.
        float roundSize = context.getResources().getDimension(R.dimen.dp_1);
        WHTransformation wh = new WHTransformation();
        // TOP rounds only the two upper corners, with no margin.
        RoundedCornersDesTransformation rt = new RoundedCornersDesTransformation(((int) roundSize) * 6, 0, RoundedCornersTransformation.CornerType.TOP);
        // The radius is meant for a 940-px-wide image: on a 470-px-wide bitmap a 12-px radius
        // becomes 12 * 470 / 940 = 6 px.
        rt.desW = 940.0F;
        // The two transformations run in order, wh first and then rt.
        return RequestOptions.centerCropTransform().transform(wh, rt);
    }

    /**
     * 小图
     */
    public static RequestOptions getSmallImageRequestOptions(Context context) {
        WHTransformation wh = new WHTransformation();
        float roundSize = context.getResources().getDimension(R.dimen.dp_1);
        // ALL rounds every corner, unlike the big-image options.
        RoundedCornersDesTransformation rt = new RoundedCornersDesTransformation(((int) roundSize) * 6, 0, RoundedCornersTransformation.CornerType.ALL);
        // With a reference width of 300, a 12-px radius on a 150-px-wide bitmap becomes 6 px.
        rt.desW = 300.0F;
        return RequestOptions.centerCropTransform().transform(wh, rt);
    }

    /**
     * 获取图片
     */
    public static void prepareImage(Context context, @DrawableRes int drawableID,
                                    BitmapCallback callback, ErrorCallback errorCallback) {
        // Works like the URL overload, but it loads a resource id and takes no extra options.
        ThreadPoolManager.getIOThreadPoolExecutor().execute(() -> {
            Glide.with(context)
                    .asBitmap()
                    .load(drawableID)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            callback.onNext(bitmap);
                            LogUtils.i(TAG, "onResourceReady() called with: resource = " + Thread.currentThread().getName());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Clearing is reported with a different message here than in the URL
                            // overload.
                            errorCallback.onError(new Throwable("bitmap is null"));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            errorCallback.onError(new Throwable("onLoadFailed"));
                        }
                    });
        });
    }

    /**
     * 主线程
     */
    public static void toMainThread(Bitmap bitmap, BitmapCallback callback) {
        // Posts the delivery to the UI handler, for callbacks that must touch views after a load
        // finished on another thread.
        AsyncTaskUtils.runOnUIHandler(() -> callback.onNext(bitmap));
    }

    public interface BitmapCallback {
        void onNext(Bitmap bitmap);
    }
}
