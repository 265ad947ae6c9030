/*
 * Puts the platform DiracSound effect into music or movie mode through one shared DiracUtils
 * instance. Each call returns early when the DiracSound class could not be loaded. Otherwise it
 * initializes the helper, applies the mode and the enabled flag only if initialization succeeded,
 * then calls release.
 */
package com.pritenor.video.audioeffcet;

import android.content.Context;
import android.util.Log;

import com.pritenor.videoplayer.audioeffect.DiracUtils;

public class SoundEffect {
    private static final String DIRAC_SOUND_CLASS_NAME = "android.media.audiofx.DiracSound";
    private static String TAG = "SoundEffect";
    /**
     * Computed once when the class loads; TAG is declared above so it is already set when
     * findDiracSound logs.
     */
    public static final boolean USE_DIRAC_SOUND = findDiracSound();
    private static DiracUtils mDiracUtil = DiracUtils.newInstance();

    /**
     * turnOnMusicSoundEffect is intend to init Dirac
     *
     */
    public static void turnOnMusicSoundEffect(Context context) {
        if (!USE_DIRAC_SOUND) {
            return;
        }

        Log.d(TAG, "turnOnMusicSoundEffect: ");
        mDiracUtil.initialize();
        if (mDiracUtil.hasInitialized()) {
            Log.d(TAG, "turnOnMusicSoundEffect: setEnabled false");
            // The music path always disables the effect and sets the mode afterwards.
            mDiracUtil.setEnabled(context, false);
            mDiracUtil.setMode(mDiracUtil.getMusicFieldValue());
            mDiracUtil.release();
        }
    }

    /**
     * turnOnMovieSoundEffect is intend to init Dirac
     *
     */
    public static void turnOnMovieSoundEffect(Context context, boolean needTurnOn) {
        if (!USE_DIRAC_SOUND) {
            return;
        }

        Log.d(TAG, "turnOnMovieSoundEffect: " + needTurnOn);
        mDiracUtil.initialize();
        if (mDiracUtil.hasInitialized()) {
            Log.d(TAG, "turnOnMovieSoundEffect: setEnabled " + needTurnOn);
            // The movie path sets the mode first, then applies the caller's flag.
            mDiracUtil.setMode(mDiracUtil.getMovieFieldValue());
            mDiracUtil.setEnabled(context, needTurnOn);
            mDiracUtil.release();
        }
    }

    private static boolean findDiracSound() {
        boolean find = false;
        try {
            Log.i(TAG, "find dirac sound");
            // Only whether loading succeeds matters; any Throwable makes the result false.
            Class.forName(DIRAC_SOUND_CLASS_NAME);
            find = true;
        } catch (Throwable t) {
            Log.e(TAG, "find dirac sound error: " + t);
        }
        return find;
    }
}
