/*
 * Adds a comment-tap callback to the short-video header action callbacks.
 */
package com.pritenor.video.feature.detail.ui;

public interface IActionUIShortVideoHeadV3 extends IActionUIShortVideoHead {
    void onCommentClick();
}
