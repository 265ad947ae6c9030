package com.pritenor.video.common.handler.runable;

/**
 * 任务 action
 * R_A Run in async thread
 * R_S Run in sync thread
 */
public interface Action {
    /**
     * No-argument callback with no result; Func is the variant that returns a value.
     */
    void call();
}
