package com.pritenor.video.framework.ext;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed upper-case letters as lower case; the text itself stays as typed.
 */
public class InputToLower extends ReplacementTransformationMethod {

    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    @Override
    protected char[] getOriginal() {
        return UPPER;
    }

    @Override
    protected char[] getReplacement() {
        return LOWER;
    }
}
