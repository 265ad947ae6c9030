/*
 * Presenter and view interfaces binding the negative feedback screen together.
 */
package com.pritenor.video.core.feature.feedback;

public class NegativeFeedbackContract {
    interface Presenter {
        void bindView(IView view);
    }

    public interface IView {

    }
}
