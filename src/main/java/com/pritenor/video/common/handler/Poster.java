/*
 * Interface for posting a Task to run in sync or async mode, then disposing of the poster.
 */
package com.pritenor.video.common.handler;

/**
 * 事件发送者
 */
interface Poster {
    int SYNC = 0x20202020;
    int ASYNC = 0x10101010;

    void sync(Task event);

    void async(Task event);

    void dispose();
}
