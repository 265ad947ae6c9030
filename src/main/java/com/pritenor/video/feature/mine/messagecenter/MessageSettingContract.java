/*
 * Pairs a presenter interface that binds a view with a view exposing its Context.
 */
package com.pritenor.video.feature.mine.messagecenter;

import android.content.Context;

public class MessageSettingContract {

    interface IPresenter {

        void bindView(IView view);
    }

    public interface IView {

        Context getContext();
    }
}
