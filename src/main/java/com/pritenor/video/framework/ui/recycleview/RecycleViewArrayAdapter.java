/*
 * Keeps items in a list that subclasses read through getItem. It sets a click listener on each
 * bound item view before handing BaseRecycleViewViewHolder holders to onBindBaseViewHolder.
 * addAllItems and clearItems change the list, and both call notifyDataSetChanged.
 */
package com.pritenor.video.framework.ui.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items. Subclasses create BaseRecycleViewViewHolders and bind them in
 * onBindBaseViewHolder; a tap on an item reaches the item click listener with its position.
 */
public abstract class RecycleViewArrayAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mItems = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public abstract void onBindBaseViewHolder(BaseRecycleViewViewHolder holder, int position);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, not at bind time, so an item moved since binding
                // reports where it is now. NO_POSITION, as for a holder being removed, is ignored.
                int current = holder.getAdapterPosition();
                if (mOnItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onRecyclerViewItemClick(v, current);
                }
            }
        });
        // Holders of other types keep the click listener but get no binding.
        if (holder instanceof BaseRecycleViewViewHolder) {
            onBindBaseViewHolder((BaseRecycleViewViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void addAllItems(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
        // Notifies even when items is null, so the list is redrawn either way.
        notifyDataSetChanged();
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * This is the adapter's own list, not a copy.
     */
    public List<T> getAllItems() {
        return mItems;
    }
}
