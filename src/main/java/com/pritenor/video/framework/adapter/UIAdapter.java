/*
 * Binds a list of BaseEntity items to a ListView. An IUIFactory builds one view per layout type,
 * and rows recycled by the ListView are reused. Each row's view type is its entity's layout type,
 * and every UIBase row, new or recycled, is refreshed with its entity through onUIRefresh.
 */
package com.pritenor.video.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.ui.UIBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：ListView Adapetr封装，配合 IUIFactory 抽离业务UI组件，分离ListView Item的复用功能
 */

public class UIAdapter extends BaseAdapter {


    private List<? extends BaseEntity> mList;
    private IUIFactory mFactory;

    private Context mContext;


    public UIAdapter(Context context, IUIFactory factory) {
        mContext = context;
        mFactory = factory;
        mList = new ArrayList<>();
    }

    public boolean setData(List<? extends BaseEntity> list) {
        if (list == null) {
            return false;
        }
        if (mList != list) {
            mList = list;
        }
        this.notifyDataSetChanged();
        return true;
    }


    public void setUIFactory(IUIFactory factory) {
        mFactory = factory;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mList.size() ? mList.get(position).getLayoutType() : 0;
    }

    /**
     * ListView expects every value from getItemViewType to lie between 0 and this count minus one,
     * so the factory's count must cover every layout type in the list.
     */
    @Override
    public int getViewTypeCount() {
        return mFactory.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position >= mList.size()) {
            return new View(mContext);
        }
        final BaseEntity entity = mList.get(position);

        View view = null;
        // Only a missing convertView asks the factory for a new row. A recycled one already fits
        // this position's type, because ListView recycles rows by view type.
        if (convertView == null) {
            view = mFactory.getUIView(mContext, entity.getLayoutType(), position, parent);
        } else {
            view = convertView;
        }

        if (view == null) {
            return new View(mContext);
        }

        if (view != null && view instanceof UIBase) {
            final UIBase common = (UIBase) view;
            common.onUIRefresh("ACTION_SET_VALUE", position, entity);
        }

        return view;
    }



}
