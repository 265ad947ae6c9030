package com.pritenor.video.model;

import android.content.Context;

/**
 * 单例基类。统一所有单例对外的 setup 接口为 init。<br>
 * 继承该类的单例类，初始化时需要调用 init 接口并传入 Context。<br>
 */
@Deprecated
public class AppSingleton {
    /**
     * Null until init runs; each later init call replaces the stored Context.
     */
    protected Context mContext;

    /**
     * 初始化单例类
     */
    public void init(Context context) {
        mContext = context;
    }
}
