/*
 * Holds a process-wide static flag that starts true and can only be switched to false.
 */
package com.pritenor.video.util;

public class ProcessFlagUtils {

    private static boolean sMutePlayPrompt;

    static {
        sMutePlayPrompt = true;
    }

    public static void setMutePlayPrompt() {
        sMutePlayPrompt = false;
    }

    public static boolean isMutePlayPrompt() {
        return sMutePlayPrompt;
    }


}
