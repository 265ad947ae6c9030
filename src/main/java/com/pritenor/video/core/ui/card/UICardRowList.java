/*
 * Lays out a row's entries two at a time, one UIDoubleTitle per pair, in a vertical LinearLayout.
 * The show type picks the source. Type 0 takes titles from getList. Type 1 takes plain strings
 * from getImageList as search history and adds a clear bar at the end. Every refresh removes the
 * old children first so rebuilt lines do not pile up. mRow keeps the bound row so that the clear
 * listener can later empty that same list.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICenterTitleBar;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UICardRowList extends UIRecyclerBase {
    
    /**
     * These values are compared against FeedRowEntity.getShowType; any other value leaves the
     * layout empty.
     */
    public static final int TYPE_DOUBLE_TITLE = 0;
    public static final int TYPE_SEARCH_HISTORY = 1;

    public UICardRowList(Context context, ViewGroup parent, int typeView) {
        super(context, parent, R.layout.ui_card_row_list, typeView);
    }
    
    private LinearLayout vLayout;
    private FeedRowEntity mRow;

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            mRow = (FeedRowEntity) data;

            if(mRow.getShowType() == TYPE_DOUBLE_TITLE &&
                    EntityUtils.isNotEmpty(mRow.getList())) {
                vLayout.removeAllViews();
                int size = mRow.getList().size();

                // Pairs are numbered from 1. With 5 items, i=0 gives items 0 and 1 as numbers 1
                // and 2, and i=2 gives 3 and 4. At i=4, item 4 is number 5 and the right half gets
                // number 6 with a null title.
                for(int i = 0; i < size; i+= 2) {
                    UIDoubleTitle uiDoubleTitle = new UIDoubleTitle(mContext);
                    uiDoubleTitle.setExtras("4");

                    TinyCardEntity entity = mRow.getList().get(i);
                    // A null entry in the list gives a null title instead of throwing.
                    uiDoubleTitle.setLeftTitle(0, i + 1, entity == null ? null : entity.getTitle());

                    entity = i + 1 < size ? mRow.getList().get(i + 1) : null;
                    uiDoubleTitle.setRightTitle(0, i + 2, entity == null ? null : entity.getTitle());

                    vLayout.addView(uiDoubleTitle);
                }
            } else if(TYPE_SEARCH_HISTORY == mRow.getShowType() &&
                    EntityUtils.isNotEmpty(mRow.getImageList())) {
                vLayout.removeAllViews();
                int size = mRow.getImageList().size();
                for(int i = 0; i < size; i+= 2) {
                    UIDoubleTitle uiDoubleTitle = new UIDoubleTitle(mContext);
                    uiDoubleTitle.setExtras("3");

                    // The "isDark" preference is read for each pair. Only the value "1" selects
                    // the white history icon; a missing value defaults to "0" and gets the regular
                    // icon.
                    if(StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"),"1")){
                        uiDoubleTitle.setLeftTitle(R.drawable.white_history, i + 1, mRow.getImageList().get(i));
                        uiDoubleTitle.setRightTitle(R.drawable.white_history, i + 2, i + 1 < size ? mRow.getImageList().get(i + 1) : null);
                    } else {
                        uiDoubleTitle.setLeftTitle(R.drawable.ic_searchkey_history, i + 1, mRow.getImageList().get(i));
                        uiDoubleTitle.setRightTitle(R.drawable.ic_searchkey_history, i + 2, i + 1 < size ? mRow.getImageList().get(i + 1) : null);
                    }
                    vLayout.addView(uiDoubleTitle);
                }
                // The clear bar goes last, below all history lines.
                if(vLayout.getChildCount() > 0) {
                    UICenterTitleBar uiCenterTitleBar = new UICenterTitleBar(mContext);
                    uiCenterTitleBar.setTitle(R.string.v_search_history_clear, null, eClearClick);
                    vLayout.addView(uiCenterTitleBar);
                }
            } else {
                // This also covers a matching show type whose list is empty.
                vLayout.removeAllViews();
            }
        }
    }

    private View.OnClickListener eClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a type 1 row has its list emptied. The report gets the count before clear()
            // runs. Because the row's own list is cleared, binding the same row again shows
            // nothing. The views, including this bar, are removed in every case.
            if (1 == mRow.getShowType() &&
                    EntityUtils.isNotNull(mRow) &&
                    EntityUtils.isNotEmpty(mRow.getImageList())) {
                CReport.reportClearSearchHistory(mRow.getImageList().size());
                mRow.getImageList().clear();
            }
            vLayout.removeAllViews();
        }
    };

}
