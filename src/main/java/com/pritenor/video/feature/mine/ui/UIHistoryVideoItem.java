/*
 * A list item for a play-history entry showing a poster through UIMineImage, a title and an edit
 * selector. initFindViews caches the views, including the base-class vSelector. onUIRefresh fills
 * them from a PlayHistoryEntry read from mEntity after the base refresh. The click and long-click
 * listeners are shared between the card and the selector.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.feature.mine.base.UIMineImage;

public class UIHistoryVideoItem extends UIBaseMineItem {

    private UIMineImage vImg;
    private TextView vTitle;

    public UIHistoryVideoItem(Context context) {
        super(context);
    }

    public UIHistoryVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIHistoryVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_history_tiny_title_image);
        // vSelector must be found here because both listener setters dereference it.
        vSelector = (UIMediaEditView) findViewById(R.id.v_history_topright);
        vImg = (UIMineImage) findViewById(R.id.v_history_img);
        vTitle = (TextView) findViewById(R.id.v_history_title);
    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {
        // Unlike the favourite item, there is no null check on mEntity; its data must be a
        // PlayHistoryEntry or the cast throws.
        super.onUIRefresh(action, type, value);
        PlayHistoryEntry entry = (PlayHistoryEntry)mEntity.getData();
        // The default poster is applied as the background first, then the entry is passed to the
        // image view under "ACTION_SET_VALUE".
        vImg.setBackgroundResource(R.drawable.default_poster_media_zhijiao);
        vImg.onUIRefresh("ACTION_SET_VALUE", 0, entry);
        vTitle.setText(((PlayHistoryEntry) mEntity.getData()).getTitle());
    }

    /**
     * Both views get the same listener; the View argument identifies the source.
     */
    @Override
    public void setClickListener(OnClickListener listener) {
        vView.setOnClickListener(listener);
        vSelector.setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        vView.setOnLongClickListener(listener);
        vSelector.setOnLongClickListener(listener);
    }
}
