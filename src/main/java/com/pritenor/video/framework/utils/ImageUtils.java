package com.pritenor.video.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.pritenor.video.framework.FrameworkApplication;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps from files, blurred copies (box blur) and JPEG bytes under a size.
 */
public class ImageUtils {

    private static final LruCache<String, Bitmap> sBlurCache = new LruCache<>(8);

    /** The image file as a drawable, or null when it can't be decoded. */
    public static BitmapDrawable getBitmapDrawable(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(FrameworkApplication.getAppContext().getResources(), bitmap);
    }

    /** The image file decoded at the smallest power-of-two scale that still covers the size. */
    public static Bitmap getBitmap(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (reqHeight > 0 && reqWidth > 0 && options.outHeight / (sampleSize * 2) >= reqHeight
                && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A blurred copy: each pixel the mean of the square of the given radius around it. */
    public static Bitmap toBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] horizontal = new int[pixels.length];
        boxBlur(pixels, horizontal, width, height, radius, 1, width);
        boxBlur(horizontal, pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Blurs along lines of the given length: step moves along a line, lineStep to the next line.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    /** toBlur, kept for the key (such as the image URL) so a second call reuses it. */
    public static Bitmap toBlurWithCache(String key, Bitmap source, int radius) {
        String cacheKey = key + "#" + radius;
        Bitmap blurred = sBlurCache.get(cacheKey);
        if (blurred == null) {
            blurred = toBlur(source, radius);
            sBlurCache.put(cacheKey, blurred);
        }
        return blurred;
    }

    /** The bitmap as JPEG, the quality lowered until it fits in maxKb kilobytes (or is lowest). */
    public static byte[] compressBitmapToByteArray(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
