/*
 * Stores and returns an integer final-type marker on a UI component.
 */
package com.pritenor.video.framework.impl;

public interface IUIFinalType {
	void setUIFinalType(int type);
	int getUIFinalType();
}
