/*
 * Calls hidden platform methods by reflection: the SystemProperties getters and setter look up a
 * static method by name and exact parameter types, while installPackage searches PackageManager's
 * public methods. The setter only prints its error, and installPackage passes every failure on to
 * the caller.
 */
package com.pritenor.video.miui.os;

import android.content.pm.PackageManager;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * Reaches hidden platform APIs (android.os.SystemProperties, PackageManager.installPackage) by
 * reflection. A failed call gives the default value.
 */
public class WLReflect {

    private static Object callSystemProperties(String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> clazz = Class.forName("android.os.SystemProperties");
        // getMethod needs the exact signature, which is why the int and boolean overloads pass
        // primitive class objects.
        Method method = clazz.getMethod(name, types);
        // The methods are static, so the receiver is null.
        return method.invoke(null, args);
    }

    public static String getSystemProperties(String key) {
        // An unset property or a failed call gives an empty string.
        return getSystemProperties(key, "");
    }

    public static String getSystemProperties(String key, String def) {
        try {
            return (String) callSystemProperties("get", new Class<?>[]{String.class, String.class}, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getSystemPropertiesInt(String key, int def) {
        try {
            return (Integer) callSystemProperties("getInt", new Class<?>[]{String.class, int.class}, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getSystemPropertiesBoolean(String key, boolean def) {
        try {
            return (Boolean) callSystemProperties("getBoolean", new Class<?>[]{String.class, boolean.class}, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static void setSystemProperties(String key, String value) {
        try {
            callSystemProperties("set", new Class<?>[]{String.class, String.class}, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PackageManager.installPackage(Uri, IPackageInstallObserver, int, String); throws when the
     * platform has no such method or refuses the call.
     */
    public static void installPackage(PackageManager packageManager, Uri packageUri, Object observer,
                                      int flags, String installerPackageName) throws Exception {
        for (Method method : packageManager.getClass().getMethods()) {
            // Only the name and a count of four parameters are checked; the first match is
            // invoked, and its own exceptions arrive wrapped in InvocationTargetException.
            if ("installPackage".equals(method.getName()) && method.getParameterTypes().length == 4) {
                method.invoke(packageManager, packageUri, observer, flags, installerPackageName);
                return;
            }
        }
        throw new NoSuchMethodException("installPackage");
    }
}
