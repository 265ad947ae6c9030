/*
 * Reads an asset from the app's context fully into memory through a 4 KB buffer.
 */
package com.pritenor.video.framework.utils;

import com.pritenor.video.framework.FrameworkApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtils {

    /** The whole asset file, or null when it can't be read. */
    public static byte[] getAssetsBytes(String fileName) {
        // The stream closes on every path. Any exception, such as a missing file, turns into null,
        // while an empty asset gives an empty array.
        try (InputStream in = FrameworkApplication.getAppContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
