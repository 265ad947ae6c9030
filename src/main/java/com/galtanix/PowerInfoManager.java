/*
 * Process-wide singleton that reads battery state from the sticky battery-changed broadcast and
 * screen state from PowerManager, using the application context. isChargerConnected fetches the
 * current battery intent, stores whether it reports charging or full, and on any change notifies
 * each ChargerStatusChange listener with a plug-in or pull-out call.
 */
package com.galtanix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.pritenor.video.framework.FrameworkApplication;

import java.util.HashMap;
import java.util.Map;

public class PowerInfoManager {
    interface ChargerStatusChange {
        public void onChargerPlugIn();
        public void onChargerPullOut();
    }
    private static final String TAG = "PowerInfoManager";
    private static volatile PowerInfoManager mSingleton;
    private static Byte[] mLock = new Byte[1];

    private Context mContext;

    private boolean mChargerConnected = false;
    private Map<String, ChargerStatusChange> mNotifyList = new HashMap<String, ChargerStatusChange>();

    private PowerManager mPm;


    private PowerInfoManager() {
        init();
    }

    /**
     * Double-checked locking on a volatile field: the second null check inside the lock stops two
     * threads that both passed the first check from creating two instances.
     */
    public static PowerInfoManager getInstance() {
        if(mSingleton == null) {
            synchronized (mLock) {
                if(mSingleton == null) {
                    mSingleton = new PowerInfoManager();
                }
            }
        }
        return mSingleton;
    }

    private void init() {
        mContext = FrameworkApplication.getAppContext();
    }

    public Intent getBatteryStatus() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the current sticky battery intent without
        // subscribing to later broadcasts; the result can be null if no such intent is held.
        return mContext.registerReceiver(null, iFilter);
    }

    public boolean isCharging(Intent batteryStatus) {
        // A missing status extra yields -1, which counts as not charging; only CHARGING and FULL
        // count as charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public boolean isChargerConnected() {
        Intent batteryStatus = getBatteryStatus();
        boolean isCharging = isCharging(batteryStatus);
        setChargerStatus(isCharging);
        return mChargerConnected;
    }

    /**
     * Keep the charger status
     */
    public void setChargerStatus(boolean connected) {
        boolean orig = mChargerConnected;
        mChargerConnected = connected;
        // Listeners are called only when the stored state flips, so repeated calls with the same
        // value notify nobody.
        if(orig != mChargerConnected) {
            for(ChargerStatusChange o : mNotifyList.values()) {
                if(mChargerConnected) {
                    o.onChargerPlugIn();
                } else {
                    o.onChargerPullOut();
                }
            }
        }
    }

    public boolean isScreenOn() {
        boolean screenOn = false;
        // PowerManager is looked up on first use and cached for later calls.
        if(mPm == null) {
            mPm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }
        screenOn = mPm.isScreenOn();
        return  screenOn;
    }

}
