/*
 * Callback for theme changes, so that implementers can reapply their styling.
 */
package com.pritenor.video.framework.impl;

public interface IThemeListener {
	void onThemeChanged();
}
