package com.pritenor.video.feature.channel;

/**
 * Base MVP PContract:基本的MVP约定
 */

public interface BaseContract {
}
