/*
 * Lists search strings, one UISearchKey per line. Show type 1 shows suggestions with a find icon.
 * Show type 2 shows history with an icon chosen by the theme, plus a clear bar. Any other type
 * leaves the list empty. Each key view carries its string as the plain tag and its position under
 * tag_index. The shared eClick reads both tags to open a Search link with tracking extras. mRow
 * keeps the bound row so that eClearClick can empty the same list.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICenterTitleBar;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UICardSearchKey extends UIRecyclerBase {

    /**
     * Type 0 is not matched explicitly and falls through to the branch that empties the layout.
     */
    public static final int TYPE_SEARCH_KEY_NULL = 0;
    public static final int TYPE_SEARCH_KEY = 1;
    public static final int TYPE_SEARCH_HISTORY = 2;

    private FeedRowEntity mRow;

    public UICardSearchKey(Context context, ViewGroup parent, int typeView) {
        super(context, parent, R.layout.ui_card_search_key, typeView);
    }

    private LinearLayout vLayout;

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            mRow = (FeedRowEntity) data;

            if (TYPE_SEARCH_KEY == mRow.getShowType()) {
                // Both branches empty the layout first, so an empty list shows nothing and a
                // refilled list does not append to old keys.
                if(EntityUtils.isEmpty(mRow.getImageList())) {
                    vLayout.removeAllViews();
                } else {
                    vLayout.removeAllViews();

                    int size = mRow.getImageList().size();
                    for (int i = 0; i < size; i++) {
                        UISearchKey key = new UISearchKey(mContext);
                        // Every key also receives the row's base label along with its own string.
                        key.setIconTitle(R.drawable.ic_searchkey_find, mRow.getImageList().get(i), mRow.getBaseLabel());
                        // eClick relies on two tags: the plain tag holds the search string, and
                        // the tag_index tag holds the position.
                        key.setTag(mRow.getImageList().get(i));
                        key.setTag(R.string.tag_index, i);
                        key.setOnClickListener(eClick);
                        vLayout.addView(key);
                    }
                }
            } else if (TYPE_SEARCH_HISTORY == mRow.getShowType()) {
                if(EntityUtils.isEmpty(mRow.getImageList())) {
                    vLayout.removeAllViews();
                } else {
                    vLayout.removeAllViews();

                    int size = mRow.getImageList().size();
                    for (int i = 0; i < size; i++) {
                        UISearchKey key = new UISearchKey(mContext);
                        // Only an "isDark" value of "1" selects the white history icon; a missing
                        // preference defaults to "0".
                        if(StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"),"1")){
                            key.setIconTitle(R.drawable.white_history, mRow.getImageList().get(i), mRow.getBaseLabel());
                        } else {
                            key.setIconTitle(R.drawable.ic_searchkey_history, mRow.getImageList().get(i), mRow.getBaseLabel());
                        }
                        key.setTag(mRow.getImageList().get(i));
                        key.setTag(R.string.tag_index, i);
                        key.setOnClickListener(eClick);
                        vLayout.addView(key);
                    }

                    // The clear bar is appended after all history keys, so it always sits at the
                    // bottom.
                    if (vLayout.getChildCount() > 0) {
                        UICenterTitleBar mUiCenterTitleBar = new UICenterTitleBar(mContext);
                        mUiCenterTitleBar.setTitle(R.string.v_search_history_clear, null, eClearClick);
                        vLayout.addView(mUiCenterTitleBar);
                    }
                }
            } else {
                vLayout.removeAllViews();
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof String) {
                String key = (String) obj;

                Bundle extras = new Bundle();
                StringBuilder strBuilder= new StringBuilder();
                // The extras value starts with 5 and gets ",index" added when an index tag exists.
                // The third key (i=2) gives "5,2"; with no index it stays "5".
                strBuilder.append(5);
                //这里避免NPE
                if(v.getTag(R.string.tag_index) instanceof Integer){
                    strBuilder.append("," + v.getTag(R.string.tag_index));
                }
                extras.putString("tmp_extras", strBuilder.toString());
                // The tapped string goes into the Search link as the key parameter, and the extras
                // Bundle is passed alongside it.
                CUtils.getInstance().openLink(mContext, CEntitys.createLinkHostKeyParam("Search", key), null, extras, null, 0);
            }
        }
    };

    private View.OnClickListener eClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing empties the row's own list, so rebinding the same row shows nothing. The
            // views are removed even when the list was already empty.
            if (EntityUtils.isNotNull(mRow) &&
                    EntityUtils.isNotEmpty(mRow.getImageList())) {
                mRow.getImageList().clear();
            }
            vLayout.removeAllViews();
        }
    };
    
}
