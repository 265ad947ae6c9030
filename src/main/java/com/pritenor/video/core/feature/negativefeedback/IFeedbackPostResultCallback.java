/*
 * Callback interface that reports whether a feedback post succeeded or was canceled.
 */
package com.pritenor.video.core.feature.negativefeedback;

public interface IFeedbackPostResultCallback {
    void onPostFeedbackSuccess();

    void onPostFeedbackCanceled();
}
