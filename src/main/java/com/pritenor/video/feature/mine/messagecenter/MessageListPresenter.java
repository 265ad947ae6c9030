/*
 * Runs the network side of the message list. It enqueues calls through VideoApi, ties each call to
 * the view's Context lifecycle through CallLifecycleManager, and reports results back to the bound
 * view. First-page failures and empty bodies reach the view as refreshRequestError, while
 * next-page failures are only logged. Read acknowledgements and deletes share one action call, and
 * an answered body triggers messageAlreadyReadCallBack.
 */
package com.pritenor.video.feature.mine.messagecenter;

import android.util.Log;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListPresenter implements MessageListContract.Presenter {

    private static final String TAG = "MessageListPresenter";

    /**
     * Binds the view at construction, because every request uses the view's Context and callbacks.
     */
    public MessageListPresenter(MessageListContract.IView view) {
        bindView(view);
    }

    /** 绑定View **/
    @Override
    public void bindView(MessageListContract.IView v) {
        mView = v;
    }

    public void requestFirstPage(String messageType){
        Call<MessageCenterListEntity> feedListCall = VideoApi.get().getMessageCenterFeedList(messageType);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), feedListCall);
        feedListCall.enqueue(new Callback<MessageCenterListEntity>() {
            @Override
            public void onResponse(Call<MessageCenterListEntity> call, Response<MessageCenterListEntity> response) {
                // A response without a body is reported to the view as a request error.
                if (null == response || null == response.body()){
                    mView.refreshRequestError();
                    return;
                }
                mView.refreshFirstPageInfo(response.body());
            }

            @Override
            public void onFailure(Call<MessageCenterListEntity> call, Throwable t) {
                Log.d(TAG, "requestFirstPage_onFailure:" + t);
                mView.refreshRequestError();
            }
        });
    }

    public void requestNextPage(String nextPageUrl){
        Call<MessageCenterListEntity> feedListCall = VideoApi.get().getMessageCenterFeedListNext(nextPageUrl);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), feedListCall);
        feedListCall.enqueue(new Callback<MessageCenterListEntity>() {
            @Override
            public void onResponse(Call<MessageCenterListEntity> call, Response<MessageCenterListEntity> response) {
                // A missing body is dropped without notice, leaving the list as it was.
                if (null == response || null == response.body()){
                    return;
                }
                mView.refreshNextPageInfo(response.body());
            }

            @Override
            public void onFailure(Call<MessageCenterListEntity> call, Throwable t) {
                Log.d(TAG,"requestNextPage_onFailure:" + t);
            }
        });
    }

    /**
     * Builds an "ack" action from the message's id and creation time.
     */
    public void sendMessageAlreadyRead(MessageCenterListEntity.MessageEntity messageEntity){
        Log.d(TAG, "sendMessageAlreadyRead:" + messageEntity.getId());
        MessageCenterListEntity.PostActionBody actionBody = MessageCenterListEntity.getMessagePostActionBody(
                "ack",
                messageEntity.getId(),
                messageEntity.getMessageCreateTime()
        );
        sendMessageAction(actionBody);
    }

    /**
     * Uses the same body shape as the read acknowledgement, with the "delete_message" action.
     */
    public void sendMessageDeleted(MessageCenterListEntity.MessageEntity messageEntity){
        MessageCenterListEntity.PostActionBody actionBody = MessageCenterListEntity.getMessagePostActionBody(
                "delete_message",
                messageEntity.getId(),
                messageEntity.getMessageCreateTime()
        );
        sendMessageAction(actionBody);
    }

    /**
     * Any response with a body reports back through messageAlreadyReadCallBack, whether the action
     * was an acknowledgement or a delete. Empty bodies are ignored, and failures are only logged.
     */
    private void sendMessageAction(MessageCenterListEntity.PostActionBody actionBody){
        Call<ResponseEntity> actionCall = VideoApi.get().sendMessageCenterAction(actionBody);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), actionCall);
        actionCall.enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                if (null == response || null == response.body()){
                    return;
                }
                mView.messageAlreadyReadCallBack();
            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                Log.d(TAG, "sendMessageAction_onFailure:" + t);
            }
        });
    }

    private MessageListContract.IView mView;
}
