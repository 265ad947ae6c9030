/*
 * Callback that receives one object of type T; ListenerHolder uses it to notify each listener.
 */
package com.pritenor.video.common.internal;

public interface Function<T> {

    void call(T obj);
}
