/*
 * Posts a negative-feedback report for one item. The constructor binds the view, and sendFeedback
 * copies its five arguments into a PostBody and hands it to the core API as a Retrofit call.
 */
package com.pritenor.video.core.feature.feedback;

import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.net.CoreApi;

import retrofit2.Call;
import retrofit2.Response;

public class NegativeFeedbackPresenter implements NegativeFeedbackContract.Presenter {
    private NegativeFeedbackContract.IView mView;

    public NegativeFeedbackPresenter(NegativeFeedbackContract.IView iView) {
        this.bindView(iView);
    }

    @Override
    public void bindView(NegativeFeedbackContract.IView iView) {
        this.mView = iView;
    }

    public void sendFeedback(String category, String tag, String type, String id, String feedback) {
        NegativeFeedbackEntity.PostBody postBody = new NegativeFeedbackEntity.PostBody();
        postBody.category = category;
        postBody.tag = tag;
        postBody.type = type;
        postBody.id = id;
        postBody.feedback = feedback;
        Call<ResponseEntity> call = CoreApi.get().sendFeedback(postBody);
        // enqueue runs the request off the calling thread and returns at once, so sendFeedback
        // does not block and the callbacks receive the outcome later.
        call.enqueue(new HttpCallback<ResponseEntity>() {
            @Override
            protected void onSuccess(Call<ResponseEntity> call, Response<ResponseEntity> response) {
            }

            @Override
            protected void onFail(Call<ResponseEntity> call, HttpException httpException) {

            }
        });
    }
}
