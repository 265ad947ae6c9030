/*
 * Adapts a MiSoundWrapper to the DiracUtils interface. initialize creates the wrapper once and
 * release drops it. Setters skip the wrapper call while it is null, and getters then return fixed
 * defaults. The enabled flag is stored as the wrapper's movie value, where 1 means on. The headset
 * list is built once in a static field and shared by every instance.
 */
package com.pritenor.video.audioeffcet;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.pritenor.videoplayer.audioeffect.DiracUtils;
import com.pritenor.videoplayer.audioeffect.MiSoundWrapper;

import java.util.List;

public class MiSoundUtils extends DiracUtils {
    static final String TAG = "MiSoundUtils";
    private boolean mInitialized;
    private MiSoundWrapper mMiSound;
    /**
     * Process-wide cache that stays null until the first getHeadseIdsAndTypes call fills it.
     */
    private static List<Pair<Integer, Integer>> sHeadsetIdsAndTypes;

    @Override
    public void initialize()
    {
        Log.i(TAG, "initialize, mInitialized=" + this.mInitialized);
        // The guard keeps repeated calls from creating a second wrapper. If the constructor
        // throws, the flag stays false, so a later call tries again.
        if (!this.mInitialized) {
            try {
                this.mMiSound = new MiSoundWrapper(0, 0);
                this.mInitialized = true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public void release() {
        Log.i(TAG, "release, mInitialized=" + this.mInitialized);
        // mMiSound and mInitialized are set and cleared together, so the wrapper is non-null
        // inside this branch.
        if (this.mInitialized)
        {
            this.mMiSound.release();
            this.mMiSound = null;
            this.mInitialized = false;
        }
    }

    @Override
    public void setEnabled(Context context, boolean enabled) {
        Log.i(TAG, "set dirac enabled: " + enabled);
        // Maps true to 1 and false to 0; isEnabled reads the same value back.
        if (this.mMiSound != null)
            this.mMiSound.setMovie(enabled ? 1 : 0);
    }

    @Override
    public boolean isEnabled(Context context) {
        if (this.mMiSound == null) {
            return false;
        }
        // Any movie value other than 1, such as 0, reads as disabled.
        if (this.mMiSound.getMovie() == 1)
            return true;
        return false;
    }

    @Override
    public void setHeadsetType(Context context, int headsetType) {
        Log.i(TAG, "set headset type: " + headsetType);
        // Validation runs before the null check, so a value rejected by isHeadsetType throws even
        // when no wrapper exists.
        if (!isHeadsetType(headsetType))
            throw new IllegalArgumentException("bad value, value=" + headsetType);
        if (this.mMiSound != null) {
            this.mMiSound.setHeadsetType(headsetType);
        }
    }

    @Override
    public int getHeadsetType(Context context) {
        if (this.mMiSound == null) {
            return 0;
        }
        return this.mMiSound.getHeadsetType();
    }

    @Override
    public void setLevel(Context context, int band, float level) {
        Log.i(TAG, "set EQ Levle: " + formatStd("diracband=%d;value=%f", new Object[]{Integer.valueOf(band), Float.valueOf(level)}));
        // The band and level are passed through unchanged, with no range check here.
        if (this.mMiSound != null)
            this.mMiSound.setLevel(band, level);
    }

    @Override
    public boolean hasInitialized() {
        return this.mInitialized;
    }

    @Override
    public void setHifiMode(int hifiMode) {
        Log.i(TAG, "set hifi mode: " + hifiMode);
        if (this.mMiSound != null)
            this.mMiSound.setHifiMode(hifiMode);
    }

    @Override
    public void setMode(int mode) {
        if (this.mMiSound != null)
            this.mMiSound.setMode(mode);
    }

    @Override
    public int getMovieFieldValue() {
        // Without a wrapper this returns 1, while getMusicFieldValue returns 0.
        if (this.mMiSound != null)
            return this.mMiSound.getMovieFieldValue();
        return 1;
    }

    @Override
    public int getMusicFieldValue() {
        if (this.mMiSound != null)
            return this.mMiSound.getMusicFieldValue();
        return 0;
    }

    @Override
    public List<Pair<Integer, Integer>> getHeadseIdsAndTypes() {
        // The list is built only on the first call and reused afterwards. Each pair uses the same
        // number for id and type: twelve fixed entries, 1 to 3, 5 to 11, 13 and 14.
        if (sHeadsetIdsAndTypes == null) {
            sHeadsetIdsAndTypes = newArrayList();
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(5), Integer.valueOf(5)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(6), Integer.valueOf(6)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(1), Integer.valueOf(1)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(2), Integer.valueOf(2)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(3), Integer.valueOf(3)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(8), Integer.valueOf(8)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(7), Integer.valueOf(7)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(9), Integer.valueOf(9)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(10), Integer.valueOf(10)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(11), Integer.valueOf(11)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(13), Integer.valueOf(13)));
            sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(14), Integer.valueOf(14)));
            // Optional headset types depend on what the device's MiSound supports
            if (this.mMiSound.isSupportType("MISOUND_HEADSET_EM001"))
                sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(15), Integer.valueOf(15)));
            if (this.mMiSound.isSupportType("MISOUND_HEADSET_EM007"))
                sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(16), Integer.valueOf(16)));
            if (this.mMiSound.isSupportType("MISOUND_HEADSET_HM004")) {
                sHeadsetIdsAndTypes.add(new Pair<Integer, Integer>(Integer.valueOf(17), Integer.valueOf(17)));
            }
        }
        // The shared list itself is returned, so a caller that changes it changes it for all later
        // callers.
        return sHeadsetIdsAndTypes;
    }
}
