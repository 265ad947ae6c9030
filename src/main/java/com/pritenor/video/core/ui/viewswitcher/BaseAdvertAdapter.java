/*
 * Abstract adapter that keeps items in an append-only list and leaves it to subclasses to create a
 * view and bind an item to it.
 */
package com.pritenor.video.core.ui.viewswitcher;

import android.view.View;

import java.util.ArrayList;

/**
 * <pre>
 * 公告Adapter
 * <pre>
 */
public abstract class BaseAdvertAdapter<T> {

    ArrayList<T> mList = new ArrayList<T>();

    public void addData(T mData) {
        mList.add(mData);
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * 返回索引为position对应的对象
     *
     * @param position
     * @return
     */
    public T getItem(int position) {
        // An index at or past the end returns null instead of throwing; a negative index still
        // goes to ArrayList.get.
        if (position >= mList.size())
            return null;
        return mList.get(position);
    }

    // 初始化视图
    public abstract View makeView();

    // 数据和视图绑定
    public abstract void bindView(View view, T mData);
}
