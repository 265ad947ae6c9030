/*
 * Fetches a channel entity from the network asynchronously and caches it before reporting back.
 * The request goes through CoreApi with a fixed feed id. A non-null body is first stored in the
 * given LocalDataSource under ref and then passed to the listener, while a missing body or a
 * transport failure reports onFailed.
 */
package com.pritenor.video.feature.channel.data.remote;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.feature.channel.data.BaseDataSource;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;
import com.pritenor.video.feature.channel.data.local.LocalDataSource;
import com.pritenor.video.framework.log.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteDataSource implements BaseDataSource<ChannelEntity> {
    private final static String TAG = "RemoteDataSource";

    /**
     * 请求channelEntity
     * @param ref 频道来源ref
     * @param filed 频道来源field
     * @param upReport 是否上报
     * @param callback 获取数据回调
     * @param localDataSource localDataSource
     */
    public void requestEntity(final String ref, final String filed, boolean upReport, final IRequestEntityListener callback, final LocalDataSource localDataSource) {
        CoreApi.get()
                .getChannelPageFeed("all-external-channel-feed", filed, ref, upReport?1:0)
                .enqueue(new Callback<ChannelEntity>() {
                    @Override
                    public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                        LogUtils.d(TAG,"RemoteDataSource onResponse");
                        // Retrofit also calls onResponse for HTTP error statuses; their body is
                        // null here, so they end in onFailed just like a network error.
                        ChannelEntity channelEntity = response.body();
                        if (channelEntity != null) {
                            // The entity is cached before the callback runs, so a listener that
                            // reads the local source by the same ref already sees it;
                            // localDataSource must be non-null on this path.
                            localDataSource.putEntity(ref,channelEntity);
                            if(callback!=null){
                                LogUtils.d(TAG,"RemoteDataSource onResponse onSuccess");
                                callback.onSuccess(channelEntity);
                            }
                        } else if(callback!=null){
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ChannelEntity> call, Throwable t) {
                        // callback may be null, and every branch checks it before use.
                        if(callback!=null){
                            callback.onFailed();
                        }
                    }
                });
    }
}
