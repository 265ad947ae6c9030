package com.pritenor.video.common.handler;

/**
 * Handle for a task: cancel stops it, isDone polls completion.
 */
public interface Result {

    /**
     * 取消任务运行
     */
    void cancel();

    /**
     * 任务是否完成
     *
     * @return 为 true 表示任务完成， 为 false 表示任务尚未完成
     */
    boolean isDone();
}
