/*
 * Keeps a deprecated device id API in this package by forwarding every call to the
 * hasheddeviceidlib HashedDeviceIdUtil. Each instance method builds a fresh library helper from
 * the application context held by AccountSettings, so this class keeps no state of its own. The
 * static getters likewise create a throwaway instance. Policy settings are translated to the
 * library's enum and handed to the library's PolicyHolder singleton.
 */
package com.xiaomi.passport.utils;

import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;

@Deprecated
public class HashedDeviceIdUtil {

    @Deprecated
    public static String getHashedDeviceId() throws IllegalDeviceException {
        return new HashedDeviceIdUtil().getHashedId();
    }

    @Deprecated
    public static String getDeviceId() {
        return new HashedDeviceIdUtil().getDeviceIdValue();
    }

    /**
     * Every instance method calls this anew, so each call works on its own library object.
     */
    private com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil createLibraryUtil() {
        return new com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil(
                com.xiaomi.accountsdk.account.AccountSettings.getApplicationContext());
    }

    @Deprecated
    public void setDeviceIdSeed(String deviceIdSeed) {
        createLibraryUtil().setDeviceIdSeed(deviceIdSeed);
    }

    @Deprecated
    public static class PolicyHolder {
        @Deprecated
        public static DeviceIdPolicy policy = DeviceIdPolicy.RUNTIME_DEVICE_ID_ONLY;
        /**
         * This is the single instance returned by getInstance, and the private constructor stops
         * others from being made.
         */
        private static final PolicyHolder instance = new PolicyHolder();

        private PolicyHolder() {}

        @Deprecated
        public static PolicyHolder getInstance() {
            return instance;
        }

        @Deprecated
        public void setPolicy(DeviceIdPolicy policy) {
            // Translates this enum to the library's enum of the same constant names. Null passes
            // through unchanged, and a constant with no mapping reaches the IllegalStateException.
            com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil.DeviceIdPolicy runtimePolicy;
            if (policy == null) {
                runtimePolicy = null;
            } else if (policy == DeviceIdPolicy.RUNTIME_DEVICE_ID_ONLY) {
                runtimePolicy = com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil.DeviceIdPolicy.RUNTIME_DEVICE_ID_ONLY;
            } else if (policy == DeviceIdPolicy.CACHED_THEN_RUNTIME_THEN_PSEUDO) {
                runtimePolicy = com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil.DeviceIdPolicy.CACHED_THEN_RUNTIME_THEN_PSEUDO;
            } else {
                throw new IllegalStateException("not here");
            }
            com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil.PolicyHolder.getInstance().setPolicy(runtimePolicy);
        }
    }

    @Deprecated
    public enum DeviceIdPolicy {
        RUNTIME_DEVICE_ID_ONLY,
        CACHED_THEN_RUNTIME_THEN_PSEUDO;
    }

    @Deprecated
    public boolean isDeviceIdAvailable() {
        return createLibraryUtil().isDeviceIdAvailable();
    }

    @Deprecated
    public String getHashedId() throws IllegalDeviceException {
        try {
            return createLibraryUtil().getHashedDeviceId();
        } catch (com.xiaomi.accountsdk.hasheddeviceidlib.IllegalDeviceException e) {
            throw new IllegalDeviceException(e.getMessage());
        }
    }

    @Deprecated
    public String getPseudoDeviceId() {
        return createLibraryUtil().getPseudoDeviceId();
    }

    @Deprecated
    public String getDeviceIdValue() {
        return createLibraryUtil().getDeviceId();
    }
}
