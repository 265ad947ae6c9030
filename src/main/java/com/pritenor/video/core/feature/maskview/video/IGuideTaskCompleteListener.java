package com.pritenor.video.core.feature.maskview.video;

/**
 * Single callback signalling that a guide task, or the whole chain, has finished.
 */
public interface IGuideTaskCompleteListener {

    void onGuideTaskComplete();
}
