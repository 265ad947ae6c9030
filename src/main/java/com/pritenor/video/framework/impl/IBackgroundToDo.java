/*
 * Task step that runs an action's work with a payload, a cancel check and a UI listener, returning
 * any result.
 */
package com.pritenor.video.framework.impl;

public interface IBackgroundToDo extends ITaskToDo {
	Object runBackground(String action, Object perform,
			ICancelListener cancellistener, IUIListener listener);

}
