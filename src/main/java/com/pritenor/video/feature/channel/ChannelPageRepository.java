/*
 * Channel repository that adds a URL-based feed fetch to the local-then-remote lookup it inherits
 * from BaseRepository.
 */
package com.pritenor.video.feature.channel;

import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.feature.channel.data.BaseRepository;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;

public class ChannelPageRepository extends BaseRepository {
    /**
     * Kept separately from the remote source BaseRepository creates, and used only for URL-based
     * fetches.
     */
    private ChannelPageRemoteDataSource mChannelPageRemoteDataSource;

    public ChannelPageRepository() {
        mChannelPageRemoteDataSource = new ChannelPageRemoteDataSource();
    }

    void requestChannelPage(String channelId, String params, boolean isUser, IRequestEntityListener listener, boolean isRefreshAction) {
        requestEntity(channelId, params, isUser, listener, isRefreshAction);
    }

    /**
     * Skips the local lookup entirely and always hits the network, because each page URL comes
     * from the previous response.
     */
    void requestFeedFromUrl(String url, RecommendUtils.RecommendSession session, String ref, IRequestEntityListener listener) {
        mChannelPageRemoteDataSource.requestChannelEntityFromUrl(url, session, ref, listener);
    }

}
