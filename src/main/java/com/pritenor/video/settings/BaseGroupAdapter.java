/*
 * Base list adapter that keeps its rows in the mutable mGroup list and notifies the attached view
 * after each change. setGroup replaces the contents and addGroup appends, and the array forms
 * delegate to the list forms. getItem returns null for positions out of range, and each id is just
 * its position. Subclasses supply getView and can use getViewById for typed lookups.
 */
package com.pritenor.video.settings;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 抽象类，适配器基类，泛型T是适配器所要处理数据的类型.
 */
public abstract class BaseGroupAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mGroup = new ArrayList<>();
    private OnItemClickListener mListener;

    public BaseGroupAdapter(Context context) {
        super();
        mContext = context;
    }

    public int getCount() {
        return mGroup.size();
    }

    public T getItem(int position) {
        if (position >= 0 && position < mGroup.size()) {
            return mGroup.get(position);
        }
        return null;
    }

    /**
     * Ids are positions rather than values tied to an item, so they shift when setGroup replaces
     * the contents.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean isEmpty() {
        return mGroup.isEmpty();
    }

    public void clear() {
        mGroup.clear();
        notifyDataSetChanged();
    }

    public void setGroup(List<T> list) {
        mGroup.clear();
        // A null or empty list leaves the group cleared, and the view is still notified.
        if (null != list && list.size() > 0) {
            mGroup.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setGroup(T[] arrays) {
        if (null != arrays) {
            setGroup(Arrays.asList(arrays));
        } else {
            setGroup((List<T>) null);
        }
    }

    public void addGroup(List<T> list) {
        if (null != list) {
            for (T t : list) {
                // Null entries are skipped here, unlike setGroup, which copies them; a null list
                // changes nothing and sends no notification.
                if (null != t) {
                    mGroup.add(t);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void addGroup(T[] arrays) {
        if (null != arrays) {
            addGroup(Arrays.asList(arrays));
        } else {
            addGroup((List<T>) null);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Marks the playing episode; the episode lists override it, other lists ignore it.
     */
    public void setSelectedEpisode(int episode) {
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V getViewById(View view, int resId) {
        // The cast is unchecked, so asking for the wrong View type fails with ClassCastException
        // at the caller's assignment.
        return (V) view.findViewById(resId);
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
