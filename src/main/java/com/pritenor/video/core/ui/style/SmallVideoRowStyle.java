/*
 * Gson-mapped style with one flag, "bar_author", that decides whether the author bar is shown.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

/**
 * 小视频模块 单排列样式
 */
public class SmallVideoRowStyle extends BaseStyleEntity {

    /**
     * 是否展示底部作者信息(大于0或未设置时展示)
     */
    @SerializedName("bar_author")
    private int barAuthor = UNKNOW_INT;

    /**
     * Example: 2 shows it, 0 hides it, and a missing key, left at UNKNOW_INT, also shows it.
     */
    public boolean showBarAuthor() {
        return barAuthor > 0 || barAuthor == UNKNOW_INT;
    }

}
