/*
 * Gson-mapped style holding a selected-title colour string and a bottom-margin int, which keeps
 * UNKNOW_INT when its key is absent.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

public class PlaceHolderStyle extends BaseStyleEntity {
    /**
     * "标题选中效果"色值
     */
    @SerializedName("title_selected_color")
    private String cellTitleSelectedColor;

    @SerializedName("card_margin_bottom_title")
    private int cardMarginBottomTitle = UNKNOW_INT;

    public String getCellTitleSelectedColor() {
        return cellTitleSelectedColor;
    }

    public void setCellTitleSelectedColor(String cellTitleSelectedColor) {
        this.cellTitleSelectedColor = cellTitleSelectedColor;
    }

    /**
     * The setter stores its argument as is, while this getter returns the value passed through the
     * inherited transfer method.
     */
    public int getCardMarginBottomTitle() {
        return transfer(cardMarginBottomTitle);
    }

    public void setCardMarginBottomTitle(int cardMarginBottomTitle) {
        this.cardMarginBottomTitle = cardMarginBottomTitle;
    }
}
