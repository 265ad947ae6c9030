/*
 * Queried during tasks to tell whether the work has been cancelled.
 */
package com.pritenor.video.framework.impl;

public interface ICancelListener {
	boolean isCancel();
}
