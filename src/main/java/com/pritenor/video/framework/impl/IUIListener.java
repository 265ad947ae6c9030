/*
 * Receives UI refresh requests; ACTION_SET_VALUE is the shared action name for setting values.
 */
package com.pritenor.video.framework.impl;

public interface IUIListener {
	String ACTION_SET_VALUE = "ACTION_SET_VALUE";

	void onUIRefresh(String action, int what, final Object obj);
}
