/*
 * Task step that consumes a download's InputStream for a FileEntity, with a payload, cancel check
 * and UI listener, and may throw IOException.
 */
package com.pritenor.video.framework.impl;

import com.pritenor.video.framework.entity.FileEntity;

import java.io.IOException;
import java.io.InputStream;

public interface IDownloadToDo extends ITaskToDo {
	Object runDownload(String action, FileEntity entity, InputStream in,
			Object obj, ICancelListener cancellistener, IUIListener listener) throws IOException;
}
