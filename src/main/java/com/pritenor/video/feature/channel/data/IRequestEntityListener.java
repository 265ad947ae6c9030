/*
 * Callback pair through which repositories and data sources report a fetched channel entity or a
 * failure.
 */
package com.pritenor.video.feature.channel.data;

import com.pritenor.video.core.entity.ChannelEntity;

public interface IRequestEntityListener {
    void onSuccess(ChannelEntity channelEntity);
    void onFailed();
}
