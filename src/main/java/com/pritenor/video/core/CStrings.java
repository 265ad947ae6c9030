package com.pritenor.video.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The core string helpers, on top of the common ones.
 */
public class CStrings extends com.pritenor.video.common.CStrings {
    /**
     * URL-encodes a link parameter as UTF-8; null gives "".
     */
    public static String encoderUTF8(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
