/*
 * Adds a second, business-level check on top of the shared HttpCallback. Once the parent's check
 * passes, a body wrapping a content entity that reports failure becomes an HttpException carrying
 * that entity's code and message.
 */
package com.pritenor.video.feature.smallvideo.network;

import android.content.Context;

import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;

import retrofit2.Call;
import retrofit2.Response;

public abstract class SmallVideoHttpCallback<T> extends HttpCallback<T> {

    @Override
    protected void handleBizException(Response<T> response, Context context, Call<T> call) throws HttpException {
        super.handleBizException(response, context, call);

        T body = response.body();

        // Bodies of other types, or with null or non-content data, pass without an extra error.
        if (body instanceof SmallVideoResponseEntity) {
            Object data = ((SmallVideoResponseEntity) body).getData();
            if (data != null && data instanceof SmallVideoContentEntity) {
                SmallVideoContentEntity contentEntity = (SmallVideoContentEntity) data;
                if (!contentEntity.isSuccess()) {
                    throw new HttpException(contentEntity.getRet(), contentEntity.getMsg());
                }
            }
        }
    }

}
