package com.pritenor.video.common.logger;

/**
 * Called on the EventSubject worker thread, once per event.
 */
public interface EventObserver {

    /**
     * 监听Action事件.
     *
     * @param event {@link EventEntity}
     */
    void onEventAction(EventEntity event);
}
