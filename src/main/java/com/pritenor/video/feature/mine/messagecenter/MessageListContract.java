package com.pritenor.video.feature.mine.messagecenter;

import android.content.Context;

import com.pritenor.video.core.entity.MessageCenterListEntity;

/**
 * Contract between a message list (comment, like or notification) and its presenter, which pages
 * the list from the server and reports read or deleted messages.
 */
public class MessageListContract {

    interface Presenter {

        void bindView(IView view);
    }

    public interface IView {

        Context getContext();

        void refreshFirstPageInfo(MessageCenterListEntity entity);

        void refreshNextPageInfo(MessageCenterListEntity entity);

        void refreshRequestError();

        void messageAlreadyReadCallBack();
    }
}
