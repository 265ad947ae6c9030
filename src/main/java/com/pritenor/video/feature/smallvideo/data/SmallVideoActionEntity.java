package com.pritenor.video.feature.smallvideo.data;

import com.pritenor.video.feature.smallvideo.network.SmallVideoContentEntity;

/**
 * Answer of huoshan/action (digg, undigg, bury, unbury); only its status is read.
 */
public class SmallVideoActionEntity extends SmallVideoContentEntity {
}
