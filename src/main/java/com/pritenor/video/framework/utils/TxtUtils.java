/*
 * Text checks built on TextUtils, where null and zero length both count as empty.
 */
package com.pritenor.video.framework.utils;

import android.text.TextUtils;

public class TxtUtils {

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * str itself, or defaultStr when str is empty.
     */
    public static String isEmpty(String str, String defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    public static boolean isEmptyOR(CharSequence... strs) {
        for (CharSequence str : strs) {
            // True at the first empty argument; with no arguments the answer is false.
            if (isEmpty(str)) return true;
        }
        return false;
    }

    public static boolean isEmptyAND(CharSequence... strs) {
        for (CharSequence str : strs) {
            // False at the first non-empty argument; with no arguments the answer is true.
            if (!isEmpty(str)) return false;
        }
        return true;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Two nulls count as equal.
        return TextUtils.equals(a, b);
    }

    public static String convertToEmptyIfNull(String str) {
        return str == null ? "" : str;
    }
}
