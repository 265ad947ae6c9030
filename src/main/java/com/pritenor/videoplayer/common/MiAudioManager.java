/*
 * Wraps the system AudioManager and TelephonyManager for the player. It requests or abandons
 * transient music focus and forwards focus changes to one caller-supplied listener. It watches
 * call state and pushes the screen rotation to the audio layer as a "screen_rotation=N" parameter.
 * Service handles come from the application context and are fetched again when missing, so calls
 * keep working until destroyListen clears the context. The class itself is the focus listener
 * handed to the system, which lets abandonAudioFocus(this) match the earlier request.
 */
package com.pritenor.videoplayer.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

public class MiAudioManager implements AudioManager.OnAudioFocusChangeListener{
    public final static String TAG = "MiAudioManager";
    public final static int MODE_SPEAKER = 0;
    public final static int MODE_HEADSET = 1;
    public final static int MODE_EARPIECE = 2;

    private Context mContext;
    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;
    private AudioManager.OnAudioFocusChangeListener mAudioListener;
    private int currentMode = MODE_SPEAKER;
    /**
     * Set before each registration so that the first call-state callback is dropped rather than
     * treated as a change, since TelephonyManager delivers the current state right after listen().
     */
    private boolean mIsInitPhoneStateListener = true;
    private OrientationEventListener mOrientationEventListener;

    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if(mIsInitPhoneStateListener){
                mIsInitPhoneStateListener = false ;
                Log.d(TAG,"MiAudioManager mIsInitPhoneStateListener(true)" );
                return;
            }
            super.onCallStateChanged(state, phoneNumber);
        }
    };

    /**
     * A null context leaves every handle null, so later calls that need a service return early or
     * report false.
     */
    public MiAudioManager(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListenPhoneState() {
        if (mTelephonyManager == null) {
            if (mContext == null) {
                return;
            }
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Re-arms the skip flag so that this registration's initial callback is ignored too.
        mIsInitPhoneStateListener = true;
        mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListenPhoneState() {
        if (mTelephonyManager == null) {
            if (mContext == null) {
                return;
            }
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // LISTEN_NONE unregisters the same listener instance that startListenPhoneState
        // registered.
        mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    public void destroyListen(){
        if(mAudioManager!=null){
            // Abandons the focus held through this object. Nulling the manager makes
            // setAudioManagerParam a no-op, and requestAudioFocus cannot fetch it again once
            // mContext is cleared below.
            mAudioManager.abandonAudioFocus(this);
            mAudioManager = null;
        }
        if (mTelephonyManager != null && listener != null) {
            mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        disableOrientationListener();
        // Clearing both the telephony manager and the context makes later start and stop calls
        // return early, so the nulled listener is never passed to listen().
        mTelephonyManager = null;
        listener = null;
        mContext = null;
        mAudioListener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes that arrive before any listener was supplied, or after destroyListen, are
        // dropped.
        if(mAudioListener != null){
            Log.d(TAG, "MiAudioManager onAudioFocusChange   focusChange == :" + focusChange);
            mAudioListener.onAudioFocusChange(focusChange);
        }
    }

    /**
     * @param audioFocusChangeListener 当长时间获取焦点时可以传本地引用，然后在外面controller在onDestory时处理该变量
     *                                  如果长时间获取监听传new  ，可能会导致时间发送后 无法被动态回收掉。
     */
    public boolean requestAudioFocus(boolean isRequestAudioFocus,AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        // Fetched again if destroyListen cleared it; without a context the request fails with
        // false.
        if (mAudioManager == null) {
            if (mContext == null) {
                return false;
            }
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // A null listener keeps the one from an earlier call, so callers may re-request focus
        // without supplying it again.
        if(audioFocusChangeListener != null){
            mAudioListener = audioFocusChangeListener;
        }
        boolean isSuccess = false;
        if(isRequestAudioFocus){
            // Transient gain on the music stream. 1 is AUDIOFOCUS_REQUEST_GRANTED, so any other
            // result reports false.
            int focusRequest = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
             isSuccess =  (focusRequest == 1);
        }else {
            // Passing false releases the focus this object holds, with the same 1-means-granted
            // check.
            int focusRequest =  mAudioManager.abandonAudioFocus(this);
            isSuccess = (focusRequest == 1);
        }
        return isSuccess;
    }

    public void enableOrientationListener(Activity activity) {
        if(mOrientationEventListener == null){
            // Created once and reused across enable and disable cycles; only the application
            // context is kept, not the activity.
            mOrientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
                // Last quantized sensor angle. Starting at 0 means a first reading near 0 degrees
                // sends nothing, because enableOrientationListener has already sent the display
                // rotation.
                int mOrientation = 0;

                @Override
                public void onOrientationChanged(int i) {
                    // the third parameter for screen rotation in parameter:
                    // 0: device is 0 degree
                    // 1: device is 90 degree
                    // 2: device is 180 degree
                    // 3: device is 270 degree
                    // outside range : illegal
                    final int ANGLE_OFFSET = 45;
                    // Rounds to the nearest multiple of 90. For example, 100 becomes (145/90)*90 =
                    // 90, 350 becomes 360 % 360 = 0, and the library's -1 for an unknown (flat)
                    // orientation becomes 0.
                    int newOrientation = ((i + ANGLE_OFFSET) / 90 * 90) % 360;
                    // Only a change of quadrant reaches the audio layer.
                    if (newOrientation == mOrientation) return;

                    mOrientation = newOrientation;
                    // Sends 0..3, the same scale as Display.getRotation() below.
                    // The sensor angle runs clockwise, display rotation counter-clockwise.
                    int rotation = ((360 - mOrientation) % 360) / 90;
                    String params = "screen_rotation=" + String.valueOf(rotation);
                    Log.d(TAG, "MiAudioManager setAudioManagerParam rotation = " + rotation);
                    setAudioManagerParam(params);
                }
            };
        }
        // The current display rotation is sent before the sensor is enabled, so the audio layer
        // has a value even if the device is never turned.
        Display dis = activity.getWindowManager().getDefaultDisplay();
        int curRotation = dis.getRotation();
        String params = "screen_rotation=" + String.valueOf(curRotation);
        Log.d(TAG, "MiAudioManager setAudioManagerParam rotation = " + curRotation);
        setAudioManagerParam(params);
        mOrientationEventListener.enable();
    }

    public void disableOrientationListener(){
        if(mOrientationEventListener != null){
            // The listener object is kept, so a later enableOrientationListener reuses it together
            // with its last angle.
            mOrientationEventListener.disable();
        }
    }

    public void setAudioManagerParam(String keyValue) {
        // Dropped when the manager is null, for example after destroyListen, or when the string is
        // empty.
        if (mAudioManager != null && !TextUtils.isEmpty(keyValue)) {
            mAudioManager.setParameters(keyValue);
        }
    }
}
