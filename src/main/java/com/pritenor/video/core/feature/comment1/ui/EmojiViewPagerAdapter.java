/*
 * Builds the pages of an emoji picker for a ViewPager. The emoji list is split into grids of 4
 * rows by 7 columns, and the bottom-right cell of every page is kept for a delete key, so each
 * page holds 27 emojis. getView creates pages when they are first needed and caches them in
 * mViewList, and forceChangeLayoutSize resizes cached pages in place after setSize supplies new
 * dimensions. Taps on an emoji or on the delete key go to the registered EmojiPageClickListener,
 * if one is set. Holding the delete key starts MyHandler, which repeats delete events until the
 * touch ends.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.EmojiUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情筛选
 */

public class EmojiViewPagerAdapter extends PagerAdapter {
    /**
     * Delay in milliseconds between pressing the delete key and the first repeated delete; after
     * that MyHandler repeats every 100 ms.
     */
    private final int TRIGGER_DELETE_DURATION = 500;
    private final int COLUMN_COUNT = 7;//一页中n列
    private final int ROW_COUNT = 4;//一页中n行

    /**
     * The handler is created with the adapter, so the thread that constructs the adapter must have
     * a Looper; its message 0 drives the repeating delete.
     */
    private MyHandler mHandler = new MyHandler(this);
    private EmojiPageClickListener mListener;
    private Context mContext;
    private int mEmojiNumInSinglePage;//表情页数
    private List<String> mEmojiList;
    private List<ViewGroup> mViewList;//缓存
    private int mPagePadding;
    /**
     * Set through setSize and read by createItemView and its helpers, so they should be set before
     * the first page is built, or cells are sized from zero.
     */
    private int mWidth, mHeight;
    /**
     * Becomes true once a held delete key has fired at least one repeated delete; it is reset on
     * each press and tells ACTION_UP to suppress the click.
     */
    private boolean mDeleteRepeated;

    public EmojiViewPagerAdapter(Context context) {
        mContext = context;
        init();
    }

    /**
     * Loads the emoji list and computes the page count as a ceiling division by 27: with 60
     * emojis, 60 / 27 = 2 remainder 6, giving 3 pages, and an empty list gives 0 pages.
     */
    private void init() {
        mViewList = new ArrayList<>();
        mEmojiList = EmojiUtils.getEmojiList();
        mPagePadding = DeviceUtils.dip2px(8);
        // 每页最后一格是删除键，一页放 COLUMN_COUNT * ROW_COUNT - 1 个表情
        mEmojiNumInSinglePage = mEmojiList.size() / (COLUMN_COUNT * ROW_COUNT - 1) +
                ((mEmojiList.size() % (COLUMN_COUNT * ROW_COUNT - 1)) > 0 ? 1 : 0);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Applies the current mWidth and mHeight to every cached page, row and cell without rebuilding
     * them, while pages created later already use the new size. Every row has exactly COLUMN_COUNT
     * children, with the delete key counted in the last row, so the getChildAt calls stay in
     * range. For example, a width of 728 px with 16 px padding gives cells of 712 / 7 = 101 px.
     */
    public void forceChangeLayoutSize() {
        int rowHeight = (mHeight - mPagePadding * 2) / ROW_COUNT;
        int rowWidth = mWidth - mPagePadding * 2;
        int emojiWidth = (mWidth - mPagePadding * 2) / COLUMN_COUNT;
        for (ViewGroup page : mViewList) {
            ViewGroup.LayoutParams pageParams = page.getLayoutParams();
            pageParams.height = mHeight;
            pageParams.width = mWidth;
            page.setLayoutParams(pageParams);
            for (int row = 0; row < ROW_COUNT; row++) {
                ViewGroup rowLayout = (ViewGroup) page.getChildAt(row);
                LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
                rowParams.height = rowHeight;
                rowParams.width = rowWidth;
                rowLayout.setLayoutParams(rowParams);
                for (int col = 0; col < COLUMN_COUNT; col++) {
                    View cellView = rowLayout.getChildAt(col);
                    LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams) cellView.getLayoutParams();
                    cellParams.width = emojiWidth;
                    // -1 is MATCH_PARENT, so each cell fills the height of its row.
                    cellParams.height = -1;
                    cellView.setLayoutParams(cellParams);
                }
            }
        }
    }

    public void setClickListener(EmojiPageClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mEmojiNumInSinglePage;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is returned as the key object, which isViewFromObject relies on.
        View itemView = getView(position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the page up in the cache so that the exact view that was added is the one removed;
        // the view stays cached for reuse.
        View itemView = getView(position);
        container.removeView(itemView);
    }

    /**
     * 获取一页对应的view
     */
    private View getView(int position) {
        // An uncached position makes get throw, and the catch builds the page. The new page is
        // appended, so it sits at index position only when position was the next free index, which
        // holds when pages are first requested in ascending order.
        try {
            return mViewList.get(position);
        } catch (Exception e) {
            LinearLayout pageLayout = createItemView(position);
            mViewList.add(pageLayout);
            return pageLayout;
        }
    }

    /**
     * 创建一页对应的view
     */
    private LinearLayout createItemView(int position) {
        LinearLayout pageLayout = new LinearLayout(mContext);
        pageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, mHeight));
        pageLayout.setPadding(mPagePadding, mPagePadding, mPagePadding, mPagePadding);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < ROW_COUNT; row++) {
            LinearLayout rowLayout = getRowLayout();
            for (int col = 0; col < COLUMN_COUNT; col++) {
                // The bottom-right cell becomes the delete key and ends the row, so the last row
                // has six emojis plus the key.
                if (row == ROW_COUNT - 1 && col == COLUMN_COUNT - 1) {
                    rowLayout.addView(getDeleteView());
                    break;
                }
                rowLayout.addView(getEmojiView(position, row, col));
            }
            pageLayout.addView(rowLayout);
        }
        return pageLayout;
    }

    private LinearLayout getRowLayout() {
        LinearLayout rowLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, (mHeight - mPagePadding * 2) / ROW_COUNT);
        rowLayout.setLayoutParams(rowParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        return rowLayout;
    }

    private TextView getEmojiView(int position, int row, int col) {
        TextView emojiView = new TextView(mContext);
        emojiView.setGravity(Gravity.CENTER);
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sp_10));
        emojiView.setTextColor(mContext.getResources().getColor(R.color.black));
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams((mWidth - mPagePadding * 2) / COLUMN_COUNT, -1);
        emojiView.setLayoutParams(viewParams);
        // Each page skips one cell, hence the stride of 27: page 1, row 2, column 3 maps to 27 +
        // 14 + 3 = 44. Cells past the end of the list are left without text.
        int index = position * (ROW_COUNT * COLUMN_COUNT - 1) + row * COLUMN_COUNT + col;
        if (index < mEmojiList.size()) {
            emojiView.setText(mEmojiList.get(index));
        }
        // Reads the text when the click happens, so the listener gets whatever the cell shows.
        emojiView.setOnClickListener(v -> notifyEmojiClick(emojiView.getText().toString()));
        return emojiView;
    }

    private ImageView getDeleteView() {
        ImageView cancelView = new ImageView(mContext);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams((mWidth - mPagePadding * 2) / COLUMN_COUNT, -1);
        cancelView.setLayoutParams(viewParams);
        cancelView.setScaleType(ImageView.ScaleType.CENTER);
        cancelView.setImageResource(R.drawable.icon_emoji_delete);
        // A normal tap removes any pending repeat and deletes once.
        cancelView.setOnClickListener(v -> {
            mHandler.removeMessages(0);
            notifyDeleteClick();
        });
        cancelView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDeleteRepeated = false;
                    // Schedules the first repeat; a release before 500 ms removes it, and the tap
                    // is then handled only by the click listener.
                    mHandler.sendEmptyMessageDelayed(0, TRIGGER_DELETE_DURATION);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.removeMessages(0);
                    if (mDeleteRepeated) {
                        // After a repeat has fired, turning the release into a cancel stops the
                        // view from also performing a click, which would add one more delete.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mHandler.removeMessages(0);
                    break;
            }
            // Returning false lets the view go on handling the touch, so a short tap still fires
            // the click listener on release.
            return false;
        });
        return cancelView;
    }

    /**
     * 触发删除事件
     */
    private void notifyDeleteClick() {
        if (mListener == null) {
            return;
        }
        mListener.deleteClick();
    }

    /**
     * 触发表情选中事件
     *
     * @param emoji 表情
     */
    private void notifyEmojiClick(String emoji) {
        if (mListener == null) {
            return;
        }
        mListener.emojiClick(emoji);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Exceptions thrown by the base implementation are logged instead of reaching the
        // ViewPager.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LogUtils.catchException(EmojiViewPagerAdapter.this, e);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, as returned by instantiateItem.
        return view == object;
    }

    public interface EmojiPageClickListener {

        void emojiClick(String emoji);

        void deleteClick();
    }

    /**
     * Holds the adapter through a WeakReference so queued messages do not keep it reachable;
     * handleMessage does nothing once the adapter has been collected.
     */
    public static class MyHandler extends Handler {
        private WeakReference<EmojiViewPagerAdapter> mWeak;

        MyHandler(EmojiViewPagerAdapter adapter) {
            mWeak = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            EmojiViewPagerAdapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            adapter.mDeleteRepeated = true;
            adapter.notifyDeleteClick();
            // Posts itself again, so deletes repeat every 100 ms until ACTION_UP, ACTION_CANCEL or
            // a click removes message 0.
            sendEmptyMessageDelayed(0, 100);
        }

        private EmojiViewPagerAdapter getAdapter() {
            if (mWeak == null) {
                return null;
            }

            return mWeak.get();
        }
    }
}
