/*
 * A Runnable that is also a cancellable Result and can be given a Queue of tasks as its pool.
 */
package com.pritenor.video.common.handler;

import java.util.Queue;

interface Task extends Runnable, Result {
    void setPool(Queue<Task> pool);
}
