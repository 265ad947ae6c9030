/*
 * Combines the action, UI-refresh and theme-change callbacks into one listener type.
 */
package com.pritenor.video.framework.impl;

public interface IActivityListener extends IActionListener, IUIListener, IThemeListener {
	
}
