package com.pritenor.video.feature.messagecenter;

import android.os.Handler;
import android.os.Looper;

import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.entity.RedMarkMessageEntity;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Polls the server's unread message counts (message/info) while the online service runs and hands
 * them to RedMarkMessageManager.
 */
public class MessageCenterManager {
    private static final long INTERVAL = 10 * 60 * 1000L;
    private static final MessageCenterManager sInstance = new MessageCenterManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFetch = new Runnable() {
        @Override
        public void run() {
            VideoApi.get().getRedMarkMessageInfo().enqueue(new HttpCallback<RedMarkMessageEntity>() {
                @Override
                protected void onSuccess(Call<RedMarkMessageEntity> call, Response<RedMarkMessageEntity> response) {
                    RedMarkMessageManager.getInstance().update(response.body());
                }

                @Override
                protected void onFail(Call<RedMarkMessageEntity> call, HttpException error) {
                }
            });
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public static MessageCenterManager getInstance() {
        return sInstance;
    }

    public void start() {
        stop();
        mHandler.post(mFetch);
    }

    public void stop() {
        mHandler.removeCallbacks(mFetch);
    }
}
