/*
 * Lays out child views left to right in wrapping rows and can build those children from an
 * Adapter. onMeasure and onLayout walk the visible children the same way, so their row breaks must
 * stay in step: measure sizes each child and totals the height, and layout places each child where
 * that walk puts it. XML attributes set the gap between tags, the gap between rows and an optional
 * row cap. setAdapter installs an observer so each data change rebuilds every child, and clicks on
 * children report their adapter position and item.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.pritenor.video.framework.R;

public class UITagListView extends ViewGroup {

    /**
     * Horizontal gap in pixels between neighbouring children on the same row.
     */
    protected int mTagSpacing;
    /**
     * Vertical gap in pixels between one row's tallest child and the top of the next row.
     */
    protected int mLineSpacing;
    /**
     * Row cap; 0 or less means unlimited, since both layout passes only check it when it is
     * positive.
     */
    protected int mMaxLines;

    private Adapter mAdapter;
    private OnItemClickListener mItemClickListener;
    private AdapterDataSetObserver mDataSetObserver;

    public UITagListView(Context ctx) {
        this(ctx, null, 0);
    }

    public UITagListView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public UITagListView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        // Without XML attributes the two gaps and the row cap all stay 0: no spacing and unlimited
        // rows.
        if (attrs != null) {
            TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.UITabListView);
            mTagSpacing = ta.getDimensionPixelOffset(R.styleable.UITabListView_uiTabSpacing, 0);
            mLineSpacing = ta.getDimensionPixelOffset(R.styleable.UITabListView_uiLineSpacing, 0);
            mMaxLines = ta.getInteger(R.styleable.UITabListView_uiMaxLines, 0);
            ta.recycle();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes only from the parent's spec; an unspecified spec resolves to 0, so any child
        // with width or horizontal padding overflows and starts a new row.
        int widthSize = resolveSize(0, widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int currentLineHeight = 0;
        int lineCount = 1;
        int left = paddingLeft;
        int top = paddingTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, lp.height));
            int h = child.getMeasuredHeight();
            int w = child.getMeasuredWidth();
            // Example: width 300, padding 10 on each side, tag spacing 8 and children 120, 120 and
            // 50 wide put left at 10, then 138, then 266; 266 + 50 + 10 = 326 exceeds 300, so the
            // third child starts row two.
            if (left + w + paddingRight > widthSize) {
                // At the cap the walk stops, so the overflowing child and every later child add
                // nothing to the height; onLayout stops at the same child and leaves them
                // unplaced.
                if (mMaxLines > 0 && lineCount >= mMaxLines) {
                    break;
                }
                lineCount++;
                // The next row starts below the finished row's tallest child plus the line
                // spacing.
                top += currentLineHeight + mLineSpacing;
                currentLineHeight = h;
                left = paddingLeft;
            }
            currentLineHeight = Math.max(h, currentLineHeight);
            left += w + mTagSpacing;
        }

        // With no visible children this is just the vertical padding.
        int height = top + currentLineHeight + paddingBottom;

        setMeasuredDimension(
                widthSize,
                resolveSize(height, heightMeasureSpec)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int currentLineHeight = 0;
        int lineCount = 1;
        int left = paddingLeft;
        int top = paddingTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Uses the width the parent actually assigned, so rows break where onMeasure broke
            // them only when that equals the measured width.
            if (left + w + paddingRight > width) {
                if (mMaxLines > 0 && lineCount >= mMaxLines) {
                    break;
                }
                lineCount++;
                top += currentLineHeight + mLineSpacing;
                left = paddingLeft;
                currentLineHeight = h;
            }
            currentLineHeight = Math.max(h, currentLineHeight);
            // Each child is top-aligned in its row at its measured size.
            child.layout(left, top, left + w, top + h);
            left += w + mTagSpacing;
        }
    }

    public void setAdapter(Adapter adapter) {
        // Detaching from the old adapter first stops its later changes from rebuilding this view.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        if (mAdapter != null) {
            // One observer is created lazily and reused across adapters.
            if (mDataSetObserver == null) {
                mDataSetObserver = new AdapterDataSetObserver();
            }
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Rebuilds at once so the children match the new adapter, or are cleared for null.
        resetData();
    }

    /**
     * Builds one fresh view per item, with no recycling. A null or empty adapter leaves no
     * children.
     */
    private void resetData() {
        removeAllViews();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); ++i) {
            View view = mAdapter.getView(i, null, this);
            // Keyed View.setTag needs an application resource id as the key, which is why string
            // resource ids are used for the position and item tags.
            view.setTag(R.string.tag_index, i);
            view.setTag(R.string.tag_object, mAdapter.getItem(i));
            // Every child shares one click listener that reads these tags back.
            view.setOnClickListener(eventClick);
            addView(view);
        }
    }

    private View.OnClickListener eventClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object index = v.getTag(R.string.tag_index);
            Object obj = v.getTag(R.string.tag_object);
            // A click does nothing when the position tag is not an Integer or no listener is set.
            if (index instanceof Integer && mItemClickListener != null) {
                mItemClickListener.onItemClick(v, (Integer) index, obj);
            }
        }
    };

    public class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Any data change discards all children and builds them again.
            resetData();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }
}
