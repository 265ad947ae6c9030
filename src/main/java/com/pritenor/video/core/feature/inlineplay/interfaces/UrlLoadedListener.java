package com.pritenor.video.core.feature.inlineplay.interfaces;

import com.pritenor.video.core.feature.inlineplay.entity.InlineUrlEntity;

import java.util.ArrayList;
import java.util.Map;

/*
 * url获取回调接口
 */

public interface UrlLoadedListener {
    /**
     * 获取第一份包回调
     */
    void onUrlLoaded(String url);

    /**
     * 获取全部包成功之后回调
     */
    void onUrlsLoaded(Map<Integer, InlineUrlEntity> urls, ArrayList<Integer> bestSetList);

    /**
     * 加载url失败
     */
    void onUrlLoadError(int code);

}
