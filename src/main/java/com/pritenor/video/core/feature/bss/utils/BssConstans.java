/*
 * Shared integer request codes, string purchase-type values and payment result codes for the
 * billing feature.
 */
package com.pritenor.video.core.feature.bss.utils;

public class BssConstans {
    public static final int PURCHASE_REQUEST_CODE = 100;
    public static final int REQUEST_MIBI_PAY = 424;
    public static final int REQUEST_MIBI = 425;
    public static final String PURCHASE_TYPE_VIP = "1";
    public static final String PURCHASE_TYPE_SINGLE = "2";

    /**
     * Has the same value as PURCHASE_REQUEST_CODE, so the two cannot be told apart by request code
     * alone.
     */
    public static final int REQUEST_DEDUCT_REQUEST_CODE = 100;

    // 支付error code
    public static final int RESULT_ERROR_CODE_CANCELED = 0;
    /**
     * Matches Android's Activity.RESULT_OK, just as RESULT_ERROR_CODE_CANCELED matches
     * Activity.RESULT_CANCELED.
     */
    public static final int RESULT_ERROR_CODE_OK = -1;
}
