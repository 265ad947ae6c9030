/*
 * Collects device facts into a lazily created singleton and offers static helpers for screen
 * units, identifiers, the soft keyboard, lock state, notches and system bars. init fills the SDK
 * and build fields, then the screen fields. Telephony fields stay at Java defaults until
 * initTelephony is called on its own, and the UUID is built only when getAndId first needs it. The
 * static dip2px and px2dip overloads that take no Context read density from the singleton, so they
 * return 0 until getInstance has run and until initScreen has set a density. Identifier lookups
 * cache their result in static or instance fields and retry only while the cached value is empty.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.miui.os.WLReflect;
import com.miui.deviceid.IdentifierManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Holds one snapshot of device state per process. Each group of fields stays at its Java default
 * (null, 0 or false) until the init method that fills it runs, so a getter can return a default
 * without any error.
 */
public class DeviceUtils {

    private final static String TAG = "DeviceUtils";

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * reference to an object that is only partly built.
     */
    private static volatile DeviceUtils mInstance;
    /**
     * Static cache for getMacAddress. An empty or null value means it is not known yet, so each
     * call retries the Wi-Fi lookup until it gets a non-empty address.
     */
    private static String macAddress = "";

    private UUID uuid;
    private int androidSDK;

    private String phoneBoard;
    private String phoneBrand;
    private String phoneCPU_ABT;
    private String phoneDevice;
    private String phoneDisplay;
    private String phoneFingerprint;
    private String phoneHost;
    private String phoneID;
    private String phoneManufacturer;
    private String phoneModel;
    private String phoneVersion;
    private String phoneProduct;
    private String phoneTags;
    private long phoneTime;
    private String phoneType;
    private String phoneUser;

    private DisplayMetrics screenMetrics;
    private float screenDensity;
    private float screenScaledDensity;
    private int screenWidthPixels;
    private int screenHeightPixels;
    private int screenRealWidthPixels;
    private int screenRealHeightPixels;

    private String telIMEI;
    private String telIMSI;
    private String telLineNumber;
    private String telMCC;
    private String telMNC;
    private String telNetworkOperator;
    private String telSimOperator;

    private int telCallState;
    private int telCid;
    private int telLac;
    private String telNetworkCountry;
    private String telNetworkOperatorName;
    private int telNetworkType;
    private String telSimCountry;
    private String telSimOperatorName;
    private String telSimSerialNumber;
    private int telSimState;
    private String telVoiceMailAlphaTag;
    private String telVoiceMailNumber;
    private boolean telHasIccCard;
    private boolean telIsNetworkRoaming;

    /**
     * An empty string means not fetched. getOAID, getVAID and getAAID keep asking
     * IdentifierManager on each call until they get a non-empty value.
     */
    private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    /**
     * Both bar heights use 0 to mean not computed. The private getNavigationBarHeight(Context)
     * also writes navigationBarHeight directly as a side effect.
     */
    private int screenStatusBarHeight;
    private int navigationBarHeight;

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both
     * passed the first test from creating two instances.
     */
    public static DeviceUtils getInstance() {
        if (mInstance == null) {
            synchronized (DeviceUtils.class) {
                if (mInstance == null) {
                    mInstance = new DeviceUtils();
                }
            }
        }

        return mInstance;
    }

    /**
     * A null context returns before any field is set. The log block prints the screen fields
     * before initScreen runs, so on the first call they show 0. It also prints uuid, which stays
     * null unless getAndId has already run.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        initAndroid();
        initPhone();
        if (FrameworkConfig.getInstance().isLog()) {
            LogUtils.trackerLog(this, "init ==========Device Info==========");
            LogUtils.trackerLog(this, "uuid " + uuid);
            LogUtils.trackerLog(this, "androidSDK " + androidSDK);

            LogUtils.trackerLog(this, "phoneBoard " + phoneBoard);
            LogUtils.trackerLog(this, "phoneBrand " + phoneBrand);
            LogUtils.trackerLog(this, "phoneCPU_ABT " + phoneCPU_ABT);
            LogUtils.trackerLog(this, "phoneDevice " + phoneDevice);
            LogUtils.trackerLog(this, "phoneDisplay " + phoneDisplay);
            LogUtils.trackerLog(this, "phoneFingerprint " + phoneFingerprint);
            LogUtils.trackerLog(this, "phoneHost " + phoneHost);
            LogUtils.trackerLog(this, "phoneID " + phoneID);
            LogUtils.trackerLog(this, "phoneManufacturer " + phoneManufacturer);
            LogUtils.trackerLog(this, "phoneModel " + phoneModel);
            LogUtils.trackerLog(this, "phoneVersion " + phoneVersion);
            LogUtils.trackerLog(this, "phoneProduct " + phoneProduct);
            LogUtils.trackerLog(this, "phoneTags " + phoneTags);
            LogUtils.trackerLog(this, "phoneTime " + new Date(phoneTime).toString());
            LogUtils.trackerLog(this, "phoneType" + phoneType);
            LogUtils.trackerLog(this, "phoneUser" + phoneUser);

            LogUtils.trackerLog(this, "screenDensity " + screenDensity);
            LogUtils.trackerLog(this, "screenScaledDensity " + screenScaledDensity);
            LogUtils.trackerLog(this, "screenWidthPixels " + screenWidthPixels);
            LogUtils.trackerLog(this, "screenHeightPixels" + screenHeightPixels);

            LogUtils.trackerLog(this, "screenRealWidthPixels " + screenRealWidthPixels);
            LogUtils.trackerLog(this, "screenRealHeightPixels" + screenRealHeightPixels);
            LogUtils.trackerLog(this, "screenStatusBarHeight " + screenStatusBarHeight);

            LogUtils.trackerLog(this, "init ===============================");
        }

        // Screen metrics are read last, and they are read whether logging is on or off.
        initScreen(context);
    }

    /**
     * Uses two sources. The resource DisplayMetrics gives the app's usable size, which can leave
     * out system decorations. getRealMetrics gives the full size of the default display. The
     * context must be non-null, because nothing guards it here.
     */
    public void initScreen(Context context) {
        screenMetrics = context.getResources().getDisplayMetrics();
        screenDensity = screenMetrics.density;
        screenScaledDensity = screenMetrics.scaledDensity;
        screenWidthPixels = screenMetrics.widthPixels;
        screenHeightPixels = screenMetrics.heightPixels;

        // A separate DisplayMetrics object is used so the real size does not overwrite the object
        // kept in screenMetrics.
        DisplayMetrics realMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        screenRealWidthPixels = realMetrics.widthPixels;
        screenRealHeightPixels = realMetrics.heightPixels;
    }

    /**
     * Looks up sources in this order: the UUID stored in FrameworkPreference, then one derived
     * from ANDROID_ID, then one from the telephony device id, then a random one. The stored value
     * is reused on later runs, so the result stays the same across launches.
     */
    private void initUUID(Context context) {
        if (uuid == null) {
            String storedDeviceId = FrameworkPreference.getInstance().getDeviceUUID();
            LogUtils.trackerLog(this, "getDeviceUUID= " + storedDeviceId);
            if (!TextUtils.isEmpty(storedDeviceId)) {
                uuid = UUID.fromString(storedDeviceId);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                LogUtils.trackerLog(this, "ANDROID_ID= " + androidId);
                try {
                    // nameUUIDFromBytes builds a name-based UUID from the UTF-8 bytes, so the same
                    // ANDROID_ID always maps to the same UUID. When ANDROID_ID equals the one
                    // fixed value in the test, the telephony device id is used instead.
                    if (!"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF8"));
                    } else {
                        final String deviceId = ((TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        LogUtils.trackerLog(this, "getDeviceId= " + deviceId);
                        // A random UUID is used only when the device id is null. It becomes stable
                        // only because it is saved to the preference just below.
                        uuid = deviceId != null ?
                                UUID.nameUUIDFromBytes(deviceId.getBytes("UTF8")) :
                                UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.catchException(this, e);
                }

                // The UUID is saved only on this path, where it was newly generated. A UUID read
                // from the preference is not written back.
                FrameworkPreference.getInstance().setDeviceUUID(uuid.toString());
            }
        }
        LogUtils.trackerLog(this, "UUID= " + uuid);
    }

    private void initAndroid() {
        androidSDK = android.os.Build.VERSION.SDK_INT;
    }

    private void initPhone() {
        phoneBoard = android.os.Build.BOARD;
        phoneBrand = android.os.Build.BRAND;
        phoneCPU_ABT = android.os.Build.CPU_ABI;
        phoneDevice = android.os.Build.DEVICE;
        phoneDisplay = android.os.Build.DISPLAY;
        phoneFingerprint = android.os.Build.FINGERPRINT;
        phoneHost = android.os.Build.HOST;
        phoneID = android.os.Build.ID;
        phoneManufacturer = android.os.Build.MANUFACTURER;
        phoneModel = android.os.Build.MODEL;
        phoneVersion = android.os.Build.VERSION.RELEASE;
        phoneProduct = android.os.Build.PRODUCT;
        phoneTags = android.os.Build.TAGS;
        phoneTime = android.os.Build.TIME;
        phoneType = android.os.Build.TYPE;
        phoneUser = android.os.Build.USER;
    }

    /**
     * Not called by init, so callers must run it before any getTel* getter returns real data. It
     * reads every value once and keeps it, so later changes to the network or SIM are not seen
     * until it is called again.
     */
    public void initTelephony(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        telCallState = telephonyManager.getCallState();

        try {
            // getCellLocation returns the general CellLocation type. When it is not a
            // GsmCellLocation, the cast throws and the catch leaves telCid and telLac at their
            // earlier values, which are 0 on the first call.
            GsmCellLocation gsmCellLocation
                    = (GsmCellLocation) telephonyManager.getCellLocation();
            if (gsmCellLocation != null) {
                telCid = gsmCellLocation.getCid();
                telLac = gsmCellLocation.getLac();
            }
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }

        telIMEI = telephonyManager.getDeviceId();
        telLineNumber = telephonyManager.getLine1Number();

        telNetworkCountry = telephonyManager.getNetworkCountryIso();
        telNetworkOperator = telephonyManager.getNetworkOperator();
        // The operator string is split after its third character, giving the MCC and then the MNC.
        // For example, "310260" gives MCC "310" and MNC "260". When the string is empty or null,
        // both fields keep their earlier values.
        if (!TextUtils.isEmpty(telNetworkOperator)) {
            telMCC = telNetworkOperator.substring(0, 3);
            telMNC = telNetworkOperator.substring(3);
        }
        telNetworkOperatorName = telephonyManager.getNetworkOperatorName();
        telNetworkType = telephonyManager.getNetworkType();

        telSimCountry = telephonyManager.getSimCountryIso();
        telSimOperator = telephonyManager.getSimOperator();
        telSimOperatorName = telephonyManager.getSimOperatorName();
        telSimSerialNumber = telephonyManager.getSimSerialNumber();
        telSimState = telephonyManager.getSimState();
        telIMSI = telephonyManager.getSubscriberId();

        telVoiceMailAlphaTag = telephonyManager.getVoiceMailAlphaTag();
        telVoiceMailNumber = telephonyManager.getVoiceMailNumber();

        telHasIccCard = telephonyManager.hasIccCard();
        telIsNetworkRoaming = telephonyManager.isNetworkRoaming();

        LogUtils.d(this, "telIMEI", telIMEI);
        LogUtils.d(this, "telIMSI", telIMSI);
        LogUtils.d(this, "telLineNumber", telLineNumber);
        LogUtils.d(this, "telMCC", telMCC);

        LogUtils.d(this, "telCallState", telCallState);
        LogUtils.d(this, "telCid", telCid);
        LogUtils.d(this, "telLac", telLac);
        LogUtils.d(this, "telNetworkCountry", telNetworkCountry);
        LogUtils.d(this, "telNetworkOperator", telNetworkOperator);
        LogUtils.d(this, "telNetworkOperatorName", telNetworkOperatorName);
        LogUtils.d(this, "telNetworkType", telNetworkType);
        LogUtils.d(this, "telSimCountry", telSimCountry);
        LogUtils.d(this, "telSimOperator", telSimOperator);
        LogUtils.d(this, "telSimOperatorName", telSimOperatorName);
        LogUtils.d(this, "telSimSerialNumber", telSimSerialNumber);
        LogUtils.d(this, "telSimState", telSimState);
        LogUtils.d(this, "telVoiceMailAlphaTag", telVoiceMailAlphaTag);
        LogUtils.d(this, "telVoiceMailNumber", telVoiceMailNumber);
        LogUtils.d(this, "telHasIccCard", telHasIccCard);
        LogUtils.d(this, "telIsNetworkRoaming", telIsNetworkRoaming);
    }

    /**
     * Adds 0.5 and then truncates, which rounds to the nearest pixel for non-negative input. For
     * example, 7dp at density 1.5 gives 10.5 + 0.5 = 11.0, so the result is 11. It returns 0
     * before getInstance has run, and also while density is still 0.
     */
    public static int dip2px(float dpValue) {
        if (mInstance == null) {
            return 0;
        }
        final float scale = mInstance.getScreenDensity();
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The zero check covers the time before initScreen sets a density, which would otherwise
     * divide by zero. For example, 46px at density 3.0 gives 15.33 + 0.5 = 15.83, so the result is
     * 15.
     */
    public static int px2dip(float pxValue) {
        if (mInstance == null) {
            return 0;
        }
        final float scale = mInstance.getScreenDensity();
        if (scale == 0) {
            return 0;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * On devices where isNotchScreen holds, it first tries the public "status_bar_height" dimen
     * found through getIdentifier. When getIdentifier returns 0 for a missing resource, or on
     * other devices, it falls back to the reflective lookup. The result is 0 if both lookups fail.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        if (isNotchScreen()) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                result = getCommonStatusBarHeight(context);
            }
        } else {
            result = getCommonStatusBarHeight(context);
        }
        return result;
    }

    /**
     * Reads the resource id from the internal dimen class by reflection, then resolves the pixel
     * size through the context's resources. Any failure, such as a missing class or field or a
     * denied access, is logged and gives 0.
     */
    private int getCommonStatusBarHeight(Context mContext) {
        int statusBarHeight = 0;
        try {
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int resourceId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception localException) {
            LogUtils.catchException(TAG, localException);
        }
        return statusBarHeight;
    }

    /**
     * Stores the result in navigationBarHeight and also returns it. On failure it returns whatever
     * the field already held, which is 0 before the first success.
     */
    private int getNavigationBarHeight(Context context) {
        try {
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int resourceId = Integer.parseInt(localClass.getField("navigation_bar_height").get(localObject).toString());
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception localException) {
            LogUtils.catchException(TAG, localException);
        }
        return navigationBarHeight;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getAndroidSDK() {
        return androidSDK;
    }

    public String getPhoneBoard() {
        return phoneBoard;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public String getPhoneCPU_ABT() {
        return phoneCPU_ABT;
    }

    public String getPhoneDevice() {
        return phoneDevice;
    }

    public String getPhoneDisplay() {
        return phoneDisplay;
    }

    public String getPhoneFingerprint() {
        return phoneFingerprint;
    }

    public String getPhoneHost() {
        return phoneHost;
    }

    public String getPhoneID() {
        return phoneID;
    }

    public String getPhoneManufacturer() {
        return phoneManufacturer;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public String getPhoneProduct() {
        return phoneProduct;
    }

    public String getPhoneTags() {
        return phoneTags;
    }

    public long getPhoneTime() {
        return phoneTime;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getPhoneUser() {
        return phoneUser;
    }

    public DisplayMetrics getScreenMetrics() {
        return screenMetrics;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public float getScreenScaledDensity() {
        return screenScaledDensity;
    }

    public int getScreenWidthPixels() {
        return screenWidthPixels;
    }

    public int getScreenHeightPixels() {
        return screenHeightPixels;
    }

    public int getRealScreenWidthPixels() {
        return screenRealWidthPixels;
    }

    public int getRealScreenHeightPixels() {
        return screenRealHeightPixels;
    }

    /**
     * Computed lazily with the application context. Because 0 means not computed, a device whose
     * lookup really gives 0 repeats the lookup on every call.
     */
    public int getScreenStatusBarHeight() {
        if (screenStatusBarHeight == 0) {
            screenStatusBarHeight = getStatusBarHeight(FrameworkApplication.getAppContext());
        }
        return screenStatusBarHeight;
    }

    /**
     * Same lazy pattern as getScreenStatusBarHeight. This calls the private overload with the same
     * name, which also writes the field.
     */
    public int getNavigationBarHeight() {
        if (navigationBarHeight == 0) {
            navigationBarHeight = getNavigationBarHeight(FrameworkApplication.getAppContext());
        }
        return navigationBarHeight;
    }

    public String getTelIMEI() {
        return telIMEI;
    }

    public String getTelIMSI() {
        return telIMSI;
    }

    public String getTelLineNumber() {
        return telLineNumber;
    }

    public String getTelMCC() {
        return telMCC;
    }

    public String getTelMNC() {
        return telMNC;
    }

    public int getTelCallState() {
        return telCallState;
    }

    public int getTelCid() {
        return telCid;
    }

    public int getTelLac() {
        return telLac;
    }

    public String getTelNetworkCountry() {
        return telNetworkCountry;
    }

    public String getTelNetworkOperator() {
        return telNetworkOperator;
    }

    public String getTelNetworkOperatorName() {
        return telNetworkOperatorName;
    }

    public int getTelNetworkType() {
        return telNetworkType;
    }

    public String getTelSimCountry() {
        return telSimCountry;
    }

    public String getTelSimOperator() {
        return telSimOperator;
    }

    public String getTelSimOperatorName() {
        return telSimOperatorName;
    }

    public String getTelSimSerialNumber() {
        return telSimSerialNumber;
    }

    public int getTelSimState() {
        return telSimState;
    }

    public String getTelVoiceMailAlphaTag() {
        return telVoiceMailAlphaTag;
    }

    public String getTelVoiceMailNumber() {
        return telVoiceMailNumber;
    }

    public boolean isTelHasIccCard() {
        return telHasIccCard;
    }

    public boolean isTelIsNetworkRoaming() {
        return telIsNetworkRoaming;
    }

    /**
     * Not cached. Each call reads Settings.Secure again.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Process-wide cache shared by getImeiId and getDeviceId. An empty string means no identifier
     * has been resolved yet.
     */
    private static String sImeiId = "";

    /**
     * Returns the cache at once when it is filled. Otherwise it runs the full resolution in
     * getDeviceId.
     */
    public static String getImeiId(Context context) {
        if (!TextUtils.isEmpty(sImeiId)) {
            return sImeiId;
        }
        return getDeviceId(context);
    }

    /**
     * Null or empty input gives the literal "0". Any other input is hashed by CipherUtils.MD5.
     */
    public static String getImeiMd5(String imei) {
        if (imei != null && imei.length() > 0) {
            return CipherUtils.MD5(imei);
        } else {
            return "0";
        }
    }

    /**
     * Resolves the ID in this order. First it takes the raw IMEI from ImeiAndMeidUtil. If that
     * fails, or if it matches the cache, it returns the cache. Otherwise it reads the last
     * persisted value from VideoDataORM, then from Settings.System. It keeps the persisted and
     * cached values in step and caches the final result. A null context returns the cache
     * unchanged.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return sImeiId;
        }
        String systemImei = null;
        String settingImei = null;

        systemImei = ImeiAndMeidUtil.getRawImei1(context);
        // When the current read fails, a value seen earlier in this process is kept, and storage
        // is not touched.
        if (TextUtils.isEmpty(systemImei) && !TextUtils.isEmpty(sImeiId)) {
            return sImeiId;
        }
        if (!TextUtils.isEmpty(systemImei) && TextUtils.equals(systemImei, sImeiId)) {
            return sImeiId;
        }

        settingImei = VideoDataORM.getSettingStringValue(context, "last_valid_device_id", "");
        if (TextUtils.isEmpty(settingImei)) {
            // A Settings.System read that throws is ignored. settingImei then keeps the empty
            // value from VideoDataORM.
            try {
                settingImei = Settings.System.getString(context.getContentResolver(),
                        "last_valid_device_id");
            } catch (Exception e) {

            }

            // A value found only in Settings.System is copied into VideoDataORM, so later calls
            // find it there first.
            if (!TextUtils.isEmpty(settingImei)) {
                VideoDataORM.addSetting(context, "last_valid_device_id", settingImei);
            }
        }

        // When no IMEI can be read, the persisted value becomes the result. That value can be
        // empty, in which case the cache stays empty and the next call tries again.
        if (TextUtils.isEmpty(systemImei)) {
            systemImei = settingImei;
        } else {
            // Writes only when the current IMEI differs from the stored one, so repeat calls with
            // the same value cause no writes.
            if (!TextUtils.equals(systemImei, settingImei)) {
                VideoDataORM.addSetting(context, "last_valid_device_id", systemImei);
            }
        }
        sImeiId = systemImei;

        return sImeiId;

    }

    /**
     * A null WifiInfo or a null address leaves the cache empty, so the next call tries again. The
     * application context is used to get the Wi-Fi service.
     */
    public static String getMacAddress(@NonNull Context context) {
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();
            if (wifi != null) {
                macAddress = wifi.getMacAddress();
            }
        }
        return macAddress;
    }

    /**
     * Falls back in this order: IMEI, then MAC address, then ANDROID_ID. It returns null only when
     * all three are empty. The repeated getMacAddress call reads from the cache once the address
     * is set.
     */
    public static String getUid(@NonNull Context context) {
        String imei = getImeiId(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        } else if (!TextUtils.isEmpty(getMacAddress(context))) {
            return getMacAddress(context);
        } else if (!TextUtils.isEmpty(getAndroidId(context))) {
            return getAndroidId(context);
        } else {
            return null;
        }
    }

    /**
     * Returns the first non-loopback address found, walking interfaces and then addresses in
     * enumeration order. That address can be IPv4 or IPv6. It returns null when none exists or
     * when enumeration throws.
     */
    public static String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                     .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                         .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Error", ex.toString());
        } catch (Exception ex) {
            Log.e("Error", ex.toString());
        }
        return null;
    }

    /**
     * Calls the static get(String) of the hidden SystemProperties class by reflection. The
     * receiver passed to invoke is ignored for static methods. It returns "" on any failure.
     */
    public static String getSystemProperties(String key) {
        try {
            Class<?> systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertyClass.getMethod("get", String.class);
            return (String) method.invoke(systemPropertyClass, key);
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * requestFocus runs first because InputMethodManager shows the keyboard for the view that has
     * focus. Nothing happens when the service is unavailable.
     */
    public static void showSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Uses the window token of the EditText, so the view should be attached to a window for the
     * hide to apply.
     */
    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Reads the app's own is_right_to_left resource, which changes with resource qualifiers. A
     * null context gives false.
     */
    public static boolean isLayoutRightToLeft(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.is_right_to_left);
    }

    /**
     * Unlike the overloads without a Context, this reads density straight from the context, so it
     * works before the singleton is set up. It uses the same round-half-up step: 4dp at 2.0 gives
     * 8.5, so the result is 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale
                = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads density straight from the context's resources and uses the same +0.5 truncation as the
     * other overloads.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale
                = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * When SDKUtils.equalAPI_22_LOLLIPOP_MR1() holds, isDeviceLocked is used if MiuiUtils reports
     * version 9 or later, if isXMS holds, or if AppMagicConfig.isForMiUi is false. Otherwise, and
     * on all other SDKs, isKeyguardLocked decides.
     */
    public static boolean isDeviceLocked(Context context) {
        boolean isLocked = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(
                    Context.KEYGUARD_SERVICE);
            if (SDKUtils.equalAPI_22_LOLLIPOP_MR1()) {

                if (MiuiUtils.getMIUIVersionInt() >= 9 || MiuiUtils.isXMS()) {
                    isLocked = keyguardManager.isDeviceLocked();
                } else {
                    if (!AppMagicConfig.isForMiUi) {
                        isLocked = keyguardManager.isDeviceLocked();
                    } else {
                        isLocked = keyguardManager.isKeyguardLocked();
                    }
                }
            } else {
                isLocked = keyguardManager.isKeyguardLocked();
            }

        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
            // Any failure while querying, including a missing service, is treated as locked.
            isLocked = true;
        }
        return isLocked;
    }

    /**
     * The branch depends only on whether the config_showNavigationBar resource exists, because
     * getIdentifier returns 0 when it is absent. The resource's boolean value is not read.
     */
    public static int getNavHeight(Context context) {
        int result = 0;
        int hasNavBar = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (hasNavBar != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            LogUtils.d(TAG, "高度：" + context.getResources().getDimensionPixelSize(resourceId));
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            LogUtils.d(TAG, "高度： result");
            return result;
        }
    }

    /**
     * 是否有底部导航栏
     */
    public static boolean checkNavigationBarShow(Context context) {
        // The context must be an Activity or the cast throws. The method returns true only when
        // the device has neither a permanent menu key nor a hardware back key.
        boolean menu = ViewConfiguration.get((Activity) context).hasPermanentMenuKey();
        boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !menu && !back;
    }

    /**
     * Reads the global "force_fsg_nav_bar" setting. When the setting is absent it defaults to 0,
     * which gives false.
     */
    public static boolean isFullScreenGesture(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    /**
     * True only when the system property equals exactly 1. An unset property reads as the default
     * 0.
     */
    public static boolean isNotchScreen() {
        int getInt = WLReflect.getSystemPropertiesInt("ro.miui.notch", 0);
        return getInt == 1;
    }

    /**
     * Returns 0 when the "notch_height" dimen does not exist on the device.
     */
    public static int getXiaomiNotchHight(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * On the SDKUtils.equalAPI_28_P path, it lets content use the short edges around a display
     * cutout and ORs LAYOUT_FULLSCREEN into the existing flags. On the API 26 path under
     * AppUtils.isMIUI, it adds window flags by reflection. Other SDK levels are left unchanged.
     */
    public static void adjustNotchNotch(Window window) {
        Log.d(TAG, "adjustNotchNotch");
        if (SDKUtils.equalAPI_28_P()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // getAttributes returns the params object, and changes to it take effect only after
            // setAttributes is called.
            window.setAttributes(lp);

            int uiOptions = window.getDecorView().getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        } else if(SDKUtils.equalAPI_26_OREO()) {
            if(AppUtils.isMIUI()) {
                try {
                    // MIUI window notch flags (0x100 | 0x200 | 0x400)
                    Method addExtraFlags = window.getClass().getMethod("addExtraFlags", int.class);
                    // 1792 is the sum of the three flags in the comment above: 256 + 512 + 1024.
                    addExtraFlags.invoke(window, 1792);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    LogUtils.d(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Reverses adjustNotchNotch. The cutout mode becomes NEVER, and the reflective path calls
     * clearExtraFlags with the same 1792 mask that adjustNotchNotch adds. LAYOUT_FULLSCREEN is
     * still ORed in here rather than removed.
     */
    public static void banNotchNotch(Window window) {
        LogUtils.trackerLog(TAG, "banNotchNotch");
        if (SDKUtils.equalAPI_28_P()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);

            int uiOptions = window.getDecorView().getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        } else if(SDKUtils.equalAPI_26_OREO()) {
            if(AppUtils.isMIUI()) {
                try {
                    Method addExtraFlags = window.getClass().getMethod("clearExtraFlags", int.class);
                    addExtraFlags.invoke(window, 1792);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null context or a null configuration counts as left-to-right. This reads the resolved
     * layout direction, while isLayoutRightToLeft reads an app resource.
     */
    public static boolean isLayoutLTR(Context context) {
        if (context == null) {
            return true;
        }
        Configuration config = context.getResources().getConfiguration();
        return null == config || config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Returns false on every SDK where SDKUtils.equalAPI_28_P() does not hold. The extra flags set
     * by reflection on the API 26 path are therefore not detected here.
     */
    public static boolean isDisplayShortEdges(Window window) {
        if (SDKUtils.equalAPI_28_P()) {
            WindowManager.LayoutParams lp = window.getAttributes();

            return (lp.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        }
        return false;
    }

    /**
     * Reaches the "statusbar" service by reflection. SDK 16 and below use collapse, and later
     * versions use collapsePanels. Any failure, including a method that is missing or that throws
     * when invoked, is printed and ignored.
     */
    public static void collapseStatusBar(Context ctx) {
        try {
            Object statusBarManager = ctx.getSystemService("statusbar");
            Method collapse;

            if (Build.VERSION.SDK_INT <= 16)
                collapse = statusBarManager.getClass().getMethod("collapse");
            else
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Builds the UUID lazily on first use. Returns "" only if it is still null after initUUID.
     */
    public String getAndId(Context context) {
        if (uuid == null) {
            initUUID(context);
        }
        return uuid == null ? "" : uuid.toString();
    }

    /**
     * Asks IdentifierManager only while the cached value is empty and isSupported() holds. Once
     * the value is non-empty, it is returned without another query.
     */
    public String getOAID(Context context) {
        if (TxtUtils.isEmpty(oaid) && IdentifierManager.isSupported()) {
            oaid = IdentifierManager.getOAID(context);
        }
        return oaid;
    }

    /**
     * Same caching rule as getOAID, applied to vaid.
     */
    public String getVAID(Context context) {
        if (TxtUtils.isEmpty(vaid) && IdentifierManager.isSupported()) {
            vaid = IdentifierManager.getVAID(context);
        }
        return vaid;
    }

    /**
     * Same caching rule as getOAID, applied to aaid.
     */
    public String getAAID(Context context) {
        if (TxtUtils.isEmpty(aaid) && IdentifierManager.isSupported()) {
            aaid = IdentifierManager.getAAID(context);
        }
        return aaid;
    }

    /**
     * 屏幕旋转角度
     */
    public int getScreenRotation(Context context) {
        int angle;
        Display display = ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Maps the Surface rotation constant of the default display to degrees. For example,
        // ROTATION_270 gives 270, and any value not listed falls to 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            case Surface.ROTATION_0:
            default:
                angle = 0;
                break;
        }
        return angle;
    }
}
