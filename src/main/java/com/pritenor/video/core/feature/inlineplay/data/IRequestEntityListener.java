/*
 * Callback receiving a fetched channel entity, or notice that the fetch failed.
 */
package com.pritenor.video.core.feature.inlineplay.data;

import com.pritenor.video.core.entity.ChannelEntity;

public interface IRequestEntityListener {

    void onSuccess(ChannelEntity channelEntity);

    void onFailed();
}
