/*
 * Filler item for the offline list that only inflates its own layout, keeps no child views and
 * ignores the listeners it is given.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;

public class UIOfflineBottomBlankItem extends UIBaseMineItem {
    public UIOfflineBottomBlankItem(Context context) {
        super(context);
    }

    public UIOfflineBottomBlankItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOfflineBottomBlankItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The empty override attaches nothing, so taps on this filler give no callback; the long-click
     * override below behaves the same way.
     */
    @Override
    public void setClickListener(View.OnClickListener listener) {
    }

    @Override
    public void setLongClickListener(View.OnLongClickListener listener) {
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_offline_bottom_blank_item);

    }

}
