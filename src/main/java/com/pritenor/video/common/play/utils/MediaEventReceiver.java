/*
 * Keeps a static registry, keyed by context, that ties a noisy-audio broadcast receiver and a
 * media session to one shared callback. register installs both for a context and makes the session
 * active. unRegister removes and releases them, and drops the callback once no sessions remain. A
 * noisy-audio broadcast reaches the callback as mediaStateChange(true), while media button intents
 * arriving through the session are turned into checkResult or handleSingleButton calls.
 */
package com.pritenor.video.common.play.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * To receive and process the event of media button
 *
 */


public class MediaEventReceiver {
    private static final String TAG = "MediaButtonReceiver";
    /**
     * media Session map of LocalMediaEventReceiver which aims to support mutiple Instances
     */
    private static Map<Context, LocalMediaStateReceiver> receiverMap = new HashMap<>(3);
    private static Map<Context, MediaSession>            sMediaSessionMap = new HashMap<>(3);

    /**
     * 媒体事件回调类(弱引用)
     */
    private static WeakReference<MediaEventCallBack> sMediaEventCallBackWr = null;

    /**
     * 禁止实例化
     */
    private MediaEventReceiver() {

    }

    /**
     * Register event receiver for relative context
     *
     * @param context Activity or Fragment Context
     */
    public static void register(Context context, MediaEventCallBack callBack, MediaSession mediaSession) {
        // If any argument is null, the method returns without registering anything or replacing
        // the stored callback.
        if (null == callBack || null == mediaSession || null == context) {
            return;
        }
        sMediaEventCallBackWr = new WeakReference<>(callBack);

        LocalMediaStateReceiver localReceiver = receiverMap.get(context);
        if (null == localReceiver) {
            localReceiver = new LocalMediaStateReceiver();
            receiverMap.put(context, localReceiver);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            // The receiver is registered on the application context, and unRegister removes it
            // from that same context.
            context.getApplicationContext().registerReceiver(localReceiver,
                intentFilter);
        }

        // Only the first session registered for a context is kept, activated and given the
        // callback. A later register with a different session for that context leaves that session
        // untouched, although the shared callback is still replaced above.
        if (!sMediaSessionMap.containsKey(context)) {
            sMediaSessionMap.put(context, mediaSession);
            mediaSession.setActive(true);
            mediaSession.setCallback(callBack);
        }
        Log.d(TAG, "register: ");
    }


    /**
     * Unregister event receiver for relative context
     *
     * @param context Activity or Fragment Context
     */
    public static void unRegister(Context context) {
        // Each map is checked on its own, so unregistering an unknown context does nothing apart
        // from the callback check below.
        LocalMediaStateReceiver localReceiver = receiverMap.get(context);
        if (null != localReceiver) {
            context.getApplicationContext().unregisterReceiver(localReceiver);
            receiverMap.remove(context);
        }

        MediaSession mediaSession = sMediaSessionMap.get(context);
        if (null != mediaSession) {
            // The session is deactivated, detached and released here, so after unRegister the
            // caller must not use it again.
            mediaSession.setActive(false);
            mediaSession.setCallback(null);
            mediaSession.release();
            sMediaSessionMap.remove(context);
        }
        // The callback is dropped only after the last session is gone, so the remaining contexts
        // keep receiving noisy-audio pauses.
        if (sMediaSessionMap.size() <= 0 && null != sMediaEventCallBackWr) {
            sMediaEventCallBackWr.clear();
            sMediaEventCallBackWr = null;
        }

        Log.d(TAG, "unRegister");
    }

    /**
     *
     * @param event KeyEvent
     * @return true if the event is valid
     */
    public static boolean isMediaEventValid(KeyEvent event) {
        // The play key counts only on key down, and every other key only on key up. For example,
        // pause is rejected on ACTION_DOWN and accepted on ACTION_UP.
        if (event == null) {
            return false;
        }

        boolean isValid = false;
        if (event.getAction() == KeyEvent.ACTION_UP
            && event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY) {
            isValid = true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
            isValid = true;
        }
        return isValid;
    }

    public static class LocalMediaStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pausePlayingVideo();
            }
        }

        /**
         * 停止视频播放
         */
        private void pausePlayingVideo(){
            // If no callback is registered or it has been garbage-collected, the broadcast is
            // ignored.
            if(null != sMediaEventCallBackWr && null != sMediaEventCallBackWr.get()) {
                sMediaEventCallBackWr.get().mediaStateChange(true);
            }
        }
    }


    /**
     * Media Event Call Back
     */
    public static abstract class MediaEventCallBack extends MediaSession.Callback {


        /**
         * Only ACTION_MEDIA_BUTTON key-down events are acted on. Play and pause need a repeat
         * count of 0, so a held key fires once, while key code 79 is handled at any repeat count.
         * The framework's handling always runs afterwards and supplies the return value.
         */
        @Override
        public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
            String action = mediaButtonIntent.getAction();
            KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            Log.i(TAG, "onMediaButtonEvent action  " + action + " keyEvent " + keyEvent);

            if (Intent.ACTION_MEDIA_BUTTON.equals(action)
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyEvent.getRepeatCount() == 0
                    && KeyEvent.KEYCODE_MEDIA_PLAY == keyEvent.getKeyCode()) {
                    // 播放键
                    checkResult(true);
                } else if (keyEvent.getRepeatCount() == 0
                    && KeyEvent.KEYCODE_MEDIA_PAUSE == keyEvent.getKeyCode()) {
                    // 暂停键
                    checkResult(false);
                } else if (79 == keyEvent.getKeyCode()) {
                    // 耳机单键，切换播放状态
                    handleSingleButton();
                }
            }
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        protected abstract void mediaStateChange(boolean stopVideo);
        protected abstract void checkResult(boolean needPlay);
        protected abstract void handleSingleButton();
    }
}
