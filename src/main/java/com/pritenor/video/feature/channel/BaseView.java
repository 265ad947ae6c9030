package com.pritenor.video.feature.channel;

/**
 * A base interface defines a method to set presenter property:用于注册Presenter的接口
 */

public interface BaseView<T> {
    /**
     * Lets a presenter register itself with its view.
     */
    void setPresenter(T presenter);
}
