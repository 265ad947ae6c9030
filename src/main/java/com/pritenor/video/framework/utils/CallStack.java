/*
 * Builds the current thread's stack into one debug log entry, with one frame per line.
 */
package com.pritenor.video.framework.utils;

import com.pritenor.video.framework.log.LogUtils;

/**
 * Logs who called: the current thread's stack.
 */
public class CallStack {

    public static void printCallStatck() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // On Android the first three frames belong to taking the trace and to this method, so
        // logging starts at the caller.
        for (int i = 3; i < stack.length; i++) {
            builder.append("\n\tat ").append(stack[i]);
        }
        LogUtils.d("CallStack", builder.toString());
    }
}
