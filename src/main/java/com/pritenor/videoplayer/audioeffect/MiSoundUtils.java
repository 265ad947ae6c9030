/*
 * Adapts the DiracUtils audio-effect interface onto one MiSoundWrapper, which initialize creates
 * and release drops. Setters forward only while the wrapper exists, so calls made before
 * initialize or after release do nothing. Getters return fixed fallbacks instead: false, 0, 1 and
 * 0. The movie setting serves as the enabled flag. The headset list is built once in a static
 * field, from fixed ids plus ids the wrapper reports as supported.
 */
package com.pritenor.videoplayer.audioeffect;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.List;

public class MiSoundUtils extends DiracUtils {

    static final String TAG = "MiSoundUtils";

    /**
     * True only after the wrapper was built without an exception; release checks it before
     * touching mMiSound.
     */
    private boolean mInitialized;

    private MiSoundWrapper mMiSound;

    private static List<Pair<Integer, Integer>> sHeadsetIdsAndTypes;

    @Override
    public void initialize() {
        Log.i(TAG, "initialize, mInitialized=" + mInitialized);
        if (!mInitialized) {
            try {
                // If construction throws, the error is logged, mInitialized stays false and
                // mMiSound stays null, so a later initialize tries again.
                mMiSound = new MiSoundWrapper(0, 0);
                mInitialized = true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public void release() {
        Log.i(TAG, "release, mInitialized=" + mInitialized);
        if (mInitialized) {
            mMiSound.release();
            mMiSound = null;
            mInitialized = false;
        }
    }

    @Override
    public void setEnabled(Context ctx, boolean enabled) {
        Log.i(TAG, "set dirac enabled: " + enabled);
        if (mMiSound != null) {
            // Enabled maps to movie value 1 and disabled to 0; isEnabled counts only 1 as enabled.
            mMiSound.setMovie(enabled ? 1 : 0);
        }
    }

    @Override
    public boolean isEnabled(Context ctx) {
        if (mMiSound == null) {
            return false;
        }

        return mMiSound.getMovie() == 1;
    }

    @Override
    public void setHeadsetType(Context ctx, int hsModel) {
        Log.i(TAG, "set headset type: " + hsModel);
        // The value is checked before the wrapper, so a bad value throws even when no wrapper
        // exists.
        if (!isHeadsetType(hsModel)) {
            throw new IllegalArgumentException("bad value, value=" + hsModel);
        }

        if (mMiSound != null) {
            mMiSound.setHeadsetType(hsModel);
        }
    }

    @Override
    public int getHeadsetType(Context ctx) {
        if (mMiSound == null) {
            return 0;
        }

        return mMiSound.getHeadsetType();
    }

    @Override
    public void setLevel(Context ctx, int diracBand, float value) {
        Log.i(TAG, "set EQ Levle: " + formatStd("diracband=%d;value=%f", diracBand, value));
        if (mMiSound != null) {
            mMiSound.setLevel(diracBand, value);
        }
    }

    @Override
    public boolean hasInitialized() {
        return mInitialized;
    }

    @Override
    public void setHifiMode(int hifiMode) {
        Log.i(TAG, "set hifi mode: " + hifiMode);
        if (mMiSound != null) {
            mMiSound.setHifiMode(hifiMode);
        }
    }

    @Override
    public void setMode(int mode) {
        if (mMiSound != null) {
            mMiSound.setMode(mode);
        }
    }

    /**
     * Without a wrapper this returns 1 and getMusicFieldValue returns 0.
     */
    @Override
    public int getMovieFieldValue() {
        if (mMiSound != null) {
            return mMiSound.getMovieFieldValue();
        }

        return 1;
    }

    @Override
    public int getMusicFieldValue() {
        if (mMiSound != null) {
            return mMiSound.getMusicFieldValue();
        }

        return 0;
    }

    @Override
    public List<Pair<Integer, Integer>> getHeadseIdsAndTypes() {
        // The list is static, so every instance shares it and the first caller decides which
        // optional entries it holds. Later calls return the same list, even after release or a new
        // initialize. Every pair uses the same number for id and type, e.g. (5, 5).
        if (sHeadsetIdsAndTypes == null) {
            sHeadsetIdsAndTypes = newArrayList();
            sHeadsetIdsAndTypes.add(new Pair<>(5, 5));
            sHeadsetIdsAndTypes.add(new Pair<>(6, 6));
            sHeadsetIdsAndTypes.add(new Pair<>(1, 1));
            sHeadsetIdsAndTypes.add(new Pair<>(2, 2));
            sHeadsetIdsAndTypes.add(new Pair<>(3, 3));
            sHeadsetIdsAndTypes.add(new Pair<>(8, 8));
            sHeadsetIdsAndTypes.add(new Pair<>(7, 7));
            sHeadsetIdsAndTypes.add(new Pair<>(9, 9));
            sHeadsetIdsAndTypes.add(new Pair<>(10, 10));
            sHeadsetIdsAndTypes.add(new Pair<>(11, 11));
            sHeadsetIdsAndTypes.add(new Pair<>(13, 13));
            sHeadsetIdsAndTypes.add(new Pair<>(14, 14));

            // The optional ids 15, 16 and 17 are added only when the wrapper reports the named
            // type, which needs a wrapper from initialize on the first call.
            if (mMiSound.isSupportType("MISOUND_HEADSET_EM001")) {
                sHeadsetIdsAndTypes.add(new Pair<>(15, 15));
            }

            if (mMiSound.isSupportType("MISOUND_HEADSET_EM007")) {
                sHeadsetIdsAndTypes.add(new Pair<>(16, 16));
            }

            if (mMiSound.isSupportType("MISOUND_HEADSET_HM004")) {
                sHeadsetIdsAndTypes.add(new Pair<>(17, 17));
            }
        }

        return sHeadsetIdsAndTypes;
    }

}
