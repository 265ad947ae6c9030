/*
 * Drives a system audio effect entirely through reflection. The constructor instantiates the
 * effect for an audio session, and each public setter and getter goes through one private helper
 * that looks the method up by name and exact parameter types, then invokes it on that instance. A
 * failure inside a call surfaces as an unchecked IllegalStateException named after the method. A
 * failure during construction propagates as a checked exception.
 */
package com.pritenor.videoplayer.audioeffect;

import java.lang.reflect.Method;

/**
 * Calls the system's MiSound audio effect (android.media.audiofx.MiSound) by reflection. The
 * constructor throws where the system has no such effect.
 */
public class MiSoundWrapper {
    private static final String CLASS_NAME = "android.media.audiofx.MiSound";
    private final Object mMiSound;

    public MiSoundWrapper(int priority, int audioSession) throws Exception {
        // The effect class must expose a public (int, int) constructor, which receives priority
        // then session in that order.
        mMiSound = Class.forName(CLASS_NAME).getConstructor(int.class, int.class)
                .newInstance(priority, audioSession);
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            // getMethod matches only public methods with exactly these parameter types, so
            // int.class and float.class must match the primitive signatures, and invoke unboxes
            // the boxed arguments. The lookup is repeated on every call.
            Method method = mMiSound.getClass().getMethod(name, types);
            return method.invoke(mMiSound, args);
        } catch (Exception e) {
            // Wraps lookup errors and exceptions thrown inside the effect alike, so callers need
            // no checked handling. The message is the method name.
            throw new IllegalStateException(name, e);
        }
    }

    public void setMovie(int value) {
        call("setMovie", new Class<?>[]{int.class}, value);
    }

    public int getMovie() {
        return (Integer) call("getMovie", new Class<?>[0]);
    }

    public void setHeadsetType(int type) {
        call("setHeadsetType", new Class<?>[]{int.class}, type);
    }

    public int getHeadsetType() {
        return (Integer) call("getHeadsetType", new Class<?>[0]);
    }

    public void setLevel(int band, float value) {
        call("setLevel", new Class<?>[]{int.class, float.class}, band, value);
    }

    public void setHifiMode(int mode) {
        call("setHifiMode", new Class<?>[]{int.class}, mode);
    }

    public void setMode(int mode) {
        call("setMode", new Class<?>[]{int.class}, mode);
    }

    public int getMovieFieldValue() {
        return (Integer) call("getMovieFieldValue", new Class<?>[0]);
    }

    public int getMusicFieldValue() {
        return (Integer) call("getMusicFieldValue", new Class<?>[0]);
    }

    public boolean isSupportType(String type) {
        return (Boolean) call("isSupportType", new Class<?>[]{String.class}, type);
    }

    public void release() {
        call("release", new Class<?>[0]);
    }
}
