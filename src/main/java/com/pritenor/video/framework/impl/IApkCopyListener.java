/*
 * Callback reporting whether an APK copy finished successfully or not.
 */
package com.pritenor.video.framework.impl;

public interface IApkCopyListener {
	void copyApkResult(boolean isSuccess);
}
