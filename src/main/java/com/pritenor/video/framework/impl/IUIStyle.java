/*
 * Dark and light style contract: two style values, a general change hook, one hook per style, and
 * a getter and setter.
 */
package com.pritenor.video.framework.impl;

public interface IUIStyle {
	int STYLE_DARK = 0;
	int STYLE_LIGHT = 1;

	void onStyleChange(int style);
	
	/**
	 * 切换到黑暗风格
	 */
	void onStyleDark();
	
	/**
	 * 切换到明亮风格
	 */
	void onStyleLight();
	
	int getStyle();
	void setStyle(int style);
}
