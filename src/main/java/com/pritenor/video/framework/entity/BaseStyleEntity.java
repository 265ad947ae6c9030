/*
 * Holds the display style of a block as Gson parses it from JSON keys such as card_margin_top,
 * rounded and hint_mask, and turns those raw codes into values that views can use. Int fields
 * start at UNKNOW_INT, so a key missing from the JSON can be told apart from an explicit 0.
 * Several getters map that sentinel to a default. The margin and corner getters read dimensions
 * through FrameworkApplication's application context, so that context must exist when they are
 * called.
 */
package com.pritenor.video.framework.entity;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.R;

import java.io.Serializable;

public class BaseStyleEntity implements Serializable {
    /**
     * Sentinel for "no value in the JSON". The class has an implicit no-arg constructor, so Gson
     * keeps field initializers for absent keys and every int style field defaults to this.
     */
    public static int UNKNOW_INT = -1000;
    public static float UNKNOW_FLOAT = -1000;

    @SerializedName("id")
    private String blockId;

    /**
     * 蒙层：顶部
     */
    public static int HINT_MASK_POSITION_TOP = 1;
    /**
     * 蒙层：底部
     */
    public static int HINT_MASK_POSITION_BOTTOM = 2;
    /**
     * 蒙层：无蒙层
     */
    public static int HINT_MASK_POSITION_NONE = 0;

    /**
     * Margin codes go through transfer, so 0 to 3 select preset dimensions and any other value is
     * passed through as it is.
     */
    @SerializedName("card_margin_top")
    private int cardMarginTop = UNKNOW_INT;
    @SerializedName("card_margin_bottom")
    private int cardMarginBottom = UNKNOW_INT;
    /**
     * Only 1 turns rounding on in getRounded; 0, the sentinel or any other code gives 0.
     */
    @SerializedName("rounded")
    private int rounded = UNKNOW_INT;
    @SerializedName("card_bg_color")
    private String cardBackgroundColor;
    /**
     * The shadow and title mask flags treat the missing sentinel as on, and their boolean setters
     * store only 1 or 0.
     */
    @SerializedName("title_shadow")
    private int titleShadow = UNKNOW_INT;
    @SerializedName("title_mask")
    private int titleMask = UNKNOW_INT;
    @SerializedName("hint_shadow")
    private int hintShadow = UNKNOW_INT;
    /**
     * @see #HINT_MASK_POSITION_BOTTOM
     * @see #HINT_MASK_POSITION_TOP
     */
    @SerializedName("hint_mask")
    private int hintMask = UNKNOW_INT;

    @SerializedName("card_title_color")
    private String titleColor;
    @SerializedName("card_sub_title_color")
    private String subTitleColor;

    @SerializedName("page_bg_color_0")
    private String pageBackgroundColor;

    @SerializedName("cell_title_color")
    private String cellTitleColor;
    @SerializedName("cell_sub_title_color")
    private String cellSubTitleColor;

    @SerializedName("title_line")
    private int cellTitleLines = UNKNOW_INT;
    /**
     * Nested object parsed from head_color_item; it stays null when the key is absent.
     */
    @SerializedName("head_color_item")
    private ColorEntity colorEntity;

    public String getCellSubTitleColor() {
        return cellSubTitleColor;
    }

    public void setCellSubTitleColor(String cellSubTitleColor) {
        this.cellSubTitleColor = cellSubTitleColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubTitleColor() {
        return subTitleColor;
    }

    public void setSubTitleColor(String subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public String getCellTitleColor() {
        return cellTitleColor;
    }

    public void setCellTitleColor(String cellTitleColor) {
        this.cellTitleColor = cellTitleColor;
    }

    public int getCellTitleLines() {
        return cellTitleLines;
    }

    public void setCellTitleLines(int cellTitleLines) {
        this.cellTitleLines = cellTitleLines;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public int getCardMarginBottom() {
        // Example: code 2 returns the dp_16 dimension in pixels, truncated to int. An unset margin
        // returns -1000, because the sentinel falls through transfer's default branch.
        return transfer(cardMarginBottom);
    }

    public void setCardMarginBottom(int cardMarginBottom) {
        this.cardMarginBottom = cardMarginBottom;
    }

    public boolean isHintShadow() {
        // True for 1 or a missing value, false for 0 or any other code.
        return hintShadow == 1 || hintShadow == UNKNOW_INT ;
    }

    public ColorEntity getColorEntity() {
        return colorEntity;
    }

    public void setColorEntity(ColorEntity colorEntity) {
        this.colorEntity = colorEntity;
    }

    public String getPageBackgroundColor() {
        return pageBackgroundColor;
    }

    public void setPageBackgroundColor(String pageBackgroundColor) {
        this.pageBackgroundColor = pageBackgroundColor;
    }

    public int getRounded() {
        int round = 0;
        if (rounded == 1) {
            round = (int)FrameworkApplication.getAppContext().getResources().getDimension(R.dimen.dp_2_66);
        }
        return round;
    }

    public void setRounded(int rounded) {
        this.rounded = rounded;
    }

    public int getCardMarginTop() {
        return transfer(cardMarginTop);
    }

    public void setCardMarginTop(int cardMarginTop) {
        this.cardMarginTop = cardMarginTop;
    }

    public String getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    public void setCardBackgroundColor(String cardBackgroundColor) {
        this.cardBackgroundColor = cardBackgroundColor;
    }

    public boolean isTitleShadow() {
        return titleShadow == UNKNOW_INT || titleShadow == 1;
    }

    public void setTitleShadow(boolean titleShadow) {
        this.titleShadow = titleShadow ? 1 : 0;
    }

    public int getTitleMask() {
        // A missing value reads as 1; otherwise the stored value is returned as it is, and it is
        // not limited to 0 or 1.
        return titleMask == UNKNOW_INT ? 1 : titleMask;
    }

    public void setTitleMask(boolean titleMask) {
        this.titleMask = titleMask ? 1 : 0;
    }

    public void setHintShadow(boolean hintShadow) {
        this.hintShadow = hintShadow ? 1 : 0;
    }

    public int getHintMask() {
        // A missing value defaults to 2, which equals HINT_MASK_POSITION_BOTTOM. Explicit codes,
        // including 0 for no mask, are returned as stored.
        return hintMask == UNKNOW_INT ? 2 : hintMask;
    }

    public void setHintMask(int hintMask) {
        this.hintMask = hintMask;
    }

    /**
     *
     * @param value 0:0; 1:12d; 2:16d; 3:18d; 其他值原样返回
     */
    protected int transfer (int value) {
        Resources resources = FrameworkApplication.getAppContext().getResources();
        float dpr = -1000;
        switch (value) {
            case 0:
                dpr = 0;
                break;
            case 1:
                dpr = resources.getDimension(R.dimen.dp_12);
                break;
            case 2:
                dpr = resources.getDimension(R.dimen.dp_16);
                break;
            case 3:
                dpr = resources.getDimension(R.dimen.dp_18);
                break;
            default:
                // Codes outside 0 to 3, including the -1000 sentinel, are returned unchanged; for
                // example 24 comes back as 24 with no scaling.
                dpr = value;
                break;
        }
        // The cast truncates dimension pixels, so a dimension of 49.5 pixels is returned as 49.
        return (int)dpr;
    }
}
