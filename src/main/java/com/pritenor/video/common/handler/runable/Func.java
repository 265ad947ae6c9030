/*
 * Callback that takes no arguments and returns a value of type Out.
 */
package com.pritenor.video.common.handler.runable;

public interface Func<Out> {

    Out call();
}
