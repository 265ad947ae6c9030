package com.pritenor.video.audioeffcet;

import android.content.Context;
import android.util.Log;

import com.pritenor.videoplayer.audioeffect.DiracUtils;

public class TaurusDiracUtils extends DiracUtils {
    public static final String TAG = "TaurusDiracUtils";

    /**
     * Writes the level to the Dirac band shifted up by one; band 0 is also
     * written to band 0 and band 6 also to band 8.
     *
     * @param band
     *            band index
     * @param level
     *            dB
     */
    @Override
    public void setLevel(Context context, int band, float level) {
        String log = formatStd("diracband=%d;value=%f", band, level);
        Log.i(TAG, "set EQ Level: " + log);

        if (band == 0) {
            super.setLevel(context, 0, level);
        } else if (band == 6) {
            super.setLevel(context, 8, level);
        }

        // Always runs, after any extra write: band 6 writes 8 then 7, band 0 writes 0 then 1, band
        // 2 writes only 3.
        super.setLevel(context, band + 1, level);
    }
}
