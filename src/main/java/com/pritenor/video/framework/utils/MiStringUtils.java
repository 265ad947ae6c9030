/*
 * Static helpers that test for blank text, split comma-separated text into sorted integer or
 * string lists, and classify a single char against a fixed set of code-unit ranges.
 */
package com.pritenor.video.framework.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiStringUtils {

    /**
     * Whitespace-only text counts as empty here, unlike TextUtils.isEmpty used below; for example
     * "  " gives true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Any piece that Integer.valueOf rejects, such as " 2" or an empty piece, throws, and the
     * catch returns the list filled so far, unsorted; for example "3,1,x" gives [3, 1].
     */
    public static List<Integer> stringToIntegerList(String source) {
        List<Integer> integerList = new ArrayList<Integer>();
        try {
            if (TextUtils.isEmpty(source)) {
                return integerList;
            }
            String[] strings = source.split(",");
            if (strings != null && strings.length > 0) {
                for (String string : strings) {
                    integerList.add(Integer.valueOf(string));
                }
                Collections.sort(integerList);
            }

            return integerList;
        } catch (Exception e) {
            e.printStackTrace();
            return integerList;
        }
    }

    /**
     * Pieces are kept untrimmed and sorted in natural String order, so "b,a,10,9" gives [10, 9, a,
     * b].
     */
    public static List<String> stringToStringList(String source) {
        List<String> stringList = new ArrayList<String>();
        try {
            if (TextUtils.isEmpty(source)) {
                return stringList;
            }
            String[] strings = source.split(",");
            if (strings != null && strings.length > 0) {
                for (String string : strings) {
                    stringList.add(string);
                }
                Collections.sort(stringList);
            }

            return stringList;
        } catch (Exception e) {
            e.printStackTrace();
            return stringList;
        }
    }

    /**
     * Returns true only for chars outside every listed range; for example 0xD800 falls in none of
     * them and gives true, while 'A' (0x41) gives false.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return !(codePoint == 0x0 ||
                codePoint == 0x9 ||
                codePoint == 0xA ||
                codePoint == 0xD ||
                (codePoint >= 0x20 && codePoint <= 0xD7FF) ||
                (codePoint >= 0xE000 && codePoint <= 0xFFFD) ||
                (codePoint >= 0x10000 && codePoint <= 0x10FFFF));
    }
}
