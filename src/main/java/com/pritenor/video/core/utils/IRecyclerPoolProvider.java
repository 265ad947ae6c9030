/*
 * Declares a source of shared RecyclerView view pools, looked up per activity and display type,
 * and a way to drop all of them.
 */
package com.pritenor.video.core.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

public interface IRecyclerPoolProvider {

    /**
     * 获取recyclerView共享池
     */
    RecyclerView.RecycledViewPool getRecycledViewPool(Activity activity, String showType);

    /**
     * 清除缓存
     */
    void clear();

}
