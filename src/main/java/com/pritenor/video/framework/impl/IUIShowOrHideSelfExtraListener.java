/*
 * Separate show and hide hook pair with the same shape as IUIShowOrHideListener.
 */
package com.pritenor.video.framework.impl;

public interface IUIShowOrHideSelfExtraListener {
    void onUIShow();
    void onUIHide();
}
