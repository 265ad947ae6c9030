/*
 * Sends a clear action for a feed type to the server and, once a reply with a body arrives, resets
 * the local unread state in RedMarkMessageManager. bindView must run before clearMessage, because
 * the call is tied to the lifecycle of mView's context.
 */
package com.pritenor.video.feature.mine.messagecenter;

import android.util.Log;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.feature.messagecenter.RedMarkMessageManager;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter of the message and push settings: clears the server's messages of a feed type
 * ("all", "comment", "like", "notification").
 */
public class MessageCenterSettingPresenter implements MessageSettingContract.IPresenter {
    private static final String TAG = "MessageCenterSettingPresenter";
    private MessageSettingContract.IView mView;

    @Override
    public void bindView(MessageSettingContract.IView view) {
        mView = view;
    }

    /**
     * On success every local unread count goes to zero and every list reloads on its next show
     * (the settings clear "all").
     */
    public void clearMessage(String feedType) {
        MessageCenterListEntity.PostActionBody body = MessageCenterListEntity.getMessagePostActionBody(
                MessageCenterListEntity.PostActionBody.MESSAGE_ACTION_TYPE_CLEAR, null, feedType);
        Call<ResponseEntity> call = VideoApi.get().sendMessageCenterAction(body);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        call.enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                // A reply with a body is treated as success without reading its fields; a missing
                // body leaves the local counts as they were.
                if (response == null || response.body() == null) {
                    return;
                }
                RedMarkMessageManager manager = RedMarkMessageManager.getInstance();
                // All three counts and clear flags are reset whichever feedType was sent.
                manager.clearCommentCount();
                manager.clearPraiseCount();
                manager.clearNotifyCount();
                manager.setCommentClear(true);
                manager.setPraiseClear(true);
                manager.setNotifyClear(true);
            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                // A failure is only logged, so unread counts keep their current values.
                Log.d(TAG, "clearMessage_onFailure:" + t);
            }
        });
    }
}
