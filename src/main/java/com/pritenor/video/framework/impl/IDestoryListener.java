/*
 * Lets a caller ask whether its owner has already been destroyed.
 */
package com.pritenor.video.framework.impl;

public interface IDestoryListener {
	boolean isDestroy();
}
