/*
 * Watches connectivity broadcasts for the activity it is registered on and reports a state code to
 * one listener. The states are Wi-Fi, mobile or none. Call register with an activity first and
 * unregister on teardown. Each broadcast after the first refreshes the cached mobile and Wi-Fi
 * NetworkInfo, which the public isConnectNetwork() later reads. Wi-Fi wins over mobile when both
 * are connected.
 */
package com.pritenor.videoplayer.recyclervideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络监听
 */

public class NetworkMonitorReceiver extends BroadcastReceiver{

    private static final String TAG = "NetworkMonitorReceiver";

    /**
     * State codes passed to OnNetworkChangeListener.onConnect; onReceive only ever emits
     * NETWORK_WIFI, NETWORK_MOBILE or NETWORK_NO.
     */
    public static final int CAN_PLAY_VIDEO = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_NO = 3;

    /**
     * Drops the first broadcast this instance receives; for this sticky action that is usually the
     * one delivered at registration. It is never set back to true, so registering again does not
     * skip again.
     */
    private boolean mIsFirstReceive = true;

    private OnNetworkChangeListener mOnNetworkChangeListener;

    private Activity mActivity;

    /**
     * Cached between broadcasts and only replaced when the system returns a non-null NetworkInfo,
     * so a null lookup keeps the previous value.
     */
    NetworkInfo mGprsNetwork = null;
    NetworkInfo mWifiNetwork = null;

    public void register(Activity activity){
        Log.d(TAG, "register");
        mActivity = activity;
        try {
            if (mActivity != null) {
                IntentFilter localIntentFilter = new IntentFilter(
                        "android.net.conn.CONNECTIVITY_CHANGE");
                // Registration failures are only logged, leaving the receiver silently inactive.
                mActivity.registerReceiver(this, localIntentFilter);
            }
        }
        catch (Exception ex) {
            Log.d(TAG, "register error");
        }

    }

    public void unregister(){
        Log.d(TAG, "unregister");
        // 注销网络监听器
        try {
            if (mActivity != null) {
                // Unregistering a receiver that is not registered throws; that is caught below, so
                // calling this twice is harmless.
                mActivity.unregisterReceiver(this);
            }
        }
        catch (Exception ex) {
            Log.d(TAG, "unregister error");
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mIsFirstReceive){
            mIsFirstReceive = false;
            return;
        }
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mGprsNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
            if (connMgr != null && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                mWifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }

            // Starts at Wi-Fi and is downgraded: Wi-Fi connected gives 1, else mobile connected
            // gives 2, else 3.
            int connectState = NETWORK_WIFI;
            // 判断WIFI
            if (isConnectNetwork(mWifiNetwork)) {
                // 已连接WIFI，保持NETWORK_WIFI
            } else if (isConnectNetwork(mGprsNetwork)) {
                connectState = NETWORK_MOBILE;
            } else {
                connectState = NETWORK_NO;
            }
            if (mOnNetworkChangeListener != null){
                mOnNetworkChangeListener.onConnect(connectState);
            }
        }
    }

    public interface OnNetworkChangeListener{
        void onConnect(int state);
    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        this.mOnNetworkChangeListener = onNetworkChangeListener;
    }

    /**
     * Null-safe check: a missing NetworkInfo counts as disconnected.
     */
    private boolean isConnectNetwork(NetworkInfo networkInfo){
        if(networkInfo == null){
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Reads only the cached values, so it returns false until a non-skipped broadcast has arrived.
     */
    public boolean isConnectNetwork(){
        return isConnectNetwork(mWifiNetwork) || isConnectNetwork(mGprsNetwork);
    }
}
