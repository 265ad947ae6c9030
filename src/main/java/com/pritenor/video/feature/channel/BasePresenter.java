package com.pritenor.video.feature.channel;

/**
 * A sign for all the MVP presenter turn to extend:所有Presenter需要继承的接口
 */

public interface BasePresenter {
}
