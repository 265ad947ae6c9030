/*
 * Picks typefaces by numeric weight for TextViews. getTypeface builds a variable-weight system
 * font on MIUI above version 10 with API 26 or later, caching one Typeface per weight. In every
 * other case, or when the build fails, it chooses between bold and the default typeface.
 * setTypeface applies that choice and ignores a null view.
 */
package com.pritenor.video.common.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseArray;
import android.widget.TextView;

import com.pritenor.video.framework.utils.MiuiUtils;

/**
 * 设置Font的工具类
 */

public class FontUtils {

    public static int MIPRO_EXTRALIGHT = 200; // 特细 Ultralight
    public static int MIPRO_THIN = 150; // 细Thin
    public static int MIPRO_LIGHT = 250; // 细 Light
    public static int MIPRO_NORMAL = 305; // 常规 Normal
    public static int MIPRO_REGULAR = 340; // 细体 Regular
    public static int MIPRO_MEDIUM = 400; // 中等 Medium
    public static int MIPRO_DEMIBOLD = 480; // 半粗
    public static int MIPRO_BOLD = 630; // 粗体 Bold
    public static int MIPRO_SEMIBOLD = 540; // 半粗 Semibold
    public static int MIPRO_HEAVY = 700; // 粗体 Heavy

    public static int TYPE_SHADOW_NONE = 0; // Shadow = 0，无Shadow
    public static int TYPE_SHADOW_TITLE = 1; // Shadow = 1，大标题
    public static int TYPE_SHADOW_SUBTITLE = 2; // Shadow = 2，次标题

    /**
     * Only successful builds are stored here, so a weight whose build throws is tried again on
     * every call.
     */
    private static SparseArray<Typeface> mTypeFaceMap = new SparseArray<>(10);

    public static void setTypeface(TextView textView, int wght) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(getTypeface(wght));
    }

    public static Typeface getTypeface(int wght) {
        Typeface typeface;
        //系统为miui 11及以上版本并且API 26及以上才使用可变字重字体，按字重缓存
        if (MiuiUtils.getMIUIVersionInt() > 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The weight serves both as the cache key and as the 'wght' axis value; for
                // example, MIPRO_MEDIUM produces the setting "'wght' 400".
                typeface = mTypeFaceMap.get(wght);
                if (typeface == null) {
                    typeface = new Typeface.Builder("system/fonts/MiLanProVF.ttf")
                            .setFontVariationSettings("'wght' " + wght)
                            .build();
                    mTypeFaceMap.put(wght, typeface);
                }
            } catch (Exception e) {
                // Any failure while loading or building the system font falls back to the
                // two-style choice.
                typeface = getTypefaceBelow11(wght);
            }
        } else {
            typeface = getTypefaceBelow11(wght);
        }
        return typeface;
    }

    private static Typeface getTypefaceBelow11(int wght) {
        Typeface typeface;
        // Example: MIPRO_MEDIUM (400) is above MIPRO_REGULAR (340) and gets bold, while
        // MIPRO_NORMAL (305) and MIPRO_REGULAR itself get the default typeface.
        if (wght > MIPRO_REGULAR) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        } else {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }
}
