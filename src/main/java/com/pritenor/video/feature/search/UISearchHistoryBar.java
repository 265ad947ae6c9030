/*
 * Renders recent search keywords from a FeedRowEntity as a horizontally scrolling row of chips,
 * each with its own delete button. onUIRefresh stores the row and rebuilds the chips. Tapping a
 * chip opens a search link for that keyword, its delete button removes it from the row's list, and
 * the clear button empties the whole list. The row's keyword list is edited in place, so deletions
 * persist in the entity held in mRow. Each action also reports a statistic through SearchStatics,
 * and display reports go out once per keyword and index for the life of this bar.
 */
package com.pritenor.video.feature.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CStrings;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class UISearchHistoryBar extends UIRecyclerBase {

    /**
     * Holds the keys already reported as shown, each built as keyword plus index; e.g. "cat" at
     * index 2 gives "cat2". It is never cleared, so rebuilding the same list sends no new show
     * reports.
     */
    private HashSet<String> mKeyList = new HashSet<>();
    private LinearLayout mSearchListLl;
    private FeedRowEntity mRow;
    private HorizontalScrollView mScrollView;

    public UISearchHistoryBar(Context context, ViewGroup parent, int postion) {
        super(context, parent, R.layout.ui_search_history, postion);
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initFindViews() {
        mSearchListLl = (LinearLayout) vView.findViewById(R.id.history_container);
        mScrollView = (HorizontalScrollView) vView.findViewById(R.id.search_list);
        findViewById(R.id.history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntityUtils.isNotNull(mRow) && EntityUtils.isNotEmpty(mRow.getImageList())) {
                    // Empties the entity's own list. The chip views stay in the container, and
                    // hiding the scroll view is what takes them out of sight.
                    mRow.getImageList().clear();
                }
                showSearchBar(false);

                SearchStatics.reportHistoryDel(SearchStatics.DEL_TYPE_ALL);
            }
        });
    }

    @Override
    public void onUIRefresh(String viewTag, int msg, Object viewValue) {
        // Any other tag or value type is ignored and leaves the current chips unchanged.
        if (viewTag.equals("ACTION_SET_VALUE")) {
            if (viewValue instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) viewValue;
                updateSearchList(mRow);
            }
        }
    }

    private void updateSearchList(FeedRowEntity node) {
        if (node == null || EntityUtils.isEmpty(node.getImageList())) {
            showSearchBar(false);
        } else {
            showSearchBar(true);
            // Old chips are removed first so that a repeated refresh does not duplicate them.
            mSearchListLl.removeAllViews();
            final List<String> list = node.getImageList();
            for (int i = 0; i < list.size(); i++) {
                final String keyword = list.get(i);
                // The index is captured when the chip is built. It feeds the statistics and the
                // link extras, and it is not updated when earlier chips are deleted.
                final int pos = i;
                final LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ui_search_history_item, mSearchListLl, false);
                mSearchListLl.addView(itemLayout);
                final TextView tv = (TextView) itemLayout.findViewById(R.id.title);
                tv.setText(keyword);
                tv.setTag(keyword);

                //点击删除按钮
                setDelListener(itemLayout, list, keyword);

                //点击搜索词跳转搜索结果页
                setSearchListener(keyword, pos, tv);

                if (!mKeyList.contains(keyword + pos)) {
                    SearchStatics.reportHistoryShow(keyword, pos);
                    mKeyList.add(keyword + pos);
                }
            }
            checkShowClearView();
        }
    }

    private void showSearchBar(boolean show) {
        if (show) {
            mScrollView.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    private void setDelListener(final LinearLayout itemLayout, final List<String> list, final String keyword) {
        itemLayout.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the first entry equal to the keyword from the row's own list, so the
                // deletion outlives this view.
                list.remove(keyword);
                mSearchListLl.removeView(itemLayout);
                if (EntityUtils.isEmpty(list)) {
                    showSearchBar(false);
                }
                // Runs after the removal so that the clear button's visibility reflects the
                // shorter row.
                checkShowClearView();

                SearchStatics.reportHistoryDel(SearchStatics.DEL_TYPE_ONE);
            }
        });
    }

    private void setSearchListener(final String keyword, final int pos, TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The second field is the 1-based position; e.g. pos 0 gives "3,1".
                bundle.putString("tmp_extras", String.format(Locale.US, "%d,%d", 3, pos + 1));
                CUtils.getInstance().openLink(mContext, CEntitys.createLinkHostKeyParam("Search", CStrings.encoderUTF8(keyword)), null, bundle, null, 0);

                SearchStatics.reportHistoryClick(keyword, pos);
            }
        });
    }

    private void checkShowClearView() {
        final int screenWidth = DeviceUtils.getInstance().getScreenWidthPixels();
        // Posted so that the widths are read after the newly added chips have been laid out; read
        // straight away, they could still be zero.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                int width = 0;
                int count = mScrollView.getChildCount();
                for (int i = 0; i < count; i++) {
                    // Sums the widths of the scroll view's direct children.
                    width += mScrollView.getChildAt(i).getWidth();
                }
                if (findViewById(R.id.history_clear) != null) {
                    // The clear button shows only when that total is wider than the screen and is
                    // hidden otherwise.
                    if (width > screenWidth) {
                        findViewById(R.id.history_clear).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.history_clear).setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
