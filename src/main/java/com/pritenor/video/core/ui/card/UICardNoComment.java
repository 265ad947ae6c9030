/*
 * Shows the fixed ui_card_no_comment layout. It looks up no views and ignores all refresh data, so
 * its content never changes with the bound row.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UICardNoComment extends UIRecyclerBase {

    public UICardNoComment(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_no_comment, layoutId);
    }

    @Override
    public void initFindViews() {

    }

    /**
     * Every action and object is ignored here, including null.
     */
    @Override
    public void onUIRefresh(String action, int position, Object object) {

    }
}
