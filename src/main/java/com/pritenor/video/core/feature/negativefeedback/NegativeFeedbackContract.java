/*
 * Groups the presenter and view interfaces: a presenter binds a view, and the view receives the
 * post result.
 */
package com.pritenor.video.core.feature.negativefeedback;

public class NegativeFeedbackContract {

    interface Presenter {
        void bindView(IView iView);
    }

    public interface IView {

        void onPostFeedbackEntity(boolean success);
    }
}
