/*
 * Chooses whether a channel entity comes from the local source or the remote one.
 */
package com.pritenor.video.feature.channel.data;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.feature.channel.data.local.LocalDataSource;
import com.pritenor.video.feature.channel.data.remote.RemoteDataSource;
import com.pritenor.video.framework.log.LogUtils;

public class BaseRepository implements BaseDataSource<ChannelEntity> {
    private static final String TAG = "BaseRepository";
    private RemoteDataSource mRemoteDataSource;
    private LocalDataSource mLocalDataSource;

    public BaseRepository() {
        mRemoteDataSource = new RemoteDataSource();
        mLocalDataSource = new LocalDataSource();
    }

    /**
     * The local source is always queried first. The remote source is used when the local result is
     * null or when isRefreshAction is true, and it is given the local source as well. When the
     * local result is used, the listener is called synchronously before this method returns, so
     * the listener must not be null.
     */
    protected void requestEntity(String channelId, String params, boolean isUser, IRequestEntityListener listener, boolean isRefreshAction) {
        LogUtils.d(TAG, "requestEntity");
        ChannelEntity channelEntity = mLocalDataSource.requestEntity(channelId, params);
        if (channelEntity == null || isRefreshAction) {
            LogUtils.d(TAG, "requestEntity remote");
            mRemoteDataSource.requestEntity(channelId, params, isUser, listener, mLocalDataSource);
        } else {
            LogUtils.d(TAG, "requestEntity local");
            listener.onSuccess(channelEntity);
        }
    }
}
