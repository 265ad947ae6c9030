/*
 * Fetches a channel entity over the network with Retrofit and reports the outcome to a listener.
 * The call is queued with enqueue, so requestEntity returns at once and the listener fires later
 * from one of the two Retrofit callbacks.
 */
package com.pritenor.video.core.feature.inlineplay.data.remote;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.inlineplay.data.IRequestEntityListener;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.framework.log.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteDataSource {

    private static final String TAG = "RemoteDataSource";

    public void requestEntity(String showId, final RecommendUtils.RecommendSession session, String envStatus, final IRequestEntityListener callback) {

        Call<ChannelEntity> call = CoreApi.get().getRecommFeed(showId, session, envStatus);
        call.enqueue(new Callback<ChannelEntity>() {
            @Override
            public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                LogUtils.d(TAG, "RemoteDataSource onResponse");
                // A response with no body, such as a non-success HTTP status or an empty payload,
                // is reported as a failure rather than a success.
                ChannelEntity channelEntity = response.body();
                if (channelEntity != null) {
                    // A null listener is accepted on every path, and the result is then simply
                    // dropped.
                    if (callback != null) {
                        LogUtils.d(TAG, "RemoteDataSource onResponse onSuccess");
                        callback.onSuccess(channelEntity);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChannelEntity> call, Throwable t) {
                // Network errors and conversion failures arrive here and are reported the same way
                // as an empty body, so the listener cannot tell the two apart.
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

}
