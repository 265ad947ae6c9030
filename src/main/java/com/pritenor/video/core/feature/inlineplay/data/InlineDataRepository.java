/*
 * Entry point for fetching a channel entity by show id. It logs the request and passes every
 * argument unchanged to a remote source that it creates itself. Because that remote call is
 * asynchronous, results come back only through the listener and never as a return value.
 */
package com.pritenor.video.core.feature.inlineplay.data;

import com.pritenor.video.core.feature.inlineplay.data.remote.RemoteDataSource;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.framework.log.LogUtils;

public class InlineDataRepository {

    private static final String TAG = "InlineDataRepository";

    // 远程数据源
    private RemoteDataSource mRemoteDataSource;

    public InlineDataRepository(){
        mRemoteDataSource = new RemoteDataSource();
    }

    public void requestEntity(String showId, RecommendUtils.RecommendSession session, String envStatus, IRequestEntityListener listener) {
        LogUtils.d(TAG, "requestEntity: " + showId);
        // 从网络拉取数据
        mRemoteDataSource.requestEntity(showId, session, envStatus, listener);
    }
}
