/*
 * Callback interface with one method that takes and returns nothing.
 */
package com.pritenor.video.core.feature.maskview;

public interface IZipFileListener {
    void onZipCompleted();
}
