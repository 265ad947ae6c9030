/*
 * Gathers device, user and SDK details from the platform and serializes them through the shared
 * Gson instance into a JSON request body. The JSON keys come from the SerializedName annotations.
 * Device details are collected once per process and reused, while user and SDK details are rebuilt
 * for each new object, so per-request values such as the trigger id differ. Both the device and
 * user constructors end by letting the adapter from DeviceAdapterFactory adjust the object, so it
 * may overwrite the defaults set here.
 */
package com.xiaomi.ad.sdk.common.model.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.common.device.DeviceAdapterFactory;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.GsonHolder;
import com.xiaomi.ad.sdk.common.util.MathUtils;
import com.xiaomi.ad.sdk.common.util.NetworkUtils;

import java.util.Locale;

/**
 * 终端信息，包含设备信息、用户信息以及SDK信息
 */
public class BaseClientInfo {
    /**
     * 设备信息
     */
    @SerializedName("deviceInfo")
    public DeviceInfo deviceInfo;
    /**
     * 用户信息
     */
    @SerializedName("userInfo")
    public UserInfo userInfo;
    /**
     * 当前SDK所必须的信息
     */
    @SerializedName("adSdkInfo")
    public AdSdkInfo adSdkInfo;

    /**
     * The cached DeviceInfo is fetched, or created on first use, before fresh UserInfo and
     * AdSdkInfo objects are built.
     */
    public BaseClientInfo(Context context) {
        deviceInfo = DeviceInfo.getInstance(context);
        userInfo = new UserInfo(context);
        adSdkInfo = new AdSdkInfo(context);
    }

    /**
     * Gson serializes the runtime class, so subclass blocks such as appInfo or applicationInfo are
     * included. Keys use the SerializedName values, not the Java field names.
     */
    public String toJson() {
        return GsonHolder.getGson().toJson(this);
    }


    /**
     * 用户信息，每次请求重新创建
     */
    public static class UserInfo {
        /**
         * 区域信息
         */
        @SerializedName("locale")
        public String mLocale;
        /**
         * 语言
         */
        @SerializedName("language")
        public String mLanguage;
        /**
         * 地区
         */
        @SerializedName("country")
        public String mCountry;
        /**
         * 定制机信息
         */
        @SerializedName("customization")
        public String mCustomization;
        /**
         * 网络类型
         */
        @SerializedName("networkType")
        public int mNetworkType;
        /**
         * 连接类型
         */
        @SerializedName("connectionType")
        public String mConnectionType;
        /**
         * user agent
         */
        @SerializedName("ua")
        public String mUa;
        /**
         * 运营商信息
         */
        @SerializedName("serviceProvider")
        public String mServiceProvider;
        /**
         * 请求触发ID
         */
        @SerializedName("triggerId")
        public String mTriggerId;
        /**
         * imei
         */
        @SerializedName("imei")
        public String mImei;
        /**
         * mac
         */
        @SerializedName("mac")
        public String mMac;
        /**
         * android id
         */
        @SerializedName("androidId")
        public String mAndroidId;
        /**
         * ip
         */
        @SerializedName("ip")
        public String mIp;

        /**
         * The oaId, vaId, aaid and udId fields are not set in this constructor, so they keep their
         * null default unless the device adapter fills them.
         */
        @SerializedName("oaId")
        public String mOaId;
        @SerializedName("vaId")
        public String mVaId;
        @SerializedName("aaid")
        public String mAaid;
        @SerializedName("udId")
        public String mUdId;

        public UserInfo(Context context) {
            mLocale = AndroidUtils.getLocale();
            mLanguage = AndroidUtils.getLanguage();
            mCountry = AndroidUtils.getRegion();
            mCustomization = AndroidUtils.getCarrierName();
            mNetworkType = NetworkUtils.getNetworkType(context);
            mConnectionType = NetworkUtils.getNetworkState(context);
            mUa = AndroidUtils.getUA();
            mServiceProvider = NetworkUtils.getMCCMNC(context);
            // Each UserInfo gets a new random string, so every request object carries its own
            // trigger id.
            mTriggerId = MathUtils.randomString();
            // Device identifiers are taken in hashed form from AndroidUtils.
            mImei = AndroidUtils.getHashedIMEI(context);
            mMac = AndroidUtils.getHashedMac(context);
            mAndroidId = AndroidUtils.getHashedAndroidId(context);
            mIp = NetworkUtils.getLocalIpAddress();

            // Runs last so the adapter sees every default set above and can override any of it.
            DeviceAdapterFactory.getDeviceAdapter().configUserInfo(context, this);
        }
    }

    /**
     * 设备信息: 手机上运行的系统, 系统版本, 分辨率, 密度
     */
    public static class DeviceInfo {
        /**
         * 设备信息中os字段的值
         */
        public static final String KEY_DEVICE_INFO_OS_VALUE = "android";

        /**
         * volatile supports the double-checked locking in getInstance. Because the field is
         * public, setting it to null elsewhere makes the next getInstance call build a new
         * instance.
         */
        public static volatile DeviceInfo mInstance;

        /**
         * MIUI版本
         */
        @SerializedName("miuiVersion")
        public String mMiuiVersion;
        /**
         * MIUI版本名
         */
        @SerializedName("miuiVersionName")
        public String mMiuiVersionName;
        /**
         * 屏幕宽度
         */
        @SerializedName("screenWidth")
        public int mScreenWidth;
        /**
         * 屏幕高度
         */
        @SerializedName("screenHeight")
        public int mScreenHeight;
        /**
         * 屏幕密度
         */
        @SerializedName("screenDensity")
        public int mScreenDensity;

        /**
         * 是否是国际版
         */
        @SerializedName("isInter")
        public boolean mIsInter;
        /**
         * 产品线代号
         */
        @SerializedName("bc")
        public String mBc;

        @SerializedName("make")
        public String mMake;
        @SerializedName("os")
        public String mOs;
        @SerializedName("model")
        public String mModel;
        @SerializedName("device")
        public String mDevice;
        @SerializedName("androidVersion")
        public String mAndroidVersion;

        /**
         * Sets screen size, density, build fields and os here. The version-name, isInter and bc
         * fields stay at their defaults for the adapter to fill.
         */
        public DeviceInfo(Context context) {
            mScreenWidth = AndroidUtils.getScreenWidth(context);
            mScreenHeight = AndroidUtils.getScreenHeight(context);
            // Any fractional part of the density is dropped: 2.75 would be stored as 2.
            mScreenDensity = (int) AndroidUtils.getDeviceDensity(context);

            mModel = Build.MODEL;
            mDevice = Build.DEVICE;
            mAndroidVersion = AndroidUtils.getRomVersion(context);
            mMake = Build.MANUFACTURER.toLowerCase(Locale.US);
            mOs = KEY_DEVICE_INFO_OS_VALUE;

            DeviceAdapterFactory.getDeviceAdapter().configDeviceInfo(context, this);
        }


        /**
         * Values are fixed from the first context, so later changes to screen size or other values
         * are not picked up until the instance is rebuilt.
         */
        public static DeviceInfo getInstance(Context context) {
            if (mInstance == null) {
                synchronized (DeviceInfo.class) {
                    if (mInstance == null) {
                        mInstance = new DeviceInfo(context);
                    }
                }
            }
            return mInstance;
        }


    }

    public static class AdSdkInfo {
        @SerializedName("version")
        public String mVersion;

        public AdSdkInfo(Context context) {
            // Sends the host package's version code as a string. This is the same number that
            // AppInfo and ApplicationInfo send as an int.
            mVersion = String.valueOf(AndroidUtils.getVersionCode(context, context.getPackageName()));
        }
    }
}
