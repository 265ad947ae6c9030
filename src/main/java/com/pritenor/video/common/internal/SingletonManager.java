/*
 * Lazily creates one instance per class, caches it under its Class object and initialises it with
 * an application context before handing it out. For the stored context to be used, init must run
 * before the first get; otherwise getAppContext falls back to FrameworkApplication.
 */
package com.pritenor.video.common.internal;

import android.content.Context;

import com.pritenor.video.framework.FrameworkApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per SingletonClass, made on first get and given the application context (the one
 * init stored, else the running application's).
 */
public class SingletonManager {
    private static Context sAppContext;
    private static final Map<Class<?>, SingletonClass> sInstances = new HashMap<>();

    public static void init(Context context) {
        // Keeping the application context rather than the given one stops an activity from being
        // held by this static field.
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext != null ? sAppContext : FrameworkApplication.getAppContext();
    }

    /**
     * Synchronized so two threads cannot each create and init the same class. The class needs an
     * accessible no-argument constructor, or IllegalStateException is thrown.
     */
    public static synchronized <T extends SingletonClass> T get(Class<T> clazz) {
        T instance = (T) sInstances.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz, e);
            }
            // init runs before put, so if it throws, nothing is cached and the next get tries
            // again.
            instance.init(getAppContext());
            sInstances.put(clazz, instance);
        }
        return instance;
    }
}
