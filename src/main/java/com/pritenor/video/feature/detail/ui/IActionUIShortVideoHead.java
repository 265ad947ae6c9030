/*
 * Callbacks for author, download and more-operation taps on a short-video header.
 */
package com.pritenor.video.feature.detail.ui;

public interface IActionUIShortVideoHead {
    void onAuthorClick();

    void onDownloadClick();

    void onMoreOperationClick();
}
