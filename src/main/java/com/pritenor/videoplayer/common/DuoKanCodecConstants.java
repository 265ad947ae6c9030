package com.pritenor.videoplayer.common;

public class DuoKanCodecConstants {
    /** True where the system has the DiracSound movie audio effect. */
    public static final boolean USE_DIRAC_SOUND = hasDiracSound();

    private static boolean hasDiracSound() {
        try {
            Class.forName("android.media.audiofx.DiracSound");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
