package com.pritenor.video.framework.task;

/**
 * Hears a task of TaskUtils on the UI thread: begin, progress, the result (outEntity) or an error
 * code (the task's state).
 */
public interface ITaskListener {
    void onTaskBegin(String action, Object inEntity);

    void onTaskProgress(String action, int progress, Object outEntity);

    void onTaskFinished(String action, Object inEntity, Object outEntity);

    void onTaskError(String action, Object inEntity, int error);
}
