package com.pritenor.videoplayer.framework.milink;

public interface IDeviceDiscoveryListener {

    /**
     * Opened
     */
    void onOpened();

    /**
     * Device disconnected
     */
    void onDeviceDisconnected();

    /**
     * Device added
     *
     * @param deviceID device id
     */
    void onDeviceAdded(String deviceID);

    /**
     * Device removed
     *
     * @param deviceID device id
     */
    void onDeviceRemoved(String deviceID);

    /**
     * On device connected
     */
    void onDeviceConnected();

    /**
     * On device connecting
     */
    void onDeviceConnecting();

}
