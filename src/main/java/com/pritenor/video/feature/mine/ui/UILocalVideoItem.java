/*
 * A list item for a local video showing a poster through UIMineImage, a title and an edit
 * selector. initFindViews caches the views, including the base-class vSelector. onUIRefresh reads
 * a LocalEntity from mEntity after the base refresh and passes it to the image view. The listener
 * setters attach the same handler to the card and the selector.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.entity.LocalEntity;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.feature.mine.base.UIMineImage;

public class UILocalVideoItem extends UIBaseMineItem {

    private UIMineImage vImg;
    private TextView vTitle;

    public UILocalVideoItem(Context context) {
        super(context);
    }

    public UILocalVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILocalVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_local_tiny_title_image);
        // vSelector is required by both listener setters, so this lookup must succeed before they
        // are called.
        vSelector = (UIMediaEditView) findViewById(R.id.v_topright);
        vImg = (UIMineImage) findViewById(R.id.v_img);
        vTitle = (TextView) findViewById(R.id.v_local_title);
    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {
        // mEntity is not null-checked here, and its data must be a LocalEntity, or the cast throws
        // ClassCastException.
        super.onUIRefresh(action, type, value);
        LocalEntity local = (LocalEntity)mEntity.getData();
        // The default poster background goes under the image before the LocalEntity is handed over
        // with "ACTION_SET_VALUE".
        vImg.setBackgroundResource(R.drawable.default_poster_media_zhijiao);
        vImg.onUIRefresh("ACTION_SET_VALUE", 0, local);
        vTitle.setText(((LocalEntity) mEntity.getData()).getTitle());
    }

    /**
     * One listener serves the card and the selector; the callback's View argument tells them
     * apart.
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
