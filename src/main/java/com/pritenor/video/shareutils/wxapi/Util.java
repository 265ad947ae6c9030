/*
 * Encodes a Bitmap to bytes, trying lower JPEG qualities until the output fits in 32KB.
 */
package com.pritenor.video.shareutils.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    private static final String TAG = "SDK_Sample.Util";

    // 32KB
    private static final int IMAGE_MAX_KB = 32 * 1024;

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        int quality = 100;
        // Example: a 50KB PNG is re-encoded as JPEG at 100, 90 and so on down to 20. When quality
        // reaches 10 the loop stops, so the result can still exceed 32KB if quality 20 did not
        // fit.
        while (output.toByteArray().length > IMAGE_MAX_KB) {
            if (quality == 10) {
                break;
            }
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }

        // Recycling comes after the last compress because the bitmap must stay valid while it is
        // encoded.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
