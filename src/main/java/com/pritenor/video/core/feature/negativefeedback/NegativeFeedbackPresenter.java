/*
 * Filters the labels offered for negative feedback and posts a feedback body, reporting the
 * outcome to the bound view.
 */
package com.pritenor.video.core.feature.negativefeedback;

import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.net.CoreApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NegativeFeedbackPresenter implements NegativeFeedbackContract.Presenter {

    private NegativeFeedbackContract.IView iView;
    /**
     * Entries removed from the label list wherever they appear as whole labels.
     */
    private String[] shieldArray = {"屏蔽作者：", "不想看："};
    private List<String> mLabelList;

    public NegativeFeedbackPresenter(NegativeFeedbackContract.IView view, List<String> labels) {
        bindView(view);
        mLabelList = labels;
    }

    @Override
    public void bindView(NegativeFeedbackContract.IView iView) {
        this.iView = iView;
    }

    public List<String> getNegativeFeedbackLabels() {
        if (mLabelList != null && mLabelList.size() > 0) {
            List<String> intercepts = Arrays.asList(shieldArray);
            // Copy first, so removal works even on a fixed-size list and the caller's list stays
            // as it was; each call keeps the filtered copy.
            mLabelList = new ArrayList<>(mLabelList);
            mLabelList.removeAll(intercepts);
        }
        return mLabelList;
    }

    public void postFeedbackEntity(NegativeFeedbackEntity entity) {
        // Success is reported only when a body is present and its result is 1; any other response
        // and any network failure report false.
        CoreApi.get().postFeedbackLabels(entity.mPostBody).enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                if (null != response.body() && response.body().getResult() == 1) {
                    iView.onPostFeedbackEntity(true);
                } else {
                    iView.onPostFeedbackEntity(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                iView.onPostFeedbackEntity(false);
            }
        });
    }
}
