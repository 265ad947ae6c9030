/*
 * A Glide bitmap transformation that rounds corners with a radius scaled to the bitmap's real
 * width. The constructor radius is kept in srcRadius. Each transform recomputes the inherited
 * radius and diameter from it before drawing the source through a clamped shader into a pooled
 * bitmap of the same size.
 */
package com.pritenor.video.feature.localpush.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * 此类可以设置圆角大小
 */
public class RoundedCornersDesTransformation extends RoundedCornersTransformation {
    private static final String ID = "com.pritenor.video.feature.localpush.notification.utils.RoundedCornersTransformation.1";
    private static final int VERSION = 1;
    // 原始圆角半径
    private int srcRadius = 0;
    // 目标宽度，圆角按此宽度与图片宽度的比例缩放
    public float desW = 0;

    public RoundedCornersDesTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersDesTransformation(int radius, int margin, CornerType cornerType) {
        super(radius, margin, cornerType);
        // srcRadius keeps the original radius passed to the constructor.
        srcRadius = radius;
    }


    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A desW of zero means unset. Each transform then uses its own outWidth.
        float targetW = desW;
        if (targetW == 0) {
            // 如果没有设置，则使用outWidth
            targetW = outWidth;
        }
        // Integer multiply, then float division, then truncation. With srcRadius 18, width 470 and
        // desW 940, this gives 18 * 470 / 940 = 9, so diameter is 18.
        radius = (int) ((srcRadius * width) / targetW);
        diameter = radius * 2;

        // The pooled bitmap matches the source size, and setHasAlpha keeps the corners outside the
        // rounded shape transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        setCanvasBitmapDensity(source, bitmap);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A CLAMP shader paints the source pixels 1:1 inside whatever shape the inherited
        // drawRoundRect draws from radius, margin and cornerType.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawRoundRect(canvas, paint, width, height);
        return bitmap;
    }
}
