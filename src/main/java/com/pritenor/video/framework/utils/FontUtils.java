/*
 * Lazily builds and caches three Typeface objects from fonts on the system partition, one per
 * weight name. When MiuiUtils.isMIUIV11Above() is false each one loads the same older font file;
 * otherwise they load the variable font file and, on Android O and later, apply a different 'wght'
 * axis value through Typeface.Builder. A failed load is logged and leaves the cache null, so the
 * method returns null and the next call tries again.
 */
package com.pritenor.video.framework.utils;

import android.graphics.Typeface;
import android.os.Build;

import com.pritenor.video.framework.log.LogUtils;

/**
 * Create system ttf with {@code VARIATION_SETTINGS}.
 */
public class FontUtils {
    private static final String TAG = "FontUtils";

    /**
     * Absolute font paths read straight from the device; createFromFile fails if the file is
     * absent, which the callers catch.
     */
    private static final String TTF_MIUI10 = "/system/fonts/Miui-Light.ttf";
    private static final String TTF_MIUI11 = "/system/fonts/MiLanProVF.ttf";

    /**
     * Font variation strings in the form Typeface.Builder.setFontVariationSettings accepts, each
     * setting the 'wght' axis to a value.
     */
    private static final String VARIATION_SETTINGS_NORMAL = "'wght' 305";
    private static final String VARIATION_SETTINGS_REGULAR = "'wght' 340";
    private static final String VARIATION_SETTINGS_MEDIUM = "'wght' 400";


    /**
     * Caches read and written without locking; volatile makes a built typeface visible to other
     * threads once assigned.
     */
    private static volatile Typeface sRegularTypeface;

    private static volatile Typeface sMediumTypeface;

    private static volatile Typeface sNormalTypeface;

    public static Typeface createTextRegularTypeface() {
        if (sRegularTypeface == null) {
            try {
                // On this branch no variation is applied, so regular, normal and medium all come
                // from the same file at its default weight.
                if (!MiuiUtils.isMIUIV11Above()) {
                    sRegularTypeface = Typeface.createFromFile(TTF_MIUI10);
                } else {
                    // Typeface.Builder exists only from API 26, so older releases load the
                    // variable font at its default weight.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sRegularTypeface = new Typeface.Builder(TTF_MIUI11)
                                .setFontVariationSettings(VARIATION_SETTINGS_REGULAR).build();
                    } else {
                        sRegularTypeface = Typeface.createFromFile(TTF_MIUI11);
                    }
                }
            } catch (Exception e) {
                // Catching here keeps a missing font from crashing the caller; the method then
                // returns null.
                LogUtils.d(TAG, "createTextRegularTypeface occurs error.\n", e);
            }
        }
        return sRegularTypeface;
    }

    public static Typeface createTextNormalTypeface() {
        // Same flow as createTextRegularTypeface, with the normal variation setting and its own
        // cache field.
        if (sNormalTypeface == null) {
            try {
                if (!MiuiUtils.isMIUIV11Above()) {
                    sNormalTypeface = Typeface.createFromFile(TTF_MIUI10);
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sNormalTypeface = new Typeface.Builder(TTF_MIUI11)
                                .setFontVariationSettings(VARIATION_SETTINGS_NORMAL).build();
                    } else {
                        sNormalTypeface = Typeface.createFromFile(TTF_MIUI11);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "createTextRegularTypeface occurs error.\n", e);
            }
        }
        return sNormalTypeface;
    }

    public static Typeface createTextMediumTypeface() {
        // Same flow again with the medium variation setting; each cache fills independently.
        if (sMediumTypeface == null) {
            try {
                if (!MiuiUtils.isMIUIV11Above()) {
                    sMediumTypeface = Typeface.createFromFile(TTF_MIUI10);
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sMediumTypeface = new Typeface.Builder(TTF_MIUI11)
                                .setFontVariationSettings(VARIATION_SETTINGS_MEDIUM).build();
                    } else {
                        sMediumTypeface = Typeface.createFromFile(TTF_MIUI11);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "createTextRegularTypeface occurs error.\n", e);
            }
        }
        return sMediumTypeface;
    }
}
