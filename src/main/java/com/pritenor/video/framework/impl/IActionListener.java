/*
 * Receives a named action with an integer code and an optional payload object.
 */
package com.pritenor.video.framework.impl;

public interface IActionListener {
	void runAction(String action, int what, final Object data);
}
