/*
 * Paired hooks for a UI component becoming visible or becoming hidden.
 */
package com.pritenor.video.framework.impl;

public interface IUIShowOrHideListener {
	void onUIShow();
	void onUIHide();
}
