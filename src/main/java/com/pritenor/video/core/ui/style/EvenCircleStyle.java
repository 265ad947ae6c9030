/*
 * Gson-mapped style whose showTitle is true only when "bar_title" equals 1; a missing key leaves
 * UNKNOW_INT.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

public class EvenCircleStyle extends BaseStyleEntity {

    /**
     * 顶部导航条标题(1-显示，0-不显示)
     */
    @SerializedName("bar_title")
    private int barTitle = UNKNOW_INT;

    public boolean showTitle() {
        return barTitle == 1 ;
    }

}
