package com.pritenor.video.framework.utils;

public class PatternUtils {

    /**
     * The source with everything from the first token on replaced, e.g. ("a?b=1", "?", "") gives
     * "a". Without the token the source is returned as it is.
     */
    public static String replaceAfter(String source, String token, String replacement) {
        if (source == null) return null;
        int index = source.indexOf(token);
        return index < 0 ? source : source.substring(0, index) + replacement;
    }
}
