/*
 * Callback for a title-bar request, delivering the channel page entity or signalling failure.
 */
package com.pritenor.video.feature.channel.feature.titlebar;

import com.pritenor.video.core.entity.ChannelPageEntity;

public interface IRequestChannelTopBarListener {
    void onSuccess(ChannelPageEntity entity);

    void onFailed();
}
