/*
 * Draws the group header of the first visible child over the list. A header is built once per
 * group name from the provider's getGroupView, bound with getData, measured to the list's inner
 * width and cached by name, and updateEditMode clears that cache to force a rebuild. Each draw
 * looks for the first visible child of another group and shifts the header up by how far that
 * child overlaps it.
 */
package com.pritenor.video.videoplus.widget;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Pins the group header of the first visible row at the top of a list; the next group's first
 * row pushes it up. Headers come from the GroupInfoProvider and are bound with the row's data.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    public interface GroupInfoProvider {
        String getGroupName(int pos);

        UIRecyclerBase getGroupView(int pos);

        BaseEntity getData(int pos);
    }

    private final GroupInfoProvider mProvider;
    /**
     * Keyed by group name, not position, so groups with equal names share one header view.
     */
    private final Map<String, View> mHeaders = new HashMap<>();

    /**
     * Private: create through Builder.init(provider).build().
     */
    private StickyDecoration(GroupInfoProvider provider) {
        mProvider = provider;
    }

    /**
     * Drops the bound headers so they are built again with the current edit state.
     */
    public void updateEditMode() {
        mHeaders.clear();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost laid-out view, and its adapter position picks the group. The
        // position may be RecyclerView.NO_POSITION (-1) while that child is being removed, and it
        // is passed to the provider as is.
        int pos = parent.getChildAdapterPosition(parent.getChildAt(0));
        String name = mProvider.getGroupName(pos);
        // Rows with an empty or null group name draw no header.
        View header = TextUtils.isEmpty(name) ? null : getHeader(parent, pos, name);
        if (header == null) {
            return;
        }
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!name.equals(mProvider.getGroupName(parent.getChildAdapterPosition(child)))) {
                // Example: header 40 px tall, next group's first row top at 25 gives offset -15,
                // so the header is drawn 15 px higher. With that top at 60, min(0, 20) gives 0 and
                // the header stays put.
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        // Starts inside the list's padding so the header lines up with the rows. The negative
        // offset lifts it.
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        header.draw(c);
        c.restore();
    }

    private View getHeader(RecyclerView parent, int pos, String name) {
        View header = mHeaders.get(name);
        if (header == null) {
            UIRecyclerBase ui = mProvider.getGroupView(pos);
            if (ui == null) {
                return null;
            }
            // Binds the header as a row would be bound, using the data at pos, the first visible
            // position at the time the header is built.
            ui.onUIRefresh("ACTION_SET_VALUE", pos, mProvider.getData(pos));
            header = ui.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            // Exact inner width, unspecified height so the header takes its natural height. layout
            // then gives it bounds, since it is never attached to a parent.
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaders.put(name, header);
        }
        return header;
    }

    public static class Builder {
        private final GroupInfoProvider mProvider;

        private Builder(GroupInfoProvider provider) {
            mProvider = provider;
        }

        public static Builder init(GroupInfoProvider provider) {
            return new Builder(provider);
        }

        public StickyDecoration build() {
            return new StickyDecoration(mProvider);
        }
    }
}
