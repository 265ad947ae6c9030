package com.pritenor.video.feature.localpush.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 4 transformation that rounds the corners of a picture (all four or the top two), inset by
 * margin. Subclasses draw the picture in transform, and may work out radius and diameter per picture there.
 */
public abstract class RoundedCornersTransformation implements Transformation<Bitmap> {
    private static final String ID = "com.pritenor.video.feature.localpush.notification.utils.RoundedCornersTransformation";

    public enum CornerType {
        ALL, TOP
    }

    protected int radius;
    protected int diameter;
    protected int margin;
    protected CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.diameter = radius * 2;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap source = resource.get();
        Bitmap transformed = transform(context.getApplicationContext(), pool, source,
                outWidth == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? source.getWidth() : outWidth,
                outHeight == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? source.getHeight() : outHeight);
        return source.equals(transformed) ? resource : BitmapResource.obtain(transformed, pool);
    }

    /** Draws source with rounded corners into a bitmap from pool, through drawRoundRect. */
    protected abstract Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight);

    protected void setCanvasBitmapDensity(@NonNull Bitmap toTransform, @NonNull Bitmap canvasBitmap) {
        canvasBitmap.setDensity(toTransform.getDensity());
    }

    /**
     * TOP rounds the upper corners only: a rounded rectangle covers the top part and a plain one
     * the rest below the rounding.
     */
    protected void drawRoundRect(Canvas canvas, Paint paint, float width, float height) {
        float right = width - margin;
        float bottom = height - margin;
        if (cornerType == CornerType.TOP) {
            canvas.drawRoundRect(new RectF(margin, margin, right, margin + diameter), radius, radius, paint);
            canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
        } else {
            canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + margin * 10 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + "radius=" + radius + "margin=" + margin + "cornerType=" + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
