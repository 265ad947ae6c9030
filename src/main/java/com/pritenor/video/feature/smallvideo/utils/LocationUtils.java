/*
 * Keeps one cached device Location and serves its latitude and longitude, returning 0 for each
 * until a location has been read. The constructor seeds the cache from the last known location,
 * and updateLocation registers a listener that stores the next fix and then unregisters itself.
 * Both paths first need fine or coarse location permission and an enabled network or GPS provider,
 * or they do nothing. getInstance hands out one lazily created shared instance.
 */
package com.pritenor.video.feature.smallvideo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.pritenor.video.framework.log.LogUtils;

import java.util.List;

public class LocationUtils {

    /**
     * Created on the first getInstance call; that call's context is kept, and contexts passed
     * later are ignored.
     */
    private static LocationUtils mInstance;
    private Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;
    /**
     * Last coordinates read from mLocation; they stay 0 until a location is available and then
     * keep their last value.
     */
    private double mLatitude = 0d;
    private double mLongitude = 0d;

    // 定义位置侦听器
    private LocationListener mLocationListener = new LocationListener() {
        // 当地理位置发生变化时触发
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            // Unregistering after the first fix means each updateLocation call yields at most one
            // update.
            mLocationManager.removeUpdates(mLocationListener);

            LogUtils.i("LocationUtils onLocationChanged");
        }

        // 地理位置信息可用时触发
        @Override
        public void onProviderEnabled(String provider) {

        }

        // 地理位置信息不可用时触发
        @Override
        public void onProviderDisabled(String provider) {

        }

        // 地理位置信息状态发生地方变化时触发
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    public LocationUtils(Context context) {
        mContext = context;
        // 获得LocationManager实例
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        getLastKnownLocation();
    }

    public static LocationUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocationUtils(context);
        }
        return mInstance;
    }

    public void updateLocation() {
        if (checkPermission() && !TextUtils.isEmpty(getProvider())) {
            // Asks for updates at least 3000 ms and 1 m apart; getProvider is called twice, once
            // to check and once to register.
            mLocationManager.requestLocationUpdates(getProvider(), 3000, 1, mLocationListener);
        }
    }

    private boolean checkPermission() {
        // Returns false only when both fine and coarse permission are denied; either one granted
        // is enough.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            LogUtils.i("LocationUtils permission not granted");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Leaves mLocation unchanged when permission or provider is missing; the system call itself
     * may return null.
     */
    private void getLastKnownLocation() {
        if (checkPermission() && !TextUtils.isEmpty(getProvider())) {
            // 根据设备上可用的位置提供器获得最后已知的位置
            mLocation = mLocationManager.getLastKnownLocation(getProvider());
        }
    }

    public double getLatitude() {
        if (mLocation != null) {
            mLatitude = mLocation.getLatitude();    // 纬度
        }
        LogUtils.i("LocationUtils getLatitude:" + mLatitude);
        return mLatitude;
    }

    public double getLongitude() {
        if (mLocation != null) {
            mLongitude = mLocation.getLongitude();  // 经度
        }
        LogUtils.i("LocationUtils mLongitude:" + mLongitude);
        return mLongitude;
    }

    private String getProvider() {
        List<String> providers = mLocationManager.getProviders(true);
        String locationProvider;
        // Prefers the network provider over GPS; when neither is enabled it returns an empty
        // string, which callers treat as no provider through TextUtils.isEmpty.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是网络定位
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS定位
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            locationProvider = "";
        }
        LogUtils.i("LocationUtils locationProvider:" + locationProvider);
        return locationProvider;
    }

}
