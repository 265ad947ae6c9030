/*
 * Maps a data string to an integer layout type.
 */
package com.pritenor.video.framework.impl;

public interface IUIType {
	int getUILayoutType(String data);
}
