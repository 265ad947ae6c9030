/*
 * Picks a Typeface for a numeric font weight and applies text shadows to TextViews. If MiuiUtils
 * reports a version above 10 and the API level is at least 26, getTypeface builds a variable-font
 * typeface from a system font file. It sets the requested value on the 'wght' axis and caches the
 * result per weight. Otherwise, or if building throws, it falls back to the plain or bold default
 * font. The shadow helper maps a type constant to fixed radius, offset and color resources.
 */
package com.pritenor.video.core.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseArray;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.utils.MiuiUtils;

public class FontUtils {

    //miPro字体权重
    public static int MIPRO_EXTRALIGHT = 200;
    public static int MIPRO_THIN = 150;
    public static int MIPRO_LIGHT = 250;
    public static int MIPRO_REGULAR = 340;
    public static int MIPRO_NORMAL = 305;
    public static int MIPRO_MEDIUM = 400;
    public static int MIPRO_DEMIBOLD = 480;
    public static int MIPRO_SEMIBOLD = 540;
    public static int MIPRO_BOLD = 630;
    public static int MIPRO_HEAVY = 700;

    //字体阴影
    public static int TYPE_SHADOW_NONE = 0;
    public static int TYPE_SHADOW_TITLE = 1;
    public static int TYPE_SHADOW_SUBTITLE = 2;

    /**
     * Cache of built variable typefaces keyed by weight, so each distinct weight is built only
     * once per process.
     */
    private static SparseArray<Typeface> mTypeFaceMap = new SparseArray<>(10);

    /**
     * 设置字体权重
     */
    public static void setTypeface(TextView textView, int weight) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(getTypeface(weight));
    }

    public static Typeface getTypeface(int weight) {
        Typeface result = null;
        // Typeface.Builder and font variation settings need API 26, hence the SDK check next to
        // the version check.
        if (MiuiUtils.getMIUIVersionInt() > 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                result = mTypeFaceMap.get(weight);
                if (result == null) {
                    Typeface.Builder builder = new Typeface.Builder("system/fonts/MiLanProVF.ttf").setFontVariationSettings("'wght' " + weight);
                    result = builder.build();
                    mTypeFaceMap.put(weight, result);
                }
            } catch (Exception e) {
                // Any failure to load or configure the font file drops to the bold/regular
                // fallback, and nothing is cached, so the next call with the same weight tries
                // again.
                result = getTypefaceBelow11(weight);
            }
        } else {
            result = getTypefaceBelow11(weight);
        }
        return result;
    }

    private static Typeface getTypefaceBelow11(int weight) {
        Typeface result;
        //weight超过MIPRO_REGULAR设置为粗体
        if (weight > MIPRO_REGULAR) {
            result = Typeface.defaultFromStyle(Typeface.BOLD);
        }else {
            result = Typeface.DEFAULT;
        }
        return result;
    }

    /**
     * 设置TextView字体阴影
     */
    public static void setFontShadowLayer(TextView textView, int type) {
        if (textView == null) {
            return;
        }
        // Title and subtitle differ only in blur radius; both shift the shadow down by the same
        // offset with no horizontal shift.
        if (type == TYPE_SHADOW_TITLE) {
            textView.setShadowLayer(textView.getContext().getResources().getDimension(R.dimen.dp_2_7), 0, textView.getContext().getResources().getDimension(R.dimen.dp_0_7), textView.getContext().getResources().getColor(R.color.black_50_transparent));
        } else if (type == TYPE_SHADOW_SUBTITLE) {
            textView.setShadowLayer(textView.getContext().getResources().getDimension(R.dimen.dp_1_3), 0, textView.getContext().getResources().getDimension(R.dimen.dp_0_7), textView.getContext().getResources().getColor(R.color.black_50_transparent));
        } else {
            // Any other type, including TYPE_SHADOW_NONE, sets a zero radius with a transparent
            // color, which clears any shadow set earlier.
            textView.setShadowLayer(0, 0, 0, textView.getContext().getResources().getColor(R.color.transparent));
        }
    }

}
