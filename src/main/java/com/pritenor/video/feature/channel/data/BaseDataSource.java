/*
 * Base interface for channel data sources, holding one shared channel id constant.
 */
package com.pritenor.video.feature.channel.data;

public interface BaseDataSource <T> {
    String CHANNEL_ID = "all-external-channel-feed";
}
