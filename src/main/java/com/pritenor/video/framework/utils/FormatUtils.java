package com.pritenor.video.framework.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /** Decimal places of formatSize. */
    public static final int NUMERIAL_0 = 0;
    public static final int NUMERIAL_1 = 1;

    /** Date patterns of formatDate. */
    public static final String DATE_10 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_12 = "yyyy-MM-dd";
    public static final String DATE_15 = "MM-dd";
    public static final String DATE_21 = "HH:mm";
    public static final String DATE_41 = "yyyy-MM-dd";
    public static final String DATE_51 = "yyyyMMdd";

    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long parseLong(String value, long defValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * "true"/"false" in any case; anything else gives defValue.
     */
    public static boolean parseBoolean(String value, boolean defValue) {
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defValue;
    }

    public static String formatDate(String pattern) {
        return formatDate(pattern, System.currentTimeMillis());
    }

    public static String formatDate(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatString(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Bytes as B, KB, MB or GB with the given decimal places, e.g. 1536 with NUMERIAL_1 gives "1.5KB".
     */
    public static String formatSize(long bytes, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    /**
     * Style 3: a play position in ms as mm:ss; style 6: a time in ms as a date (DATE_12).
     */
    public static String formatTime(long millis, int style) {
        if (style == 3) {
            long seconds = millis / 1000;
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return formatDate(DATE_12, millis);
    }

    /**
     * A play position in ms as HH:mm:ss, or mm:ss under an hour.
     */
    public static String formatPlayTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Counts below 10000 as they are, above in units of 万 with one decimal (12345 gives "1.2万").
     */
    public static String getStandardCount(long count) {
        if (count <= 0) return "0";
        if (count < 10000) return String.valueOf(count);
        if (count < 1000000) {
            return new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        }
        return (count / 10000) + "万";
    }

    /**
     * A time in ms relative to now, such as "3 minutes ago".
     */
    public static String getStandardDate(long timeMillis) {
        return DateUtils.getRelativeTimeFormatText(timeMillis);
    }
}
