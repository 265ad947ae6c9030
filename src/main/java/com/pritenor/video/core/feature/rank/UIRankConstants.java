/*
 * Type keys and numeric layout types for the rank title row and the rank item rows.
 */
package com.pritenor.video.core.feature.rank;

public class UIRankConstants {

    public static final String TYPE_RANK_TITLE = "tab_title";
    public static final int LAYOUT_TYPE_RANK_TITLE = 501;

    public static final String TYPE_RANK_ITEM = "rank_item";
    public static final int LAYOUT_TYPE_RANK_ITEM = 502;
}
