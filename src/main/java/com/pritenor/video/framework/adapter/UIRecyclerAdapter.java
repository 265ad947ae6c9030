/*
 * Adapts a list of BaseEntity items to a RecyclerView. An IUIFactory creates a UIRecyclerBase
 * holder for each layout type, and an optional footer row is added after the data. Item view types
 * come from each entity's layout type, the footer uses LAYOUT_FOOTER, and any type that cannot be
 * built falls back to an empty placeholder holder. Binding, attach and detach events are passed on
 * to UIRecyclerBase holders, and the single-item notify helpers assume the caller has already
 * changed the shared list.
 */
package com.pritenor.video.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIEmptyView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：RecyclerView Adapetr封装，配合 IUIFactory 抽离业务UI组件，分离ListView Item的复用功能
 * 相比ListView的adapter，RecyclerView的更加严格的理论上限制于ViewHolder
 */

public class UIRecyclerAdapter extends RecyclerView.Adapter {

    private static final boolean ISLOG = false;
    private Context mContext;
    /**
     * Shared with callers through getData, so edits made there in place must be followed by one of
     * the notify helpers.
     */
    protected List<? extends BaseEntity> mList;
    private IUIFactory mFactory;
    private ICreateFooterListener mListener;
    private boolean isShowFooter;


    public static final int LAYOUT_FOOTER = -1;
    private static final int LAYOUT_INTERVAL_SPACE = 27;


    public UIRecyclerAdapter(Context context, IUIFactory factory) {

        mContext = context;
        mFactory = factory;
        mList = new ArrayList<>();
        isShowFooter = false;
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

    public List<? extends BaseEntity> getData() {
        return mList;
    }

    /**
     * A non-null listener also turns the footer on, and null turns it off.
     */
    public void setOnCreateFooterListener(ICreateFooterListener listener) {
        if (listener == null) {
            isShowFooter = false;
            mListener = null;
        } else {
            isShowFooter = true;
            mListener = listener;
        }
    }

    /**
     * Only flips the flag that getItemCount reads; nothing is notified here.
     */
    public void hideFooter() {
        isShowFooter = false;
    }

    public void showFooter() {
        isShowFooter = true;
    }

    /**
     * These helpers only notify, so the list must already hold the change at that position.
     */
    public void addItemData(int position) {
        this.notifyItemInserted(position);
    }


    public void changeItemData(int position) {
        this.notifyItemChanged(position);
    }

    public void removeItemData(int position) {
        this.notifyItemRemoved(position);
    }


    /**
     * Removes the item, then the interval spacer just before it if there is one. With [A, spacer,
     * B] and position 2, B is removed and notified at 2, then the spacer at 1. The higher index
     * goes first so the lower one stays valid.
     */
    public void removeBannerItem(int position) {
        if (position >= 0 && mList.size() > position) {
            mList.remove(position);
            this.notifyItemRemoved(position);
        }
        position = position - 1;
        if (position >= 0 && mList.size() > (position) && mList.get(position).getLayoutType() == LAYOUT_INTERVAL_SPACE) {
            mList.remove(position);
            this.notifyItemRemoved((position));
        }
    }

    public void setUIFactory(IUIFactory factory) {
        mFactory = factory;
    }

    public BaseEntity getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    /**
     * Adapter 数量
     */
    @Override
    public int getItemCount() {
        // When shown, the footer takes the position just after the last item.
        return isShowFooter ? mList.size() + 1 : mList.size();
    }

    /**
     * 获取 Item 类型
     */
    @Override
    public int getItemViewType(int position) {

        if (position < mList.size()) {
            BaseEntity entity = mList.get(position);
            return entity != null ? entity.getLayoutType() : 0;
        } else if (isShowFooter) {
            return LAYOUT_FOOTER;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions, such as the footer's, get -1. Otherwise each item's hashCode is
        // its id, so items with equal hashes share an id.
        if (mList == null || position < 0 || position >= mList.size()) {
            return -1;
        }
        return this.mList.get(position).hashCode();
    }


    /**
     * 根据 Item 类型创建View
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        UIRecyclerBase common = null;
        // A footer holder comes from the listener only while the footer is shown and a listener is
        // set; every other case goes to the factory.
        if (isShowFooter && LAYOUT_FOOTER == viewType && mListener != null) {
            common = mListener.onCreateFooterView(mContext, parent);
        } else {
            common = mFactory.getUIRecyclerView(mContext, viewType, parent);
        }

        // RecyclerView cannot use a null holder, so an empty placeholder view stands in.
        if (common == null) {
            common = new UIEmptyView(mContext, new View(mContext), 0);
            LogUtils.d(this, "onCreateViewHolder", "type: " + viewType + " not found");
        }
        return common;
    }

    /**
     * RecyclerView.ViewHolder 绑定业务数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof UIRecyclerBase) {
            // The footer position lies past the end of the list and is left unbound.
            if (position < mList.size()) {
                BaseEntity entity = mList.get(position);
                UIRecyclerBase common = (UIRecyclerBase) holder;
                common.onUIRefresh("ACTION_SET_VALUE", position, entity);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof UIRecyclerBase) {
            UIRecyclerBase common = (UIRecyclerBase) holder;
            common.onUIAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof UIRecyclerBase) {
            UIRecyclerBase common = (UIRecyclerBase) holder;
            common.onUIDetached();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }



    public interface ICreateFooterListener {

        public UIRecyclerBase onCreateFooterView(Context context, ViewGroup parent);

    }


    public void onUIAttached(){
    }

    public void onUIDetached(){

    }


}
