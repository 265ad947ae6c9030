/*
 * Wraps a system audio-effect object created by reflection. Every setter and getter goes through
 * call(), which invokes a public method by name and turns a missing object or any failure into
 * null. Call initialize() before use and release() after, and getters map null to defaults (false,
 * 0). newInstance returns MiSoundUtils instead when the MiSound class loads.
 */
package com.pritenor.videoplayer.audioeffect;

import android.content.Context;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The movie/music sound effect of the system (android.media.audiofx.DiracSound), called by
 * reflection. Where the system has no such effect, initialize() leaves it uninitialized and the
 * setters do nothing.
 */
public class DiracUtils {
    private static final String DIRAC_CLASS_NAME = "android.media.audiofx.DiracSound";
    private static final int[] HEADSET_TYPES = {1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17};

    /**
     * null until initialize succeeds and again after release. call() checks it first.
     */
    private Object mDiracSound;

    /** The MiSound effect where the system has one, else DiracSound. */
    public static DiracUtils newInstance() {
        try {
            // Only probes that the class loads. Catching Throwable also covers linkage errors.
            Class.forName("android.media.audiofx.MiSound");
            return new MiSoundUtils();
        } catch (Throwable t) {
            return new DiracUtils();
        }
    }

    protected static String formatStd(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    protected static <T> List<T> newArrayList() {
        return new ArrayList<>();
    }

    /**
     * Linear scan over HEADSET_TYPES.
     */
    protected static boolean isHeadsetType(int type) {
        for (int t : HEADSET_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * getMethod needs exact parameter types, hence int.class rather than Integer.class, e.g.
     * setLevel is looked up as (int, float). Any reflection or invocation exception returns null,
     * the same as for a void method or a missing object.
     */
    private Object call(String name, Class<?>[] types, Object... args) {
        if (mDiracSound == null) {
            return null;
        }
        try {
            Method method = mDiracSound.getClass().getMethod(name, types);
            return method.invoke(mDiracSound, args);
        } catch (Exception e) {
            return null;
        }
    }

    public void initialize() {
        // A second call keeps the first object.
        if (mDiracSound == null) {
            try {
                // Any failure, whether a missing class, a missing constructor or a throwing
                // constructor, leaves the field null.
                mDiracSound = Class.forName(DIRAC_CLASS_NAME).getConstructor(int.class, int.class)
                        .newInstance(0, 0);
            } catch (Throwable t) {
                mDiracSound = null;
            }
        }
    }

    public void release() {
        // Releases the system object before dropping the reference. When uninitialized, call
        // returns at once.
        call("release", new Class<?>[0]);
        mDiracSound = null;
    }

    public boolean hasInitialized() {
        return mDiracSound != null;
    }

    public void setEnabled(Context ctx, boolean enabled) {
        call("setMusic", new Class<?>[]{int.class}, enabled ? 1 : 0);
    }

    public boolean isEnabled(Context ctx) {
        Object value = call("getMusic", new Class<?>[0]);
        // Enabled only when getMusic returns exactly 1. A null from a failed call reads as off.
        return value != null && (Integer) value == 1;
    }

    public void setHeadsetType(Context ctx, int hsModel) {
        call("setHeadsetType", new Class<?>[]{int.class}, hsModel);
    }

    public int getHeadsetType(Context ctx) {
        Object value = call("getHeadsetType", new Class<?>[0]);
        // 0 when the call fails or the object is missing.
        return value == null ? 0 : (Integer) value;
    }

    public void setLevel(Context ctx, int diracBand, float value) {
        call("setLevel", new Class<?>[]{int.class, float.class}, diracBand, value);
    }

    public void setHifiMode(int hifiMode) {
        call("setHifiMode", new Class<?>[]{int.class}, hifiMode);
    }

    public void setMode(int mode) {
        call("setMode", new Class<?>[]{int.class}, mode);
    }

    public int getMovieFieldValue() {
        return 1;
    }

    public int getMusicFieldValue() {
        return 0;
    }

    /**
     * One pair per entry of HEADSET_TYPES, in table order, with the same value on both sides.
     */
    public List<Pair<Integer, Integer>> getHeadseIdsAndTypes() {
        List<Pair<Integer, Integer>> list = newArrayList();
        for (int t : HEADSET_TYPES) {
            list.add(new Pair<>(t, t));
        }
        return list;
    }
}
