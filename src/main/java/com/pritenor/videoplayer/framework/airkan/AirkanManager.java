/*
 * Keeps casting state: a device list, the device now playing, one status listener and a set of
 * discovery listeners. Opening the device manager notifies discovery listeners once until it is
 * closed. playToDevice marks a listed device connected, pauses the local player and reports
 * STATUS_CONNECTED. stopRemotePlay and takebackToPhone both clear the playing device, report their
 * own code, then tell discovery listeners of the disconnect.
 */
package com.pritenor.videoplayer.framework.airkan;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.videoplayer.framework.milink.IDeviceDiscoveryListener;
import com.pritenor.videoplayer.media.MediaPlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Casting to a nearby screen. It keeps the found devices, which one plays the video, and the
 * listeners told of device and status changes. This build has no device discovery service (the
 * casting SDK is a stand-in), so no device is ever found and playback stays on the phone.
 */
public class AirkanManager {
    /**
     * Codes carried by AirkanChangedEvent: 0 after a device starts playing, 1 after
     * stopRemotePlay, 2 after takebackToPhone.
     */
    public static final int STATUS_CONNECTED = 0;
    public static final int STATUS_DISCONNECTED = 1;
    public static final int STATUS_TAKEN_BACK = 2;

    public interface OnStatusChangedListener {
        void onStatusChanged(AirkanChangedEvent event);
    }

    public static class AirkanChangedEvent {
        private final int mCode;

        public AirkanChangedEvent(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    public static class AirplayDevice {
        private final String mName;
        private boolean mConnecting;
        /**
         * Set by the enclosing manager when this device starts or stops playing.
         */
        private boolean mConnected;

        public AirplayDevice(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public boolean isConnecting() {
            return mConnecting;
        }

        public boolean isConnected() {
            return mConnected;
        }
    }

    private final List<AirplayDevice> mDevices = new ArrayList<>();
    private final List<IDeviceDiscoveryListener> mDeviceListeners = new ArrayList<>();
    private OnStatusChangedListener mStatusListener;
    private MediaPlayerControl mLocalMediaControl;
    /**
     * Null means playback is on the phone, which drives isPlayingInLocal and getPlayingDeviceName.
     */
    private AirplayDevice mPlayingDevice;
    /**
     * Guards openDeviceManager, so listeners hear onOpened only once per open/close cycle.
     */
    private boolean mOpened = false;

    public AirkanManager(Context context) {
    }

    public void openDeviceManager() {
        if (!mOpened) {
            mOpened = true;
            // Iterates over a copy, so a listener may register or unregister inside onOpened
            // without a ConcurrentModificationException.
            for (IDeviceDiscoveryListener l : new ArrayList<>(mDeviceListeners)) {
                l.onOpened();
            }
        }
    }

    public void closeDeviceManager() {
        // Clears the devices but keeps the playing device and the listeners, and sends no
        // callback.
        mOpened = false;
        mDevices.clear();
    }

    public void registeOnDeviceChangeListener(IDeviceDiscoveryListener listener) {
        // Null listeners and listeners already present (compared by equals) are ignored.
        if (listener != null && !mDeviceListeners.contains(listener)) {
            mDeviceListeners.add(listener);
        }
    }

    public void unregisteOnDeviceChangeListener(IDeviceDiscoveryListener listener) {
        mDeviceListeners.remove(listener);
    }

    public void setAirkanOnChangedListener(OnStatusChangedListener listener) {
        mStatusListener = listener;
    }

    public void setLocalMediaControl(MediaPlayerControl control) {
        mLocalMediaControl = control;
    }

    public List<AirplayDevice> queryAirkanDevices() {
        // Returns a copy, so callers cannot change the manager's list.
        return new ArrayList<>(mDevices);
    }

    public boolean isPlayingInLocal() {
        return mPlayingDevice == null;
    }

    public String getPlayingDeviceName() {
        return mPlayingDevice == null ? null : mPlayingDevice.getName();
    }

    /** The player now showing the video: the phone's own while nothing is cast. */
    public MediaPlayerControl getPlayer() {
        // Returns the control from setLocalMediaControl whether or not a device is playing; it may
        // be null.
        return mLocalMediaControl;
    }

    public void playToDevice(String name) {
        for (AirplayDevice device : mDevices) {
            // TextUtils.equals lets a null name match a device whose name is null. The first match
            // wins, and an unknown name changes nothing.
            if (TextUtils.equals(device.getName(), name)) {
                device.mConnected = true;
                mPlayingDevice = device;
                if (mLocalMediaControl != null) {
                    // The phone's player is paused before the status listener hears of the
                    // connection.
                    mLocalMediaControl.pause();
                }
                notifyStatus(STATUS_CONNECTED);
                return;
            }
        }
    }

    public void stopRemotePlay() {
        disconnect(STATUS_DISCONNECTED);
    }

    public void takebackToPhone() {
        disconnect(STATUS_TAKEN_BACK);
    }

    private void disconnect(int code) {
        // With no playing device neither kind of listener is called, so a repeated stop or
        // takeback has no effect.
        if (mPlayingDevice == null) {
            return;
        }
        mPlayingDevice.mConnected = false;
        mPlayingDevice = null;
        // The status listener hears first. Each discovery listener then gets onDeviceDisconnected,
        // iterated on a copy.
        notifyStatus(code);
        for (IDeviceDiscoveryListener l : new ArrayList<>(mDeviceListeners)) {
            l.onDeviceDisconnected();
        }
    }

    private void notifyStatus(int code) {
        if (mStatusListener != null) {
            mStatusListener.onStatusChanged(new AirkanChangedEvent(code));
        }
    }
}
