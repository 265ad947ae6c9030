/*
 * Fetches a channel entity from a full feed URL through CoreApi's Retrofit call and reports the
 * result to an IRequestEntityListener. Used for load-more, where the server supplies the next-page
 * URL.
 */
package com.pritenor.video.feature.channel;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;
import com.pritenor.video.feature.channel.data.remote.RemoteDataSource;
import com.pritenor.video.framework.log.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelPageRemoteDataSource extends RemoteDataSource {
    private final static String TAG = "ChannelPageRemoteDataSource";

    public ChannelPageRemoteDataSource() {
    }

    /**
     * The call is enqueued, so this returns at once and the listener fires later. A null listener
     * is allowed, and the result is then dropped.
     */
    void requestChannelEntityFromUrl(String url, RecommendUtils.RecommendSession session, String ref, final IRequestEntityListener listener) {
        CoreApi.get().getFeedFromUrl(url, session, ref).enqueue(new Callback<ChannelEntity>() {
            @Override
            public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                LogUtils.d(TAG, "RemoteDataSource onResponse");
                ChannelEntity channelEntity = response.body();
                // A response without a body, such as a non-2xx reply in Retrofit, is reported as a
                // failure just like a network error.
                if (channelEntity == null) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    if (listener != null) {
                        LogUtils.d(TAG, "RemoteDataSource onResponse onSuccess");
                        listener.onSuccess(channelEntity);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChannelEntity> call, Throwable t) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }
}
