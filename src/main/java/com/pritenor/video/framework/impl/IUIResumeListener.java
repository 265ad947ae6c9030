/*
 * Single hook invoked when a UI component resumes.
 */
package com.pritenor.video.framework.impl;

public interface IUIResumeListener {
	void onUIResume();
}
